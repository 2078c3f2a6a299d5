/*
 * A full-screen form that collects an address, subject, name and message, and either hands them to
 * whatever app handles a send intent or opens a preview screen. Each click first copies all four
 * fields into the string fields, so mailstuff sends the text as it stands at that moment. The
 * screen finishes itself when paused, so coming back to it starts with an empty form.
 */
package com.weltarix.Email_client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.weltarix.pafcoapp.R;

public class Ersal_email extends Activity implements View.OnClickListener {
    EditText emailadd;
    EditText emailsubj;
    EditText yourname;
    EditText emailtext;

    String emailaddSTR;
    String emailsubjSTR;
    String yournameSTR;
    String emailtextSTR;

    Button sendemail;
    Button prevemail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, because requestWindowFeature must be
        // called before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ersal_email);
        init();

    }

    public void init() {

        emailadd = (EditText) findViewById(R.id.email);
        emailsubj = (EditText) findViewById(R.id.subject);
        yourname = (EditText) findViewById(R.id.name);
        emailtext = (EditText) findViewById(R.id.emailtext);

        sendemail = (Button) findViewById(R.id.send_mail);
        prevemail = (Button) findViewById(R.id.prev_mail);

        sendemail.setOnClickListener(this);
        prevemail.setOnClickListener(this);

    }

    public void ConvertToString() {

        emailaddSTR = emailadd.getText().toString();
        emailsubjSTR = emailsubj.getText().toString();
        yournameSTR = yourname.getText().toString();
        emailtextSTR = emailtext.getText().toString();

    }

    /**
     * The body is the message text, a line break, then the name: text "Hi" and name "Sam" give
     * "Hi\nSam". The single address is wrapped in an array because EXTRA_EMAIL takes a string
     * array.
     */
    public void mailstuff() {
        String[] emailADDR = {emailaddSTR};
        String messg = emailtextSTR + "\n" + yournameSTR;

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailADDR);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailsubjSTR);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_TEXT, messg);

        startActivity(emailIntent);

    }

    @Override
    public void onClick(View v) {

        // Runs before the switch so either button acts on the current field values.
        ConvertToString();

        switch (v.getId()) {
            case R.id.send_mail:

                mailstuff();
                break;

            case R.id.prev_mail:

                Intent prev_mail = new Intent("com.weltarix.pafcoapp.Email_prev");
                startActivity(prev_mail);
                break;

        }

    }

    /**
     * Finishing here discards the form whenever another activity comes to the front, such as the
     * mail app or the preview.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
