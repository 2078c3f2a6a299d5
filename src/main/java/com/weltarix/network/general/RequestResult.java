/*
 * Response body that carries only a server message string.
 */
package com.weltarix.network.general;

public class RequestResult {
    public String Message;
}
