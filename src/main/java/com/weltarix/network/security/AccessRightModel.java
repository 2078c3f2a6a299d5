/*
 * Response model: the URL paths the current user may call.
 */
package com.weltarix.network.security;

import java.util.List;

public class AccessRightModel {
    public List<String> AllowedUrls;
}
