/*
 * Related-letter entry in LetterInfo.RelatedLetters; every field, ids included, is read as a
 * string.
 */
package com.weltarix.network.cartable;

public class RelatedLettersInfo {
    
    public String RegisterDate;
    public String Id;
    public String Name;
    public String Semat;
    public String UCode;
    public String Content;
    public String Pcode;
    public String LetterId;
}
