package com.weltarix.network.login;

/**
 * The /Token answer; Gson fills access_token by its JSON name.
 */
public class LoginData {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
