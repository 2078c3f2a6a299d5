/*
 * Home menu of the app. onCreate gives every button listed in BUTTON_IDS this activity as its
 * click listener and the BYekan font, then starts a version check. onClick opens the screen that
 * matches the tapped button's id, each with a plain intent carrying no extras.
 */
package com.weltarix.pafcoapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.weltarix.Email_client.Ersal_email;
import com.weltarix.Personal_Profile.PersonalProf;
import com.weltarix.Preferences.Send_msg_pref;
import com.weltarix.faq.FAQ_main;
import com.weltarix.kartabl_class.Kartabl_first_menu;
import com.weltarix.kartabl_class.Pish_nevis;
import com.weltarix.network.version.VersionChecker;

/**
 * Main screen after sign-in (Intro and Login open it): one button per area of the app. On create
 * it asks the server whether a newer version of the app exists.
 */
public class MainActivity extends Activity implements OnClickListener {

    /**
     * Every id here must exist in main_activity, because the findViewById result is used without a
     * null check. Each id also needs a case in onClick to open anything.
     */
    private static final int[] BUTTON_IDS = {
            R.id.btnKartabl, R.id.btnPishNevis, R.id.btnNewMsg, R.id.btnPhonebook,
            R.id.btnProfile, R.id.btnLetterPref, R.id.btnEmail, R.id.btnFaq,
            R.id.btnAboutApp, R.id.btnAboutCompany, R.id.btnAboutCompanyFull};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_activity);

        // Loaded once and shared by all buttons.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        for (int id : BUTTON_IDS) {
            Button button = (Button) findViewById(id);
            button.setOnClickListener(this);
            button.setTypeface(face);
        }

        // Runs on every creation of this screen, including when the system recreates it, and only
        // after all buttons are wired.
        new VersionChecker(this).checkVersion();
    }

    @Override
    public void onClick(View v) {
        // An id with no case falls through the switch and opens nothing.
        switch (v.getId()) {
            case R.id.btnKartabl:
                startActivity(new Intent(this, Kartabl_first_menu.class));
                break;
            case R.id.btnPishNevis:
                startActivity(new Intent(this, Pish_nevis.class));
                break;
            case R.id.btnNewMsg:
                // An implicit intent by action string rather than by class, so it resolves only to
                // an activity that declares this action.
                startActivity(new Intent("com.weltarix.pafcoapp.Send_new_msg"));
                break;
            case R.id.btnPhonebook:
                // Fully qualified because the phone book's main screen has the same simple name as
                // this class.
                startActivity(new Intent(this, com.weltarix.Phonebook.MainActivity.class));
                break;
            case R.id.btnProfile:
                startActivity(new Intent(this, PersonalProf.class));
                break;
            case R.id.btnLetterPref:
                startActivity(new Intent(this, Send_msg_pref.class));
                break;
            case R.id.btnEmail:
                startActivity(new Intent(this, Ersal_email.class));
                break;
            case R.id.btnFaq:
                startActivity(new Intent(this, FAQ_main.class));
                break;
            case R.id.btnAboutApp:
                startActivity(new Intent(this, AboutApp.class));
                break;
            case R.id.btnAboutCompany:
                startActivity(new Intent(this, AboutPafco.class));
                break;
            case R.id.btnAboutCompanyFull:
                startActivity(new Intent(this, AboutPafco_fullpage.class));
                break;
        }
    }
}
