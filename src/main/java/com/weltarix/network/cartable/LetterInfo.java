/*
 * Full details of one received letter as parsed from getLetterInfo, including its receivers,
 * related letters and attachments.
 */
package com.weltarix.network.cartable;

import com.weltarix.kartabl_class.AttachmentBundle;

import java.util.List;

public class LetterInfo {
    
    public String LetterDescription;
    public boolean IsRead;
    public String Subject;
    public String SenderName;
    public String PrivateMessage;
    public String RegisterDateTime;
    public String PositionName;
    public String LetterNumber;
    public String LetterType;
    public String LetterPriorityName;
    public String SecretClassName;
    public String WorkFlowName;
    public String SenderPersonelCode;
    public String SenderImageUrl;
    
    public List<LetterReceiverInfo> Receivers;
    public List<RelatedLettersInfo> RelatedLetters;
    public List<AttachmentInfo> AttachmentInfos;
    
    //helper
    public AttachmentBundle makeBundle() throws RuntimeException {
        String[] names = new String[AttachmentInfos.size()];
        int[] ids = new int[AttachmentInfos.size()];
        for (int i = 0; i < AttachmentInfos.size(); i++) {
            names[i] = AttachmentInfos.get(i).FileName;
            ids[i] = AttachmentInfos.get(i).AttachmentId;
        }
        return new AttachmentBundle(names, ids);
    }
    
    public String SenderUserCode;

}
