/*
 * Sets up a full-screen FAQ screen: it inflates the faq layout, looks up sixteen TextViews by id
 * and applies one BYekan typeface, loaded from the app's assets, to every one of them. The code
 * sets no text here, only the font.
 */
package com.weltarix.faq;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltarix.pafcoapp.R;

public class FAQ_main extends Activity {

	/**
	 * One field per FAQ TextView; each is assigned in onCreate and used only there to set the
	 * font.
	 */
	TextView faq1;
	TextView faq2;
	TextView faq3;
	TextView faq4;
	TextView faq5;
	TextView faq6;
	TextView faq7;
	TextView faq8;
	TextView faq9;
	TextView faq10;
	TextView faq11;
	TextView faq12;
	TextView faq13;
	TextView faq14;
	TextView faq15;
	TextView faq16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.faq);

		// Each id must exist in the faq layout; a missing id yields null, and the matching
		// setTypeface call below would then throw a NullPointerException.
		faq1 = (TextView) findViewById(R.id.faq1);
		faq2 = (TextView) findViewById(R.id.faq2);
		faq3 = (TextView) findViewById(R.id.faq3);
		faq4 = (TextView) findViewById(R.id.faq4);
		faq5 = (TextView) findViewById(R.id.faq5);
		faq6 = (TextView) findViewById(R.id.faq6);
		faq7 = (TextView) findViewById(R.id.faq7);
		faq8 = (TextView) findViewById(R.id.faq8);
		faq9 = (TextView) findViewById(R.id.faq9);
		faq10 = (TextView) findViewById(R.id.faq10);
		faq11 = (TextView) findViewById(R.id.faq11);
		faq12 = (TextView) findViewById(R.id.faq12);
		faq13 = (TextView) findViewById(R.id.faq13);
		faq14 = (TextView) findViewById(R.id.faq14);
		faq15 = (TextView) findViewById(R.id.faq15);
		faq16 = (TextView) findViewById(R.id.faq16);

		// A single Typeface is created once and shared by all sixteen views rather than reloaded
		// per view.
		Typeface custom_font1 = Typeface.createFromAsset(getAssets(),
				"fonts/BYekan.ttf");
		faq1.setTypeface(custom_font1);
		faq2.setTypeface(custom_font1);
		faq3.setTypeface(custom_font1);
		faq4.setTypeface(custom_font1);
		faq5.setTypeface(custom_font1);
		faq6.setTypeface(custom_font1);
		faq7.setTypeface(custom_font1);
		faq8.setTypeface(custom_font1);
		faq9.setTypeface(custom_font1);
		faq10.setTypeface(custom_font1);
		faq11.setTypeface(custom_font1);
		faq12.setTypeface(custom_font1);
		faq13.setTypeface(custom_font1);
		faq14.setTypeface(custom_font1);
		faq15.setTypeface(custom_font1);
		faq16.setTypeface(custom_font1);

	}

}
