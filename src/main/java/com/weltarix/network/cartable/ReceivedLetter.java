/*
 * Row returned by the received, alarm, workflow, starred and search letter-list endpoints of
 * CartableRequests.
 */
package com.weltarix.network.cartable;

public class ReceivedLetter {
    
    public int StarId;
    public int ReceiverId;
    public int FromPersonnelCode;
    public String Subject;
    public String SenderName;
    public String LetterNumber;
    public String RegisterDateTime;
    public boolean IsReceiverViewLetter;
    public boolean HasAttachment;
    public boolean IsWorkFlow;
    
}
