/*
 * Response body with the app download path, which VersionChecker appends to the base URL.
 */
package com.weltarix.network.version;

public class AppUrlResult {
    public String Url;
}
