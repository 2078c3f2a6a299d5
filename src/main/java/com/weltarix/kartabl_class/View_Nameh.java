/*
 * Shows one letter's subject, sender, date and HTML body, read from intent extras, and lets a seek
 * bar set the body's text size. onCreate must read the extras before init finds the views and
 * SetText fills them. Dragging changes the size live; on release a value under 10 is raised to 10
 * and the size is shown in a toast.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.pafcoapp.R;

public class View_Nameh extends Activity implements  SeekBar.OnSeekBarChangeListener{
    String string_subject, string_sender, string_date, string_matn;
    int font;
    TextView subject,sender,date,matn;
    SeekBar seekBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_nameh);
        BundleIntent();
        init();
        SetText();
    }

    private void SetText() {
        subject.setText(string_subject);
        sender.setText(string_sender);
        date.setText(string_date);
        // The body is parsed as HTML, so its markup is shown as styled text rather than as tags.
        matn.setText(Html.fromHtml(string_matn));
    }

    private void BundleIntent() {
        Intent intent=getIntent();
        // The keys subject, sender, date and matn supply the four texts that SetText shows
        // afterwards.
        Bundle bundle = intent.getExtras();
         string_subject = bundle.getString("subject");
         string_sender = bundle.getString("sender");
         string_date = bundle.getString("date");

         string_matn = bundle.getString("matn");

    }

    private void init() {
        seekBar=(SeekBar)findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        subject=(TextView)findViewById(R.id.textView12);
        sender=(TextView)findViewById(R.id.textView13);
        date=(TextView)findViewById(R.id.textView14);
        matn=(TextView)findViewById(R.id.matne_nameh_view_nameh);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         font=progress;
        // Progress is used directly as the text size, so while dragging the size can go below 10,
        // down to 0.
        matn.setTextSize(font);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
            // For example, releasing at 6 sets the progress to 10, which fires onProgressChanged
            // and sets the text size to 10 before the toast shows it.
            if (font < 10) {
                font = 10;
                seekBar.setProgress(font);
            }

          Toast.makeText(getBaseContext(), "اندازه فونت: " + String.valueOf(font), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {

       super.onBackPressed();
        finish();

    }
}
