/*
 * SecretClass option (id and name) listed in SendLetterInfo.
 */
package com.weltarix.network.cartable;

public class SecretClass {
    
    public int Id;
    public String Name;
    
}
