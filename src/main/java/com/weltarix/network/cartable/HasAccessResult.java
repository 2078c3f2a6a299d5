/*
 * Result of hasAttachAccess, holding the server's HasAccess flag.
 */
package com.weltarix.network.cartable;

public class HasAccessResult {
    
    public boolean HasAccess;
    
}
