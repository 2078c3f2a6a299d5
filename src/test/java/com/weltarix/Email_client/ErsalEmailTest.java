/*
 * Checks that the email screen turns its four typed fields into an ACTION_SEND intent. No server
 * reset or sign-in comes before open, since only the intent that the send button starts is
 * examined, and Robolectric records that intent instead of launching a mail app.
 */
package com.weltarix.Email_client;

import static com.weltarix.TestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.weltarix.pafcoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErsalEmailTest {

    @Test
    public void sendHandsAMailIntentWithWhatWasTyped() {
        Ersal_email screen = open(Ersal_email.class);
        ((EditText) screen.findViewById(R.id.email)).setText("support@org1.example");
        ((EditText) screen.findViewById(R.id.subject)).setText("درخواست پشتیبانی");
        ((EditText) screen.findViewById(R.id.name)).setText("علی احمدی");
        ((EditText) screen.findViewById(R.id.emailtext)).setText("برنامه باز نمی‌شود.");
        screen.findViewById(R.id.send_mail).performClick();

        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL is read back as a String array holding just the typed address.
        assertArrayEquals(new String[]{"support@org1.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("درخواست پشتیبانی", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the message text, a newline, then the name, although the name was typed
        // before the message.
        assertEquals("برنامه باز نمی‌شود.\nعلی احمدی", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
