/*
 * Displays the single string passed in the starting Intent under the "matnename" extra, in a
 * full-screen TextView using the BYekan asset font.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltarix.pafcoapp.R;

public class Full_page_matne_name extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.full_page_matne_nameh);

		TextView myText = (TextView) findViewById(R.id.textView11);
		Intent intent = this.getIntent();
		// getExtras returns null when the Intent carries no extras, so callers must always attach
		// the bundle; if the key is missing, getString returns null.
		Bundle extras = intent.getExtras();
		String name = extras.getString("matnename");
		myText.setText(name);

		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/BYekan.ttf");
		myText.setTypeface(custom_font);
	}
}
