/*
 * Shows a full-screen, read-only preview of a letter before it is sent. The subject, receivers and
 * body come from the starting intent's extras, and the "has_alarm" flag picks a red or blue
 * reminder label. Position, priority and confidentiality come from the first stored LetterPref
 * row. The "security" value in the default shared preferences can then replace or clear the
 * confidentiality line. If no LetterPref row is stored, a toast asks the user to choose a position
 * and those three labels keep their layout text.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.App;
import com.weltarix.db.LetterPref;
import com.weltarix.pafcoapp.R;

import java.util.List;

public class Pish_namayesh_notif extends Activity {
	
	
	 private TextView txtposit,txtpri,txtsec,subject,receiver,matn,txtreminder;
	 private String Ssubject,Sreceiver,Smatn ;
	
	  	@Override
	  	protected void onCreate(Bundle savedInstanceState) {
	  		super.onCreate(savedInstanceState);
	  		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	  				WindowManager.LayoutParams.FLAG_FULLSCREEN);setContentView(R.layout.pish_namayesh_notif);
	  		txtsec=(TextView)findViewById(R.id.pish_namayesh_sec);
			subject=(TextView)findViewById(R.id.pish_namayesh_subject);
			receiver=(TextView)findViewById(R.id.pish_namayesh_reciver);
			matn=(TextView)findViewById(R.id.pish_namayesh_matn);
			txtreminder=(TextView)findViewById(R.id.pish_namayesh_reminder);
			txtposit=(TextView)findViewById(R.id.pish_namayesh_posi);
			txtpri=(TextView)findViewById(R.id.pish_namayesh_pri);
			Typeface tf=Typeface.createFromAsset(getAssets(),"fonts/BYekan.ttf");
			
			txtposit.setTypeface(tf);
			txtsec.setTypeface(tf);
			txtpri.setTypeface(tf);
			
			txtsec=(TextView)findViewById(R.id.pish_namayesh_sec);
			subject=(TextView)findViewById(R.id.pish_namayesh_subject);
			receiver=(TextView)findViewById(R.id.pish_namayesh_reciver);
			matn=(TextView)findViewById(R.id.pish_namayesh_matn);
			
			txtreminder.setTypeface(tf);
			subject.setTypeface(tf);
			receiver.setTypeface(tf);
			matn.setTypeface(tf);
			
			 Intent intent = getIntent();
	           // The activity must be started with extras, because every value below is read from
	           // this bundle without a null check.
	           Bundle bundle = intent.getExtras();
	            this.Ssubject = bundle.getString("subject");
	            this.Sreceiver = bundle.getString("receiver");
	            this.Smatn = bundle.getString("letter");
	            
	            
	            this.subject.setText("موضوع: " + this.Ssubject);
	            this.receiver.setText("گیرندگان: " + this.Sreceiver);
	            // The platform line separator puts the letter body on its own line below the
	            // label.
	            this.matn.setText("متن نامه: "+ System.getProperty("line.separator") + this.Smatn);
			
	        SharedPreferences getPrefs = PreferenceManager
	        		.getDefaultSharedPreferences(getBaseContext());
	        // Only the first stored row is fetched; an empty list means no position has been
	        // chosen yet.
	        List<LetterPref> letterPref =App.getNewDaoSession().getLetterPrefDao().queryBuilder().limit(1).list();
	        boolean reminder = bundle.getBoolean("has_alarm");
	        if(reminder){
	        	txtreminder.setText("دارای یاد آوری");
	        	txtreminder.setTextColor(Color.RED);
	        }else {
	        	txtreminder.setText("بدون یادآوری");
	        	txtreminder.setTextColor(Color.BLUE);
	        }
	        // Falls back to "0" when the preference was never set, which matches neither case
	        // below, so the stored confidentiality name stays.
	        String sec=getPrefs.getString("security", "0");
	        

	        if(letterPref.isEmpty()){
	        	Toast.makeText(this, "سمت را انتخاب کنید", Toast.LENGTH_LONG).show();
	        	
	        }else{
	        	LetterPref lPref =letterPref.get(0);
				txtposit.setText(" سمت: "+ lPref.getPosition_name());
				txtpri.setText("اولویت: "+lPref.getPriority_name());
				txtsec.setText("محرمانگی: "+ lPref.getSecret_class_name());
				// "3" swaps the stored confidentiality name for a fixed label and an empty string
				// blanks the line; any other value keeps the name set just above.
				if (sec.equals("3")){
					txtsec.setText("محرمانگی: معمولی");	
				}else if(sec.equals("")){
					txtsec.setText("");
				}
	        	
	        }
	        
			
	       
	       
	   	
	}
	/**
	 * Asks the runtime for a garbage collection whenever the preview leaves the foreground.
	 */
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	

}
