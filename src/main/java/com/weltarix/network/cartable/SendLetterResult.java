/*
 * Model with a single Message text field.
 */
package com.weltarix.network.cartable;

public class SendLetterResult {
    public String Message;
}
