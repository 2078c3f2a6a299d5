/*
 * Receiver of a letter, as listed in LetterInfo.Receivers.
 */
package com.weltarix.network.cartable;

public class LetterReceiverInfo {
    
    public int PersonelCode;
    public String Name;
    public String Family;
    public String PositionName;
    
}
