/*
 * Row of a sent-letters list or search, from getSentLetters and searchSentLetters.
 */
package com.weltarix.network.cartable;

public class SentLetter {
    
    public int Id;
    public String Subject;
    public String FullName;
    public String LetterNumber;
    public String PriorityName;
    public String ModifyDateTime;
    public int DeleteModeId;
    public int RegisterDate;
    public boolean IsReceiverViewLetter;
    
}
