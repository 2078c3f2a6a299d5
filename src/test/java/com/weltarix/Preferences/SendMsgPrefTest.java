/*
 * Tests the letter-preference screen, whose position, priority and security lists come from the
 * server and whose choices land in the LetterPref table. openLoaded waits for the two position
 * entries that mark the load as done. choose then plays the framework's part, and stored reads the
 * table back. The two error tests send the screen into a failing request and expect an alert whose
 * single neutral button closes the screen, with the loading dialog already dismissed.
 */
package com.weltarix.Preferences;

import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.idle;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.useUnknownToken;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.weltarix.App;
import com.weltarix.db.LetterPref;
import com.weltarix.network.RequestManager;
import com.weltarix.pafcoapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendMsgPrefTest {

    @Before
    public void signInAsAhmadi() throws Exception {
        freshServer();
        signIn("ahmadi", "Ahmadi@1403");
    }

    /** Opens the screen and waits for the server's lists. */
    private static Send_msg_pref openLoaded() throws Exception {
        Send_msg_pref prefs = open(Send_msg_pref.class);
        ListPreference position = (ListPreference) prefs.findPreference("position");
        waitUntil("the sender's positions", () -> position.getEntries().length == 2);
        return prefs;
    }

    /** A choice as the framework makes it: the change listener, then the stored value. */
    private static void choose(Send_msg_pref prefs, String key, Object value) {
        Preference p = prefs.findPreference(key);
        // The framework stores a value only when the change listener returns true, so the listener
        // must accept it before the value is set the way the framework would set it.
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
        // The value's type follows the preference: a String for the list and text preferences, a
        // Boolean for the check box; a mismatch throws ClassCastException.
        if (p instanceof ListPreference)
            ((ListPreference) p).setValue((String) value);
        else if (p instanceof EditTextPreference)
            ((EditTextPreference) p).setText((String) value);
        else
            ((CheckBoxPreference) p).setChecked((Boolean) value);
    }

    private static List<LetterPref> stored() {
        // loadAll reads every row; the tests take the first one and expect the screen to keep a
        // single row.
        return App.getNewDaoSession().getLetterPrefDao().loadAll();
    }

    @Test
    public void serverListsAreOfferedAndChoicesStoredInLetterPref() throws Exception {
        Send_msg_pref prefs = openLoaded();
        ListPreference position = (ListPreference) prefs.findPreference("position");
        assertArrayEquals(new CharSequence[]{"مدیر فناوری اطلاعات", "دبیر کمیته خرید"}, position.getEntries());
        // The entries are the labels shown and the entry values are the ids stored, with "11"
        // pairing with the first position.
        assertArrayEquals(new CharSequence[]{"11", "12"}, position.getEntryValues());
        assertArrayEquals(new CharSequence[]{"عادی", "فوری", "آنی"}, ((ListPreference) prefs.findPreference("priority")).getEntries());
        assertArrayEquals(new CharSequence[]{"عادی", "محرمانه", "سری"}, ((ListPreference) prefs.findPreference("security")).getEntries());
        // With no position stored yet, the server's first one is stored.
        assertEquals(Integer.valueOf(11), stored().get(0).getPosition_id());

        choose(prefs, "position", "12");
        choose(prefs, "priority", "3");
        choose(prefs, "security", "2");
        choose(prefs, "reminder", true);
        choose(prefs, "sign", "با احترام");
        // Each choice is written back as an id and its label: "12" gives position id 12 and the
        // second position's label, and "3" gives priority id 3 and the third priority's label.
        LetterPref pref = stored().get(0);
        assertEquals(Integer.valueOf(12), pref.getPosition_id());
        assertEquals("دبیر کمیته خرید", pref.getPosition_name());
        assertEquals(Integer.valueOf(3), pref.getPriority_id());
        assertEquals("آنی", pref.getPriority_name());
        assertEquals(Integer.valueOf(2), pref.getSecret_class_Id());
        assertEquals("محرمانه", pref.getSecret_class_name());
        assertEquals(Boolean.TRUE, pref.getHas_alarm());
        assertEquals("با احترام", pref.getEnd_note());
        assertEquals("آنی", prefs.findPreference("priority").getSummary());
        assertEquals("دبیر کمیته خرید", position.getSummary());
    }

    @Test
    public void reopeningShowsAndKeepsTheStoredChoices() throws Exception {
        Send_msg_pref first = openLoaded();
        choose(first, "position", "12");
        choose(first, "sign", "با احترام");

        Send_msg_pref again = open(Send_msg_pref.class);
        // Asserted before the lists load again, so these summaries come from the stored row, not
        // from the server.
        assertEquals("دبیر کمیته خرید", again.findPreference("position").getSummary());
        assertEquals("با احترام", again.findPreference("sign").getSummary());
        waitUntil("the sender's positions", () -> ((ListPreference) again.findPreference("position")).getEntries().length == 2);
        // There is still one row, with position 12: the default of the server's first position
        // applies only while none is stored.
        assertEquals(1, stored().size());
        assertEquals(Integer.valueOf(12), stored().get(0).getPosition_id());
        assertEquals("با احترام", stored().get(0).getEnd_note());
    }

    @Test
    public void unreachableServerOffersOnlyExit() throws Exception {
        // The stand-in's https side holds a certificate for the directory host alone, so this fails.
        RequestManager.setBaseUrl("https://oa.org1.example/");
        exitsOnTheError(open(Send_msg_pref.class));
    }

    @Test
    public void errorStatusOffersOnlyExit() throws Exception {
        useUnknownToken();
        exitsOnTheError(open(Send_msg_pref.class));
    }

    /** Waits for the error, with the loading dialog gone, and leaves by the only button. */
    private static void exitsOnTheError(Send_msg_pref prefs) throws Exception {
        // A one-element array lets the lambda hand back the dialog it finds, since a captured
        // local must be effectively final.
        AlertDialog[] shown = new AlertDialog[1];
        waitUntil("the error message", () -> {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly; only a showing
            // alert with the generic error text counts.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                        && prefs.getString(R.string.unhanldledError).equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
                    shown[0] = (AlertDialog) dialog;
            return shown[0] != null;
        });
        // The error path must also have dismissed every loading dialog that was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog)
                assertFalse(dialog.isShowing());
        shown[0].getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // idle lets the button's handler run before isFinishing is checked.
        idle();
        assertTrue(prefs.isFinishing());
    }
}
