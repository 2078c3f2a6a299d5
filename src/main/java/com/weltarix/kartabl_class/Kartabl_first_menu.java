/*
 * Builds a full-screen menu of buttons, each of which opens another screen when tapped. onCreate
 * inflates the layout, registers this activity as the click listener of each button it looks up,
 * and gives those buttons a font loaded from the app's assets. onClick maps the tapped view's id
 * to an implicit intent action and starts it. An options menu is inflated from a menu resource.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.weltarix.pafcoapp.R;

public class Kartabl_first_menu extends Activity implements OnClickListener{
	
	/**
	 * Button references filled in by onCreate so that each can route its clicks to onClick and
	 * receive the shared typeface.
	 */
	private Button khande_nashode, khande_shode, ersal_shode, gardesh_kar;
	private Button setare_dar, pish_nevis, kharej_az_sazman,new_msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws; together with
		// the fullscreen flag it hides both the title bar and the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.kartabl_first_menu);
		// findViewById returns null when the id is absent from the inflated layout, so each
		// setOnClickListener below depends on the kartabl_first_menu layout defining that id.
		khande_nashode=(Button)findViewById(R.id.khande_nashode);
		khande_nashode.setOnClickListener(this);
		khande_shode=(Button)findViewById(R.id.khande_shode);
		khande_shode.setOnClickListener(this);
		ersal_shode=(Button)findViewById(R.id.ersal_shode);
		ersal_shode.setOnClickListener(this);
		kharej_az_sazman=(Button)findViewById(R.id.kharej_az_sazman);
		kharej_az_sazman.setOnClickListener(this);
		setare_dar=(Button)findViewById(R.id.setare_dar);
		setare_dar.setOnClickListener(this);
		gardesh_kar=(Button)findViewById(R.id.gardesh_kar);
		gardesh_kar.setOnClickListener(this);
		new_msg=(Button)findViewById(R.id.ersal_payam_jadid);
		new_msg.setOnClickListener(this);
		
		// The font file is read from assets once here, and the one Typeface object is then shared
		// by all seven buttons.
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
		khande_nashode.setTypeface(face);
		khande_shode.setTypeface(face);
		gardesh_kar.setTypeface(face);
		setare_dar.setTypeface(face);
		kharej_az_sazman.setTypeface(face);
		ersal_shode.setTypeface(face);
		new_msg.setTypeface(face);

	}
	
	private void fonts() {
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
		khande_nashode.setTypeface(face);
		khande_shode.setTypeface(face);
		gardesh_kar.setTypeface(face);
		setare_dar.setTypeface(face);
		pish_nevis.setTypeface(face);
		kharej_az_sazman.setTypeface(face);
		ersal_shode.setTypeface(face);
	}

	@Override
	public void onClick(View v) {
		// Chooses the target by view id and starts it with an action-string intent, so an activity
		// with a matching intent filter must exist or startActivity throws
		// ActivityNotFoundException. Ids with no case are ignored.
		switch(v.getId())
		{
		case R.id.khande_nashode:
			startActivity(new Intent("com.weltarix.pafcoapp.Khande_nashode"));
			break;
		case R.id.khande_shode:
			startActivity(new Intent("com.weltarix.pafcoapp.Khande_shode"));
			break;
		case R.id.kharej_az_sazman:
			startActivity(new Intent("com.weltarix.pafcoapp.Kharej_az_sazman"));
			break;
			
		case R.id.ersal_shode:
			startActivity(new Intent("com.weltarix.pafcoapp.Ersal_shode"));
			break;
			
		case R.id.setare_dar:
			startActivity(new Intent("com.weltarix.pafcoapp.Setare_dar"));
			break;
			
		case R.id.gardesh_kar:
			startActivity(new Intent("com.weltarix.pafcoapp.Gardesh_kar"));
			break;
		case R.id.ersal_payam_jadid:
			startActivity(new Intent("com.weltarix.pafcoapp.Send_new_msg"));
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated items appear as this screen's options menu.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.kartabl_menu, menu);
		return true;
	}
}
