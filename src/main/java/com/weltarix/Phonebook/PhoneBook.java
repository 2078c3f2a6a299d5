/*
 * One phone book entry as returned by the list request, with two helpers that build the texts a
 * list row shows. It is Serializable so the adapter can put it in a Bundle for the detail screen.
 */
package com.weltarix.Phonebook;

import java.io.Serializable;

public class PhoneBook implements Serializable{
    public String Address;
    public String CDossierCode;
    public String CorporationName;
    public String Description;
    public String DossierCode;
    public String Email;
    public String Fax;
    public String FirstName;
    public String Id;
    public String JobTitle;
    public String LastName;
    public String Mobile;
    public String PostBox;
    public String PostalCode;
    public String PreTel;
    public String Recommender;
    public String Tel;
    public String VisitPlace;
    public int CorporationID;

    public String getFullName()
    {
        // Joins first and last name with one space; Java string concatenation writes a null part
        // as the text null.
        return FirstName+" "+LastName;
    }

    public String getFullTel()
    {
        // A non-empty PreTel is joined to Tel with a hyphen, so PreTel 021 and Tel 5551234 give
        // 021-5551234. A null or empty PreTel returns Tel alone.
        return (PreTel!=null && !PreTel.isEmpty()) ? PreTel+"-"+Tel : Tel;
    }
}
