/*
 * Checks where the Intro start screen leads, depending on the UserInfo row that signIn stores. It
 * goes to Login when the token is expired or no row exists, and to MainActivity when the token is
 * accepted. When too many failed logins are recorded, it shows an exit dialog and starts no
 * activity. Each test edits the row returned by storedUser through the DAO and saves it before
 * opening Intro, so Intro sees the edited state.
 */
package com.weltarix.pafcoapp;

import static com.weltarix.TestSupport.follow;
import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.weltarix.App;
import com.weltarix.db.UserInfo;
import com.weltarix.db.UserInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Before
    public void server() throws Exception {
        freshServer();
    }

    /**
     * The signed-in row as stored, with RequestManager's cache dropped so Intro reads it back.
     * Sign in before any Login opens: its own captcha request would race the one signIn reads.
     */
    private static UserInfo storedUser() throws Exception {
        signIn("ahmadi", "Ahmadi@1403");
        freshServer();
        return App.getNewDaoSession().getUserInfoDao().queryBuilder().limit(1).list().get(0);
    }

    @Test
    public void withoutAUsableStoredUserItOpensLogin() throws Exception {
        UserInfo user = storedUser();
        // An access token the server rejects sends Intro to Login, the same as having no stored
        // user.
        user.setAccess_token("expired");
        App.getNewDaoSession().getUserInfoDao().update(user);
        assertEquals(Login.class, follow(open(Intro.class)).getClass());

        // With every row deleted there is no user at all, and Intro again goes to Login.
        App.getNewDaoSession().getUserInfoDao().deleteAll();
        assertEquals(Login.class, follow(open(Intro.class)).getClass());
    }

    @Test
    public void aStoredUserWithAnAcceptedTokenGoesToTheMainScreen() throws Exception {
        storedUser();
        assertEquals(MainActivity.class, follow(open(Intro.class)).getClass());
    }

    @Test
    public void aLockedOutUserGetsTheExitDialog() throws Exception {
        UserInfo user = storedUser();
        // Five failed attempts, the last one now, are expected to count as an active lockout.
        user.setLogin_attempts(5);
        user.setLast_login_attempt(new Date());
        UserInfoDao dao = App.getNewDaoSession().getUserInfoDao();
        dao.update(user);
        final Intro intro = open(Intro.class);
        final String message = intro.getString(R.string.loginAttemptsExceededError);
        waitUntil("the lockout message", new Callable<Boolean>() {
            public Boolean call() {
                // Scans every dialog shown so far, skipping progress dialogs, for an alert whose
                // message is the lockout text; String.valueOf turns a null message into "null"
                // instead of throwing.
                for (Dialog dialog : ShadowDialog.getShownDialogs())
                    if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                            && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                        return true;
                return false;
            }
        });
        // Nothing was started, so the dialog takes the place of any navigation.
        assertNull(shadowOf(intro).peekNextStartedActivity());
    }
}
