/*
 * Gives the screen tests a known starting point and ways to drive the app. freshServer resets
 * StandInServer and blanks RequestManager's cached static fields; signIn then logs in through the
 * app's own LoginRequests, stores a matching UserInfo row and sets up access rights. Tests call
 * freshServer before signIn, because signIn refills only some of the fields that freshServer
 * clears. The other methods run Robolectric's main looper, open activities and follow the intents
 * those activities start. Polling in waitUntil lets work done on background threads reach the main
 * thread before a test asserts.
 */
package com.weltarix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltarix.db.UserInfo;
import com.weltarix.network.RequestManager;
import com.weltarix.network.login.LoginData;
import com.weltarix.network.login.requests.CaptchaResponse;
import com.weltarix.network.login.requests.LoginRequests;
import com.weltarix.utilities.Security;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Drives the app's own screens against the stand-in server. */
public final class TestSupport {

    public static final String ORG1 = "http://oa.org1.example/";
    public static final String ORG1_PUBLISH = "http://files.org1.example/";

    private TestSupport() {
    }

    /** Starts the stand-in with its data as shipped, and forgets what RequestManager cached. */
    public static void freshServer() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        // Each named static field of RequestManager is set to null by reflection. The null
        // receiver works only because the fields are static, and a renamed field makes
        // getDeclaredField throw NoSuchFieldException, so the test fails during setup.
        for (String name : new String[]{"baseUrl", "publishBaseUrl", "access_token", "cartableRequestsInstance",
                "loginData", "accessRightHandler"}) {
            Field field = RequestManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Signs in as Login does: captcha, /Token, the stored UserInfo row and the access rights. */
    public static void signIn(String user, String password) throws Exception {
        RequestManager.setBaseUrl(ORG1);
        RequestManager.setPublishBaseUrl(ORG1_PUBLISH);
        LoginRequests login = RequestManager.generateCommand(LoginRequests.class, RequestManager.RequestMode.Normal);
        // The captcha request comes first, and its EncryptedText and CaptchaToken go back with the
        // login. The answer itself is read from StandInServer.lastCaptcha(). The password is sent
        // through Security.encrypt, while the UserInfo row below keeps it as typed.
        CaptchaResponse captcha = login.getCaptcha().execute().body();
        LoginData data = login.doLogin(user, Security.encrypt(password), "password", StandInServer.lastCaptcha(),
                captcha.EncryptedText, captcha.CaptchaToken).execute().body();
        // A response with no body leaves data null, and the test stops here before the login data
        // or the stored row is touched.
        assertNotNull("sign-in refused", data);
        RequestManager.setLoginData(data);
        // Deleting first leaves exactly one UserInfo row, so inserting id 1 cannot clash with a
        // row from an earlier sign-in. The arguments follow the order UserInfoDaoTest reads back:
        // both URLs, user name, password, no encryption key, attempt time, zero attempts, "1",
        // "org", and then the new access token.
        App.getNewDaoSession().getUserInfoDao().deleteAll();
        App.getNewDaoSession().getUserInfoDao().insert(new UserInfo(1L, ORG1, ORG1_PUBLISH, user, password, null,
                Calendar.getInstance().getTime(), 0, "1", "org", data.getAccess_token()));
        RequestManager.initAccessRightHandler();
    }

    /** Gives the app an access token the server does not know, so every signed-in request gets 401. */
    public static void useUnknownToken() {
        // Gson fills only access_token. The stored UserInfo row and the URLs stay as signIn left
        // them.
        RequestManager.setLoginData(new Gson().fromJson("{\"access_token\":\"unknown\"}", LoginData.class));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's threads and the server work. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds, so with a 20 ms sleep between rounds there are at most about
        // 750 checks. The looper runs before each check, so callbacks posted from other threads
        // are applied first. An exception thrown by the condition ends the wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the activity to start another one, and opens that one as Android would. */
    public static Activity follow(final Activity from) throws Exception {
        // peekNextStartedActivity only looks, so the intent stays queued until
        // getNextStartedActivity below takes it off.
        waitUntil("a screen to start from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        // An implicit intent has no component, so its class is found through the package manager.
        // If nothing matches, the test fails and reports the intent's action.
        if (name == null) {
            ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no screen answers " + intent.getAction(), info);
            name = info.activityInfo.name;
        }
        return open(Class.forName(name).asSubclass(Activity.class), intent);
    }

    /** The texts of the visible TextViews (buttons and fields too) below the view, in order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        collect(view, found);
        return found;
    }

    /**
     * Walks the views in pre-order. A view that is not VISIBLE is skipped together with its whole
     * subtree, and a TextView with empty text adds nothing.
     */
    private static void collect(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found);
    }
}
