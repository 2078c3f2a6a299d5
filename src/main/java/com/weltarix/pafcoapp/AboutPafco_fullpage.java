/*
 * Displays a static layout with no setup in code beyond inflating it.
 */
package com.weltarix.pafcoapp;

import android.app.Activity;
import android.os.Bundle;

public class AboutPafco_fullpage extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutpafco_fullpage);
    }
}
