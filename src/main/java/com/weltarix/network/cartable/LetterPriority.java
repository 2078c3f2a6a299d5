/*
 * Priority option (id and name) listed in SendLetterInfo.
 */
package com.weltarix.network.cartable;

public class LetterPriority {
    
    public int Id;
    public String Name;
    
}
