/*
 * Holds a letter's HTML body, returned by either letter-contents endpoint.
 */
package com.weltarix.network.cartable;

public class LetterHtmlContent {
    public String HtmlContent;
}
