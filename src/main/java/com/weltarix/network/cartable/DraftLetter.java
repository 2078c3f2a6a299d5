/*
 * One row of a draft-letters page, as returned by getDraftLetters.
 */
package com.weltarix.network.cartable;

public class DraftLetter {
    
    public int Id;
    public String Subject;
    public String LetterNumber;
    public String PriorityName;
    public String ModifyDateTime;
    
}
