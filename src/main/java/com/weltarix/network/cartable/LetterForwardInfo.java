/*
 * Response of getLetterForwardInfo: subject, sender, date and the earlier letter id.
 */
package com.weltarix.network.cartable;

public class LetterForwardInfo {
    
    public String Subject;
    public String SenderFullName;
    public String RegisterDateTime;
    @Deprecated public String Contents;
    public int OldLetterId;
    
}
