/*
 * Plain data holder for one person's contact fields plus an int CorporationID, with public fields
 * and no methods.
 */
package com.weltarix.Phonebook;

public class OutPersonModel {
    public String Id;
    public String Address;
    public String Description;
    public String Email;
    public String Fax;
    public String FirstName;
    public String JobTitle;
    public String LastName;
    public String Mobile;
    public String PreTel;
    public String Tel;
    public int CorporationID;
}
