/*
 * Gson model of one letter attachment, listed in LetterInfo.AttachmentInfos.
 */
package com.weltarix.network.cartable;

public class AttachmentInfo {
    
    public int AttachmentId;
    public String FileName;
    public String Extension;
    
}
