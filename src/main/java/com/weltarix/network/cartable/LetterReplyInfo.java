/*
 * Response of getLetterReplyInfo, holding the contact to reply to.
 */
package com.weltarix.network.cartable;

public class LetterReplyInfo {
    
    public LetterContact LetterContact;
    public String Subject;
    public String LetterNumber;
    public int OldLetterId;
}
