/*
 * Checks two read-only screens by starting each with an Intent that carries a letter's fields,
 * then reading back the TextViews they fill. View_Nameh is expected to show the subject, sender
 * and date as given and to render the HTML body as plain text, so the tags disappear.
 * Pish_namayesh_notif is expected to put a label before each field. It takes position, priority
 * and secrecy from a LetterPref row, so that row is inserted before the screen is opened.
 */
package com.weltarix.kartabl_class;

import static com.weltarix.TestSupport.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.weltarix.App;
import com.weltarix.db.LetterPref;
import com.weltarix.pafcoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LetterViewScreensTest {

    /**
     * Returns a TextView's text as a String; a wrong id or a view of another type fails with a
     * cast or null-pointer exception rather than an assertion.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void viewNamehAndNotificationPreviewShowTheLetterTheyAreGiven() {
        Intent letter = new Intent(RuntimeEnvironment.getApplication(), View_Nameh.class)
                .putExtra("subject", "گزارش ماهانه").putExtra("sender", "حسن رضایی")
                .putExtra("date", "1403/03/19 14:00").putExtra("matn", "<p>متن <b>گزارش</b></p>");
        View_Nameh view = open(View_Nameh.class, letter);
        assertEquals("گزارش ماهانه", text(view, R.id.textView12));
        assertEquals("حسن رضایی", text(view, R.id.textView13));
        assertEquals("1403/03/19 14:00", text(view, R.id.textView14));
        // The rendered body is trimmed because rendering a paragraph tag can add line breaks; the
        // check is that the tags are gone and only the words remain.
        assertEquals("متن گزارش", text(view, R.id.matne_nameh_view_nameh).trim());

        App.getNewDaoSession().getLetterPrefDao().insert(
                new LetterPref(1L, true, 2, "محرمانه", 3, "آنی", 11, "مدیر فناوری اطلاعات", ""));
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), Pish_namayesh_notif.class)
                .putExtra("subject", "گزارش ماهانه").putExtra("receiver", "حسن رضایی")
                .putExtra("letter", "متن گزارش").putExtra("has_alarm", true);
        Pish_namayesh_notif notif = open(Pish_namayesh_notif.class, preview);
        assertEquals("موضوع: گزارش ماهانه", text(notif, R.id.pish_namayesh_subject));
        assertEquals("گیرندگان: حسن رضایی", text(notif, R.id.pish_namayesh_reciver));
        // The label and body are joined by the platform line separator, read from the system
        // property so the expected text matches on any host.
        assertEquals("متن نامه: " + System.getProperty("line.separator") + "متن گزارش", text(notif, R.id.pish_namayesh_matn));
        assertEquals("دارای یاد آوری", text(notif, R.id.pish_namayesh_reminder));
        // The leading space in the position label is part of the expected text, not a typo to
        // trim.
        assertEquals(" سمت: مدیر فناوری اطلاعات", text(notif, R.id.pish_namayesh_posi));
        assertEquals("اولویت: آنی", text(notif, R.id.pish_namayesh_pri));
        assertEquals("محرمانگی: محرمانه", text(notif, R.id.pish_namayesh_sec));
    }
}
