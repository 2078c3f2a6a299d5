/*
 * Response body holding the single Url returned by the web view URL request.
 */
package com.weltarix.network.general;

public class HomePageUriResult {
    public String Url ;
}
