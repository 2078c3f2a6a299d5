package com.weltarix.pafcoapp;

import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.weltarix.Email_client.Ersal_email;
import com.weltarix.Personal_Profile.PersonalProf;
import com.weltarix.Preferences.Send_msg_pref;
import com.weltarix.faq.FAQ_main;
import com.weltarix.kartabl_class.Kartabl_first_menu;
import com.weltarix.kartabl_class.Pish_nevis;
import com.weltarix.kartabl_class.Send_new_msg;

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

    @Test
    public void eachButtonOpensItsScreen() {
        int[] buttons = {R.id.btnKartabl, R.id.btnPishNevis, R.id.btnNewMsg, R.id.btnPhonebook, R.id.btnProfile,
                R.id.btnLetterPref, R.id.btnEmail, R.id.btnFaq, R.id.btnAboutApp, R.id.btnAboutCompany,
                R.id.btnAboutCompanyFull};
        Class<?>[] screens = {Kartabl_first_menu.class, Pish_nevis.class, Send_new_msg.class,
                com.weltarix.Phonebook.MainActivity.class, PersonalProf.class, Send_msg_pref.class, Ersal_email.class,
                FAQ_main.class, AboutApp.class, AboutPafco.class, AboutPafco_fullpage.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : main.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            assertEquals(main.getResources().getResourceEntryName(buttons[i]), screens[i].getName(), name);
        }
    }

    @Test
    public void theNewerVersionIsOfferedAndDownloaded() throws Exception {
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

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offer[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the installer to start", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(main.getExternalCacheDir(), "oa-client-2.apk"), apk);
        assertTrue(apk.length() > 0);
    }
}
