/*
 * Request body of doSendLetter. Gson writes each field under its exact name, and Receivers holds
 * LetterReceiversModel entries.
 */
package com.weltarix.network.cartable;

import java.util.List;

public class SendLetterModel {
    
    public int OldLetterId;
    public int OldLetterReceiverId;
    /**
     * The default Gson converter leaves a null value out of the JSON body.
     */
    public Integer FromPositionId; // may be null
    public int SecretClassId;
    public int PriorityId;
    public boolean Alarm;
    public int WFId;
    public boolean HasAttachment;
    public String Subject;
    public String Contents;
    public String Description;
    public String SendMode;
    public boolean IsTemporary;
    public List<Integer> AttachmentIdsToBeForwarded;
    public List<LetterReceiversModel> Receivers;
    public String LetterNumber;
    
}
