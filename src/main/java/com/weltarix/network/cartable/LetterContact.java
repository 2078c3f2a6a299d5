/*
 * Contact returned by the receiver and group lookups; IsGroup marks group entries.
 */
package com.weltarix.network.cartable;

public class LetterContact {
    
    public String Name;
    public String Family;
    public String PersonelCode;
    public boolean IsGroup;
    public String UCode;
    public String TypeName;
    public String FullName;
    
    /**
     * Joins PersonelCode and FullName with a dash, so 12 and X give "12-X"; a null field prints as
     * null.
     */
    @Override
    public String toString() {
        return PersonelCode + "-" + FullName;
    }
}
