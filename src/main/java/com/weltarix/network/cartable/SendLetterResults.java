/*
 * Response of doSendLetter; the lowercase names match lowercase JSON keys.
 */
package com.weltarix.network.cartable;

public class SendLetterResults {
    public String letterId;
    public String letterNumber;
    public String result;
}
