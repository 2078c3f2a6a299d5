/*
 * One recipient entry sent in SendLetterModel.Receivers, with its receive type and alarm flag.
 */
package com.weltarix.network.cartable;

public class LetterReceiversModel {
    
    public int PersonelCode;
    public int ReceiveTypeId;
    public boolean HasAlarm;
    
    public LetterReceiversModel(int personelCode, int receiveTypeId, boolean hasAlarm) {
        PersonelCode = personelCode;
        ReceiveTypeId = receiveTypeId;
        HasAlarm = hasAlarm;
    }
}
