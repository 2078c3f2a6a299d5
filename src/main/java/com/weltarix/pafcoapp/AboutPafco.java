/*
 * Shows a layout-defined about screen and only changes the typeface of its one text view to a font
 * from assets; the text itself comes from the layout.
 */
package com.weltarix.pafcoapp;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class AboutPafco extends Activity {

    TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutpafco);
        Typeface typeface=Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        textView=(TextView)findViewById(R.id.aboutpafco);
        textView.setTypeface(typeface);
    }
}
