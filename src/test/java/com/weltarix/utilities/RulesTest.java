/*
 * Checks the login lockout in Security.checkLoginAccess, the fixed output of Security.encrypt, and
 * the digit, empty-field and email helpers in Utilities; it runs under Robolectric so an Android
 * EditText can be built on the JVM.
 */
package com.weltarix.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.weltarix.db.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a UserInfo with id 1 whose last attempt lies minutesAgo minutes before now; because
     * minutesAgo is a long, the millisecond product cannot overflow int.
     */
    private static UserInfo attempts(Integer count, long minutesAgo) {
        UserInfo userInfo = new UserInfo(1L);
        userInfo.setLogin_attempts(count);
        userInfo.setLast_login_attempt(new Date(System.currentTimeMillis() - minutesAgo * 60 * 1000));
        return userInfo;
    }

    @Test
    public void lockoutHoldsForFifteenMinutesAfterFiveFailures() {
        assertTrue(Security.checkLoginAccess(attempts(null, 0)));
        assertTrue(Security.checkLoginAccess(attempts(4, 0)));
        // Four recent attempts still allow access but five deny it, so five is the threshold; a
        // null count is allowed like zero.
        assertFalse(Security.checkLoginAccess(attempts(5, 0)));
        assertFalse(Security.checkLoginAccess(attempts(7, 14)));
        // A lock is lifted at 15 minutes, and the time spent since the Date was built only adds to
        // that; at 14 minutes access stays denied, even with 7 attempts.
        assertTrue(Security.checkLoginAccess(attempts(5, 15)));
    }

    @Test
    public void passwordIsSentAsBase64OfItsSha256() {
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", Security.encrypt("abc"));
    }

    @Test
    public void persianAndArabicDigitsBecomeLatin() {
        assertEquals("0912-345 x9", Utilities.arabicToDecimal("\u06F0\u06F9\u06F1\u06F2-\u0663\u0664\u0665 x9"));
    }

    @Test
    public void emptyFieldsAndEmailAddressesAreChecked() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText("   ");
        assertTrue(Utilities.checkIsEmpty(field));
        field.setText(" a ");
        assertFalse(Utilities.checkIsEmpty(field));
        assertTrue(Utilities.isEmailValid("ali@example.com"));
        assertFalse(Utilities.isEmailValid("ali@"));
    }
}
