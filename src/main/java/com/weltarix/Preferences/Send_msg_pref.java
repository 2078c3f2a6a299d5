/*
 * Settings screen for letter-sending defaults: alarm, secret class, priority, position and end
 * note. It loads the first LetterPref row from the local database, creating one if the table is
 * empty, and fills the summaries from that row. It then asks the server for SendLetterInfo to fill
 * the choices of the three list preferences. The listeners registered in setListeners write each
 * change back to the same row through letterPrefDao, so the row has to exist before they fire. A
 * failed load offers only a button that closes the screen.
 */
package com.weltarix.Preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.weltarix.App;
import com.weltarix.db.LetterPref;
import com.weltarix.db.LetterPrefDao;
import com.weltarix.network.RequestManager;
import com.weltarix.network.cartable.SendLetterInfo;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.UserInterfaceOperations;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

@SuppressWarnings("deprecation")
public class Send_msg_pref extends PreferenceActivity {
	private CheckBoxPreference chkHasAlarm;
	private ListPreference secretClass;
	private ListPreference priority;
	private ListPreference position;
	private EditTextPreference endNote;

    /**
     * Store for the chosen defaults, shared by onCreate and every change listener.
     */
    private LetterPrefDao letterPrefDao;
    private LetterPref letterPref;

	private SendLetterInfo letterInfo;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		addPreferencesFromResource(R.xml.send_msg_pref);
		chkHasAlarm = (CheckBoxPreference) findPreference("reminder");
		secretClass = (ListPreference) findPreference("security");
		priority = (ListPreference) findPreference("priority");
		position = (ListPreference) findPreference("position");
		endNote = (EditTextPreference) findPreference("sign");

		// Outside touches do not close this dialog; it is dismissed when the server answers or
		// fails.
		dialog =new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.loading));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

        letterPrefDao=App.getNewDaoSession().getLetterPrefDao();
        // Only the first row is used. When there is none, a new row with the alarm off is
        // inserted, so later update calls have a row to write to.
        List<LetterPref> letterPrefList=letterPrefDao.queryBuilder().limit(1).list();
        if(letterPrefList.size()==0)
        {
            letterPref=new LetterPref();
            letterPref.setHas_alarm(false);
            letterPrefDao.insert(letterPref);
        }
        else
            letterPref=letterPrefList.get(0);

        // Registered before the request is sent, so changes made while it is pending already reach
        // letterPref.
        setListeners();

		RequestManager.getCartableRequestsInstance().getSendLetterInfo().enqueue(new Callback<SendLetterInfo>() {
			@Override
			public void onResponse(Response<SendLetterInfo> response) {
				// Only a success status with no error body is used. Anything else goes to
				// onFailure with a null throwable, which shows the same exit dialog.
				if(response.isSuccess() && response.errorBody()==null)
				{
					letterInfo=response.body();
                    //--positions
					CharSequence[] listIds=new CharSequence[letterInfo.Positions.size()];
					// Each list preference gets two parallel arrays: the display names as entries
					// and the ids, as strings, as entry values, with one item at the same index in
					// both.
					CharSequence[] list=new CharSequence[letterInfo.Positions.size()];
					for (int i=0;i<letterInfo.Positions.size();i++)
					{
						listIds[i]=String.valueOf(letterInfo.Positions.get(i).Id);
						list[i]=letterInfo.Positions.get(i).Name;
					}
					position.setEntries(list);
					position.setEntryValues(listIds);
                    // When no position is stored, or its name is blank, the first position becomes
                    // the default. For example, a first entry with Id 7 stores id 7 and its name.
                    // An empty position list leaves the row unchanged.
                    if((letterPref.getPosition_id()==null || letterPref.getPosition_name()==null || letterPref.getPosition_name().isEmpty()) && listIds.length>0)
                    {
                        letterPref.setPosition_id(Integer.parseInt(listIds[0].toString()));
                        letterPref.setPosition_name(list[0].toString());
                        letterPrefDao.update(letterPref);
                    }

                    //-----secret classes
                    listIds=new CharSequence[letterInfo.SecretClasses.size()];
                    list = new CharSequence[letterInfo.SecretClasses.size()];
                    for (int i=0;i<letterInfo.SecretClasses.size();i++)
                    {
                        listIds[i]=String.valueOf(letterInfo.SecretClasses.get(i).Id);
                        list[i]=letterInfo.SecretClasses.get(i).Name;
                    }
					secretClass.setEntries(list);
                    secretClass.setEntryValues(listIds);

                    //----prioirities
                    listIds=new CharSequence[letterInfo.LetterPriorities.size()];
                    list = new CharSequence[letterInfo.LetterPriorities.size()];
                    for (int i=0;i<letterInfo.LetterPriorities.size();i++)
                    {
                        listIds[i]=String.valueOf(letterInfo.LetterPriorities.get(i).Id);
                        list[i]=letterInfo.LetterPriorities.get(i).Name;
                    }
                    priority.setEntries(list);
                    priority.setEntryValues(listIds);

                    // The dialog closes only after all three lists are filled.
                    Send_msg_pref.this.dialog.dismiss();
				}
				else
					onFailure(null);
			}

			@Override
			public void onFailure(Throwable t) {
				// On failure, or an error status, the only button offered closes this screen.
				dialog.dismiss();
				AlertDialog.Builder errorDialog=new AlertDialog.Builder(Send_msg_pref.this);
                errorDialog.setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Send_msg_pref.this.finish();
                    }
                });
				new UserInterfaceOperations(Send_msg_pref.this).showMessage(errorDialog, getResources().getString(R.string.unhanldledError));
			}
		});

        // These summaries come from the stored row and are set at once, before the server lists
        // arrive.
        if(letterPref.getSecret_class_name()!=null && !letterPref.getSecret_class_name().isEmpty())
            secretClass.setSummary(letterPref.getSecret_class_name());

        if(letterPref.getPosition_name()!=null && !letterPref.getPosition_name().isEmpty())
            position.setSummary(letterPref.getPosition_name());

        if(letterPref.getPriority_name()!=null && !letterPref.getPriority_name().isEmpty())
            priority.setSummary(letterPref.getPriority_name());

        // The end note is stored under "sign", the same key the EditTextPreference uses. The
        // framework persists it there, and the change listener copies it into LetterPref.
        String matne_enteha=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("sign", "");
        if (!matne_enteha.isEmpty())
            endNote.setSummary(matne_enteha);

	}

    private void setListeners()
    {
        // CheckBoxPreference passes its new state as a Boolean.
        chkHasAlarm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                letterPref.setHas_alarm((Boolean)newValue);
                letterPrefDao.update(letterPref);
                return true;
            }
        });

        secretClass.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String Id=newValue.toString();
                ListPreference listPreference=(ListPreference) preference;
                // The new value is an id string. Its index among the entry values points to the
                // caption at the same index in the entries. For example, with values 3 and 5 and
                // entries A and B, choosing 5 gives index 1, so id 5 and name B are stored and B
                // becomes the summary.
                int index=listPreference.findIndexOfValue(Id);

                CharSequence caption=listPreference.getEntries()[index];
                letterPref.setSecret_class_Id(Integer.parseInt(Id));
                letterPref.setSecret_class_name(caption.toString());
                letterPrefDao.update(letterPref);
                secretClass.setSummary(caption);
                // Returning true lets the preference keep and save the new value.
                return true;
            }
        });

        // Works like the secret class listener but stores the priority id and name.
        priority.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String Id=newValue.toString();
                ListPreference listPreference=(ListPreference) preference;
                int index=listPreference.findIndexOfValue(Id);

                CharSequence caption=listPreference.getEntries()[index];
                letterPref.setPriority_id(Integer.parseInt(Id));
                letterPref.setPriority_name(caption.toString());
                letterPrefDao.update(letterPref);
                priority.setSummary(caption);
                return true;
            }
        });

        // The same id-to-caption mapping again, this time storing the position.
        position.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String Id=newValue.toString();
                ListPreference listPreference=(ListPreference) preference;
                int index=listPreference.findIndexOfValue(Id);

                CharSequence caption=listPreference.getEntries()[index];
                letterPref.setPosition_id(Integer.parseInt(Id));
                letterPref.setPosition_name(caption.toString());
                letterPrefDao.update(letterPref);
                position.setSummary(caption);
                return true;
            }
        });

        endNote.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the framework save the new text under "sign"; LetterPref
                // gets it too, since Pish_namayesh and the send screen read it from there.
                letterPref.setEnd_note(newValue.toString());
                letterPrefDao.update(letterPref);
                endNote.setSummary(newValue.toString());
                return true;
            }
        });
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
