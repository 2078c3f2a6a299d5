/*
 * Checks MainActivity after signing in as ahmadi. Each menu button must start its screen,
 * including the buttons of the cartable menu reached through btnKartabl. A newer-version offer
 * must appear, and its accept button must lead to an install intent for a downloaded APK file.
 * assertOpens clicks the buttons of one activity in turn and resolves each started intent with
 * follow, pairing the i-th button with the i-th expected class.
 */
package com.weltarix.pafcoapp;

import static com.weltarix.TestSupport.follow;
import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.weltarix.Email_client.Ersal_email;
import com.weltarix.Personal_Profile.PersonalProf;
import com.weltarix.Preferences.Send_msg_pref;
import com.weltarix.faq.FAQ_main;
import com.weltarix.kartabl_class.Ersal_Shode;
import com.weltarix.kartabl_class.Gardesh_kar;
import com.weltarix.kartabl_class.Kartabl_first_menu;
import com.weltarix.kartabl_class.Khande_nashode;
import com.weltarix.kartabl_class.Khande_shode;
import com.weltarix.kartabl_class.Kharej_az_sazman;
import com.weltarix.kartabl_class.Pish_nevis;
import com.weltarix.kartabl_class.Send_new_msg;
import com.weltarix.kartabl_class.Setare_dar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        freshServer();
        signIn("ahmadi", "Ahmadi@1403");
        main = open(MainActivity.class);
    }

    /** Taps each button and opens the screen it starts, as Android resolves it. */
    private static Activity assertOpens(Activity from, int[] buttons, Class<?>... screens) throws Exception {
        // Returns the last screen opened so a caller can continue from it, or null if no buttons
        // are given.
        Activity screen = null;
        // Buttons and screens are paired by index, so screens needs at least as many entries as
        // buttons, or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < buttons.length; i++) {
            from.findViewById(buttons[i]).performClick();
            screen = follow(from);
            // The button's resource entry name is the failure message, so a mismatch names the
            // button that opened the wrong screen.
            assertEquals(from.getResources().getResourceEntryName(buttons[i]), screens[i], screen.getClass());
        }
        return screen;
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        assertOpens(main, new int[]{R.id.btnPishNevis, R.id.btnNewMsg, R.id.btnPhonebook, R.id.btnProfile,
                        R.id.btnLetterPref, R.id.btnEmail, R.id.btnFaq, R.id.btnAboutApp, R.id.btnAboutCompany,
                        R.id.btnAboutCompanyFull},
                Pish_nevis.class, Send_new_msg.class, com.weltarix.Phonebook.MainActivity.class, PersonalProf.class,
                Send_msg_pref.class, Ersal_email.class, FAQ_main.class, AboutApp.class, AboutPafco.class,
                AboutPafco_fullpage.class);
        // The cartable menu is a screen of its own, so its buttons are tapped on the activity it
        // returns.
        Activity cartable = assertOpens(main, new int[]{R.id.btnKartabl}, Kartabl_first_menu.class);
        assertOpens(cartable, new int[]{R.id.khande_nashode, R.id.khande_shode, R.id.ersal_shode, R.id.kharej_az_sazman,
                        R.id.setare_dar, R.id.gardesh_kar, R.id.ersal_payam_jadid},
                Khande_nashode.class, Khande_shode.class, Ersal_Shode.class, Kharej_az_sazman.class, Setare_dar.class,
                Gardesh_kar.class, Send_new_msg.class);
    }

    @Test
    public void theNewerVersionIsOfferedAndDownloaded() throws Exception {
        // A one-element array lets the anonymous Callable hand the found dialog back to the test.
        final AlertDialog[] offer = new AlertDialog[1];
        waitUntil("the new version offer", new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs())
                    if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
                        offer[0] = (AlertDialog) dialog;
                return offer[0] != null;
            }
        });
        assertEquals(main.getString(R.string.newVersionTitle), shadowOf(offer[0]).getTitle().toString());
        assertEquals(main.getString(R.string.newVersionText), shadowOf(offer[0]).getMessage().toString());

        // Read and write storage permissions are granted before the offer is accepted, since the
        // APK is expected in external cache storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offer[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs asynchronously; the test waits until an activity start is recorded.
        waitUntil("the installer to start", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The intent views the file with the Android package MIME type, which is what starts the
        // installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The APK is expected under a fixed name in the external cache directory, and its non-zero
        // length shows that the download wrote data.
        assertEquals(new File(main.getExternalCacheDir(), "oa-client-2.apk"), apk);
        assertTrue(apk.length() > 0);
    }
}
