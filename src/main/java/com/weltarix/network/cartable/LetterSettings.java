/*
 * Holds MaxFileSize as returned by getLetterSettings.
 */
package com.weltarix.network.cartable;

public class LetterSettings {
    
    public long MaxFileSize;
    
}
