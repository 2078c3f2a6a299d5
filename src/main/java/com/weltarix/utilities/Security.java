package com.weltarix.utilities;

import android.util.Base64;

import com.weltarix.db.UserInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    private static final int MAX_LOGIN_ATTEMPTS = 5;
    private static final long LOCKOUT_MILLIS = 15 * 60 * 1000;

    /**
     * The password as the server's /Token expects it: Base64 (no wrap) of the SHA-256 of the
     * UTF-8 text.
     */
    public static String encrypt(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * False while the user is locked out: five failed attempts, the last one less than fifteen
     * minutes ago. Null attempts count as none.
     */
    public static boolean checkLoginAccess(UserInfo userInfo) {
        Integer attempts = userInfo.getLogin_attempts();
        if (attempts == null || attempts < MAX_LOGIN_ATTEMPTS || userInfo.getLast_login_attempt() == null)
            return true;
        return System.currentTimeMillis() - userInfo.getLast_login_attempt().getTime() >= LOCKOUT_MILLIS;
    }
}
