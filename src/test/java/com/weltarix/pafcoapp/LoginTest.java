/*
 * Exercises the Login screen. Before each test it waits until the organization spinner holds two
 * entries and a captcha image has appeared; tests then type credentials and tap login.
 * StandInServer.lastCaptcha gives the captcha text last issued, so a test can answer it correctly
 * or send a value sure to differ. Results are read from alert dialogs matched by message, from
 * toasts, from the next started activity and from the UserInfo row Login stores.
 */
package com.weltarix.pafcoapp;

import static com.weltarix.TestSupport.follow;
import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.squareup.okhttp.ConnectionPool;
import com.weltarix.App;
import com.weltarix.db.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Reassigned by openLogin before every test.
     */
    private Login login;
    private Spinner organizations;

    @Before
    public void openLogin() throws Exception {
        freshServer();
        login = open(Login.class);
        organizations = (Spinner) login.findViewById(R.id.spinnerUniName);
        waitUntil("the directory and a captcha", new Callable<Boolean>() {
            public Boolean call() {
                // The directory and the first captcha both load asynchronously after the screen
                // opens, so the test waits for both before any test types.
                return organizations.getCount() == 2
                        && ((ImageView) login.findViewById(R.id.imgCaptcha)).getDrawable() != null;
            }
        });
    }

    private void typeAndSignIn(String user, String password, String captcha) {
        ((EditText) login.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        ((EditText) login.findViewById(R.id.btnCaptchaText)).setText(captcha);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private void waitForDialog(final int message) throws Exception {
        // Polls shown dialogs for an alert, not a progress dialog, whose message equals the given
        // string resource. It matches any dialog shown since the test began, including ones
        // already dismissed.
        waitUntil("the message " + login.getString(message), new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs())
                    if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                            && login.getString(message).equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
                        return true;
                return false;
            }
        });
    }

    private static UserInfo storedUser() {
        // Reads the first stored UserInfo row; get(0) throws IndexOutOfBoundsException when the
        // table is empty.
        return App.getNewDaoSession().getUserInfoDao().queryBuilder().limit(1).list().get(0);
    }

    @Test
    public void searchBoxFiltersTheOrganizations() throws Exception {
        // Before filtering, the first entry is the refinery company.
        assertEquals("شرکت پالایش نمونه", organizations.getItemAtPosition(0).toString());
        ((EditText) login.findViewById(R.id.searchViewUniName)).setText("دانشگاه");
        waitUntil("the filtered list", new Callable<Boolean>() {
            public Boolean call() {
                return organizations.getCount() == 1;
            }
        });
        assertEquals("دانشگاه نمونه", organizations.getItemAtPosition(0).toString());
    }

    @Test
    public void pickingAnOrganizationLoadsItsCaptcha() throws Exception {
        final String first = StandInServer.lastCaptcha();
        // Selecting the second organization is expected to make Login request a new captcha, seen
        // as lastCaptcha changing.
        organizations.setSelection(1);
        waitUntil("the second organization's captcha", new Callable<Boolean>() {
            public Boolean call() {
                return !first.equals(StandInServer.lastCaptcha());
            }
        });
    }

    @Test
    public void signInStoresTheUserAndOpensTheMainScreen() throws Exception {
        typeAndSignIn("ahmadi", "Ahmadi@1403", StandInServer.lastCaptcha());
        Activity next = follow(login);
        assertTrue(next instanceof MainActivity);
        UserInfo user = storedUser();
        assertEquals("ahmadi", user.getUserName());
        // The stored base URL is that of the first organization, selected by default.
        assertEquals("http://oa.org1.example/", user.getBase_url());
        // A successful sign-in leaves the attempt counter at zero, and the password is not kept in
        // the database.
        assertEquals(Integer.valueOf(0), user.getLogin_attempts());
        assertTrue(user.getAccess_token().length() > 0);
        assertEquals(null, user.getPassword());
    }

    @Test
    public void wrongPasswordIsRefusedAndCounted() throws Exception {
        typeAndSignIn("ahmadi", "wrong", StandInServer.lastCaptcha());
        waitForDialog(R.string.invalidLoginError);
        // A wrong password raises the stored attempt count to one, and no activity starts.
        assertEquals(Integer.valueOf(1), storedUser().getLogin_attempts());
        assertEquals(null, storedUser().getPassword());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void wrongCaptchaIsRefusedAndReplaced() throws Exception {
        final String first = StandInServer.lastCaptcha();
        // Sends an answer sure to differ from the issued captcha: 11111 if the captcha is 00000,
        // otherwise 00000.
        typeAndSignIn("ahmadi", "Ahmadi@1403", "00000".equals(first) ? "11111" : "00000");
        waitForDialog(R.string.invalidCaptchaError);
        // After the refusal, Login must both clear the captcha field and obtain a different
        // captcha.
        waitUntil("a new captcha", new Callable<Boolean>() {
            public Boolean call() {
                return ((EditText) login.findViewById(R.id.btnCaptchaText)).getText().length() == 0
                        && !first.equals(StandInServer.lastCaptcha());
            }
        });
        assertNotEquals(first, StandInServer.lastCaptcha());
    }

    @Test
    public void aServerThatNeverAnswersIsReportedAndTheProgressCloses() throws Exception {
        // Local socket that accepts connections but never replies; port 0 lets the system choose,
        // and the backlog is 5.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        try {
            // Points the HTTP proxy at the silent socket and evicts pooled connections so that new
            // ones go there, leaving the request unanswered until the client gives up.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            ConnectionPool.getDefault().evictAll();
            typeAndSignIn("ahmadi", "Ahmadi@1403", StandInServer.lastCaptcha());
            waitForDialog(R.string.connectionError);
            // The progress dialog must also close after the connection error, so no shown progress
            // dialog may still be showing.
            waitUntil("the progress dialog to close", new Callable<Boolean>() {
                public Boolean call() {
                    for (Dialog dialog : ShadowDialog.getShownDialogs())
                        if (dialog instanceof ProgressDialog && dialog.isShowing())
                            return false;
                    return true;
                }
            });
        } finally {
            // Closing the socket and restarting StandInServer run even when an assertion fails.
            silent.close();
            StandInServer.start();
        }
    }

    @Test
    public void emptyUserNameOrPasswordIsRefused() {
        // A password of a single space counts as empty and is refused with a toast.
        typeAndSignIn("ahmadi", " ", "1");
        assertEquals("نام کاربری و رمز عبور وارد شود", ShadowToast.getTextOfLatestToast());
    }
}
