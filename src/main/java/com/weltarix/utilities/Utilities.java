package com.weltarix.utilities;

import android.util.Patterns;
import android.widget.EditText;

import java.util.UUID;

public class Utilities {

    public static boolean checkIsEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Persian (U+06F0..U+06F9) and Arabic-Indic (U+0660..U+0669) digits become 0..9; every other
     * character stays.
     */
    public static String arabicToDecimal(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '\u06F0' && c <= '\u06F9')
                chars[i] = (char) ('0' + c - '\u06F0');
            else if (c >= '\u0660' && c <= '\u0669')
                chars[i] = (char) ('0' + c - '\u0660');
        }
        return new String(chars);
    }

    /**
     * Puts "-" and a random uuid before the name's last dot, e.g. "a.b.pdf" becomes
     * "a.b-<uuid>.pdf", or at the end of a name without a dot.
     */
    public static String withUniqueSuffix(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0)
            dot = fileName.length();
        return fileName.substring(0, dot) + "-" + UUID.randomUUID().toString() + fileName.substring(dot);
    }
}
