/*
 * Row of an outdoor-letters list or search, from getOutDoorLetters and searchOutdoorLetters.
 */
package com.weltarix.network.cartable;

public class OutDoorLetter {
    
    public int Id;
    public String Subject;
    public String Name;
    public String LetterNumber;
    public String RegisterDate;
    public int LetterID;
    
}
