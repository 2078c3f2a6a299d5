/*
 * Shows a read-only preview of a letter being written. The subject, receivers, body and attachment
 * text come from the launching intent's extras. The end note, reminder flag, position, priority
 * and secrecy labels come from the first LetterPref row in the local database. The end note is
 * added to the body after a dashed separator line. If no LetterPref exists, a toast asks the user
 * to choose a position and the preference labels are left unset.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.App;
import com.weltarix.db.LetterPref;
import com.weltarix.pafcoapp.R;

import java.util.List;

public class Pish_namayesh extends Activity {
    TextView subject, receiver, matn, txtsec, txtreminder, txtposit, txtpri, att;
    String Sreceiver, Ssubject, Smatn, Satt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pish_namayesh);
        txtsec = (TextView) findViewById(R.id.pish_namayesh_sec);
        subject = (TextView) findViewById(R.id.pish_namayesh_subject);
        receiver = (TextView) findViewById(R.id.pish_namayesh_reciver);
        matn = (TextView) findViewById(R.id.pish_namayesh_matn);
        txtreminder = (TextView) findViewById(R.id.pish_namayesh_reminder);
        txtposit = (TextView) findViewById(R.id.pish_namayesh_posi);
        txtpri = (TextView) findViewById(R.id.pish_namayesh_pri);
        // One Typeface from assets is applied to every label.
        Typeface typefaceB = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        txtposit.setTypeface(typefaceB);
        txtsec.setTypeface(typefaceB);
        txtpri.setTypeface(typefaceB);
        txtsec = (TextView) findViewById(R.id.pish_namayesh_sec);
        subject = (TextView) findViewById(R.id.pish_namayesh_subject);
        receiver = (TextView) findViewById(R.id.pish_namayesh_reciver);
        matn = (TextView) findViewById(R.id.pish_namayesh_matn);
        txtreminder = (TextView) findViewById(R.id.pish_namayesh_reminder);
        att = (TextView) findViewById(R.id.att_pish_namayesh);
        att.setTypeface(typefaceB);
        txtreminder.setTypeface(typefaceB);
        subject.setTypeface(typefaceB);
        receiver.setTypeface(typefaceB);
        matn.setTypeface(typefaceB);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Ssubject = bundle.getString("subject");
        Sreceiver = bundle.getString("receiver");
        Smatn = bundle.getString("letter");
        Satt = bundle.getString("attachments");
        String attCount = bundle.getString("attCount");
        // attCount appears in parentheses only when it is present and non-empty. For example,
        // attCount "2" with attachments "x" gives the label prefix followed by (2)x.
        if (attCount != null) {
            if (!attCount.isEmpty()) {
                att.setText("پیوست‌ها: (" + attCount + ")" + Satt);
            } else {
                att.setText("پیوست‌ها: " + Satt);
            }

        } else {
            att.setText("پیوست‌ها: " + Satt);
        }
        String recCount = bundle.getString("recCount");
        // recCount is only checked for null, so an empty string still gives empty parentheses.
        if (recCount != null) {
            receiver.setText("گیرندگان: (" + recCount + ")" + Sreceiver);
        } else {
            receiver.setText("گیرندگان: " + Sreceiver);
        }
        subject.setText("موضوع: " + Ssubject);
        // line.separator is the platform newline, so the body starts on the line below its
        // heading.
        matn.setText("متن نامه: " + System.getProperty("line.separator") + Smatn);
        // limit(1) reads at most one LetterPref row, in the query's default order.
        final List<LetterPref> prefs = App.getNewDaoSession().getLetterPrefDao().queryBuilder().limit(1).list();
        // no saved letter preferences yet
        if (prefs.isEmpty()) {
            Toast.makeText(Pish_namayesh.this, "سمت را انتخاب کنید", Toast.LENGTH_LONG).show();
            return;
        }
        final LetterPref pref = prefs.get(0);

        String matne_enteha = prefs.get(0).getEnd_note();
        // A null or empty end note becomes a single space, so the separator line is still followed
        // by text.
        if (matne_enteha == null || matne_enteha.isEmpty()) {
            matne_enteha = " ";
        }
        matn.append(System.getProperty("line.separator") + "-------------------" + System.getProperty("line.separator") + matne_enteha);
        prefs.get(0).getSecret_class_name();
        // has_alarm chooses both the reminder text and its colour: red when set, blue otherwise.
        if (prefs.get(0).getHas_alarm() == true) {
            txtreminder.setText("دارای یاد آوری");
            txtreminder.setTextColor(Color.RED);
        } else {
            txtreminder.setText("بدون یادآوری");
            txtreminder.setTextColor(Color.BLUE);
        }
        // The position, priority and secrecy labels are filled only when a LetterPref row exists,
        // because the method returns earlier otherwise.
        txtposit.setText(" سمت: " + pref.getPosition_name());
        txtpri.setText("اولویت: " + pref.getPriority_name());
        txtsec.setText("محرمانگی: " + pref.getSecret_class_name());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
