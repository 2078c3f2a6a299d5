/*
 * Header details of one outdoor letter, from getOutDoorLetterInfo.
 */
package com.weltarix.network.cartable;

public class OutDoorLetterInfo {
    
    public String Subject;
    public String SenderName;
    public String RegisterDate;
    public String LetterNumber;
    
}
