/*
 * Drives the compose screen Send_new_msg through whole user flows after freshServer() and signIn
 * as ahmadi. Helpers act as a user would: choosePreferences stores a position and end note, pick
 * types a user code and taps its single suggestion, and send taps send and waits for the screen to
 * finish. Further helpers, list, openFirst and received, open list screens or Letter_gen and wait
 * for their asynchronous loads. Later tests call signIn with other users to see what receivers
 * got, so steps within a test depend on the order they run in.
 */
package com.weltarix.kartabl_class;

import static com.weltarix.TestSupport.follow;
import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltarix.App;
import com.weltarix.Preferences.Send_msg_pref;
import com.weltarix.db.LetterPref;
import com.weltarix.network.cartable.AttachmentInfo;
import com.weltarix.network.cartable.LetterContact;
import com.weltarix.network.upload.FileInfo;
import com.weltarix.pafcoapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendNewMsgTest {

    /**
     * End note stored by choosePreferences; the tests expect it after SEPARATOR at the end of the
     * sent and previewed body.
     */
    private static final String NOTE = "با احترام، علی احمدی";
    /**
     * Line of dashes that is expected between the typed body and the end note in every body check.
     */
    private static final String SEPARATOR = "\n-------------------\n";

    @Before
    public void signInAsAhmadi() throws Exception {
        freshServer();
        signIn("ahmadi", "Ahmadi@1403");
    }

    /** Chooses the sender's position and the end note on Send_msg_pref, as a user would. */
    private static void choosePreferences() throws Exception {
        Send_msg_pref prefs = open(Send_msg_pref.class);
        ListPreference position = (ListPreference) prefs.findPreference("position");
        // The position entries load asynchronously, so the helper waits for exactly two before
        // choosing one.
        waitUntil("the sender's positions", () -> position.getEntries().length == 2);
        // The change listener is called first, as a user's choice would trigger it, and the value
        // is stored only if the listener accepts it.
        if (position.getOnPreferenceChangeListener().onPreferenceChange(position, "12"))
            position.setValue("12");
        EditTextPreference sign = (EditTextPreference) prefs.findPreference("sign");
        if (sign.getOnPreferenceChangeListener().onPreferenceChange(sign, NOTE))
            sign.setText(NOTE);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types into the receiver box and picks the one suggestion the server offers. */
    private static void pick(Activity compose, String user) throws Exception {
        AutoCompleteTextView search = (AutoCompleteTextView) compose.findViewById(R.id.send_receiver_search);
        search.setText(user);
        // Waits for a popup with exactly one suggestion whose UCode equals the typed user, so a
        // stale list from an earlier query is never tapped.
        waitUntil("the suggestion " + user, () -> search.isPopupShowing() && search.getAdapter().getCount() == 1
                && user.equals(((LetterContact) search.getAdapter().getItem(0)).UCode));
        // Calls the item listener directly with position 0, the single suggestion verified above.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static void send(Send_new_msg compose) throws Exception {
        compose.findViewById(R.id.send_letter).performClick();
        // The helper takes the compose screen finishing as the send having completed.
        waitUntil("the letter to be sent", compose::isFinishing);
    }

    /** Opens a list screen and waits for its first page, newest first. */
    private static ExpandableListView list(Class<? extends Activity> type) throws Exception {
        ExpandableListView view = (ExpandableListView) open(type).findViewById(R.id.listView2);
        // Waits for an adapter to be attached, which the helper takes as the first page being
        // ready.
        waitUntil("the list of " + type.getSimpleName(), () -> view.getExpandableListAdapter() != null);
        return view;
    }

    private static String firstSubject(ExpandableListView list) {
        // Group 0 is the newest letter, so its subject is that of the letter sent last.
        return ((Group) list.getExpandableListAdapter().getGroup(0)).subject;
    }

    /** Taps the first letter of the list and waits until Letter_gen shows it. */
    private static Letter_gen openFirst(ExpandableListView list) throws Exception {
        // Child 0 of group 0 is the first letter's row; clicking its view starts Letter_gen, which
        // follow picks up from the list's activity.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        return shown((Letter_gen) follow((Activity) list.getContext()));
    }

    private static Letter_gen shown(Letter_gen letter) throws Exception {
        // Letter_gen counts as loaded once the body has non-blank text and the receivers spinner
        // has an adapter.
        waitUntil("the letter", () -> text(letter, R.id.matn).trim().length() > 0
                && ((Spinner) letter.findViewById(R.id.receivers_letter_gen)).getAdapter() != null);
        return letter;
    }

    /** Letter_gen as a received-list row opens it (type "1"). */
    private static Letter_gen received(String receiptId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Letter_gen.class)
                .putExtra("pos", receiptId).putExtra("type", "1");
        return shown(open(Letter_gen.class, intent));
    }

    @Test
    public void newLetterReachesBothReceiversAndTheSentListWithTheEndNote() throws Exception {
        // Position and note are stored first; without a position the send is refused, as the
        // refusal test shows.
        choosePreferences();
        Send_new_msg compose = open(Send_new_msg.class);
        ((TextView) compose.findViewById(R.id.send_subject)).setText("هماهنگی جلسه بودجه");
        pick(compose, "karimi");
        pick(compose, "rezaei");
        // Each picked receiver raises the count in the label, so two picks give (2).
        assertEquals("گیرندگان: (2)", text(compose, R.id.send_rec_count));
        ((TextView) compose.findViewById(R.id.send_text)).setText("لطفاً در جلسه شرکت کنید.");
        send(compose);
        // Only the prefix is compared because the letter number after it is assigned by the
        // server.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("نامه با موفقیت ارسال شد - شماره نامه: "));

        ExpandableListView sent = list(Ersal_Shode.class);
        assertEquals("هماهنگی جلسه بودجه", firstSubject(sent));
        // Child 1 of the first group holds the receivers' names, joined in the order they were
        // picked.
        assertEquals("مریم کریمی، حسن رضایی", sent.getExpandableListAdapter().getChild(0, 1));

        // Signing in as a receiver switches the session, so the lists below are karimi's.
        signIn("karimi", "Karimi@1403");
        ExpandableListView unread = list(Khande_nashode.class);
        assertEquals("هماهنگی جلسه بودجه", firstSubject(unread));
        Letter_gen letter = openFirst(unread);
        assertEquals("فرستنده: علی احمدی", text(letter, R.id.sender));
        // The received body is the typed text, then SEPARATOR, then the end note, which shows that
        // the note was appended when sending.
        assertEquals("لطفاً در جلسه شرکت کنید." + SEPARATOR + NOTE, text(letter, R.id.matn).trim());

        signIn("rezaei", "Rezaei@1403");
        // The second receiver gets the same letter.
        assertEquals("هماهنگی جلسه بودجه", firstSubject(list(Khande_nashode.class)));
    }

    @Test
    public void replyIsAddressedToTheSenderUnderTheRepliedSubject() throws Exception {
        Letter_gen letter = received("9001");
        letter.findViewById(R.id.reply).performClick();
        Send_new_msg compose = (Send_new_msg) follow(letter);
        // Reply data is filled in asynchronously, so the test waits for a non-empty subject before
        // reading any field.
        waitUntil("the reply info", () -> text(compose, R.id.send_subject).length() > 0);
        // A reply prefixes the original subject with "پاسخ: ".
        assertEquals("پاسخ: درخواست تمدید قرارداد پشتیبانی", text(compose, R.id.send_subject));
        assertEquals("گیرندگان: (1)", text(compose, R.id.send_rec_count));
        Spinner receivers = (Spinner) compose.findViewById(R.id.send_receivers);
        // The sole receiver is the original sender, shown as code, dash and name.
        assertEquals("1002-مریم کریمی", receivers.getAdapter().getItem(0).toString());
        // No attachments are carried into a reply, although the forward test shows that the same
        // letter has one.
        assertEquals(0, ((Spinner) compose.findViewById(R.id.send_attachments)).getAdapter().getCount());
    }

    @Test
    public void forwardCarriesSubjectTextAndAttachmentToTheNewReceiver() throws Exception {
        choosePreferences();
        Letter_gen letter = received("9001");
        letter.findViewById(R.id.forward).performClick();
        Send_new_msg compose = (Send_new_msg) follow(letter);
        waitUntil("the forward info", () -> text(compose, R.id.send_subject).length() > 0);
        // Unlike a reply, a forward keeps the subject unchanged and copies the body.
        assertEquals("درخواست تمدید قرارداد پشتیبانی", text(compose, R.id.send_subject));
        assertEquals("با سلام، لطفاً تصویر پیوست را بررسی فرمایید.", text(compose, R.id.send_text).trim());
        Spinner attachments = (Spinner) compose.findViewById(R.id.send_attachments);
        assertEquals(1, attachments.getAdapter().getCount());
        // The forwarded file appears in the compose screen as a FileInfo.
        assertEquals("scan.26729.png", ((FileInfo) attachments.getAdapter().getItem(0)).attachmentFileName);
        pick(compose, "rezaei");
        send(compose);

        signIn("rezaei", "Rezaei@1403");
        ExpandableListView unread = list(Khande_nashode.class);
        assertEquals("درخواست تمدید قرارداد پشتیبانی", firstSubject(unread));
        // On the receiver's side the same file appears as an AttachmentInfo in Letter_gen's
        // spinner, which shows it travelled with the forward.
        Spinner received = (Spinner) openFirst(unread).findViewById(R.id.spinnerAttachment);
        assertNotNull("the forwarded letter has no attachment", received.getAdapter());
        assertEquals(1, received.getAdapter().getCount());
        assertEquals("scan.26729.png", ((AttachmentInfo) received.getAdapter().getItem(0)).FileName);
    }

    @Test
    public void previewShowsTheLetterInPishNamayesh() throws Exception {
        choosePreferences();
        Send_new_msg compose = open(Send_new_msg.class);
        ((TextView) compose.findViewById(R.id.send_subject)).setText("دستور جلسه");
        pick(compose, "karimi");
        ((TextView) compose.findViewById(R.id.send_text)).setText("بندهای جلسه");
        compose.findViewById(R.id.send_preview).performClick();
        // Preview starts Pish_namayesh while the compose screen stays open, as the isFinishing
        // check below confirms.
        Pish_namayesh preview = (Pish_namayesh) follow(compose);
        assertEquals("موضوع: دستور جلسه", text(preview, R.id.pish_namayesh_subject));
        // The receivers line joins the count with each receiver's code-name entry.
        assertEquals("گیرندگان: (1) 1002-مریم کریمی", text(preview, R.id.pish_namayesh_reciver));
        assertEquals("متن نامه: \nبندهای جلسه" + SEPARATOR + NOTE, text(preview, R.id.pish_namayesh_matn));
        // This is the position chosen as "12" in choosePreferences, shown by its name.
        assertEquals(" سمت: دبیر کمیته خرید", text(preview, R.id.pish_namayesh_posi));
        assertFalse(compose.isFinishing());
    }

    @Test
    public void sendingWithoutSubjectReceiverOrPositionIsRefused() throws Exception {
        Send_new_msg compose = open(Send_new_msg.class);
        // With nothing filled in, the subject check fires first; each later tap clears one more
        // check, which shows the order subject, receiver, position.
        compose.findViewById(R.id.send_letter).performClick();
        assertEquals("موضوع نامه را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((TextView) compose.findViewById(R.id.send_subject)).setText("بدون گیرنده");
        compose.findViewById(R.id.send_letter).performClick();
        assertEquals("گیرنده نامه را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        pick(compose, "karimi");
        compose.findViewById(R.id.send_letter).performClick();
        assertEquals("سمت را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        // The progress dialog goes up just before the request, so none means nothing was sent.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(compose.isFinishing());
    }

    @Test
    public void aReceiverIsAddedOnceAndCanBeRemoved() throws Exception {
        Send_new_msg compose = open(Send_new_msg.class);
        pick(compose, "karimi");
        // Picking the same user a second time is refused with a toast, and the count stays at one.
        pick(compose, "karimi");
        assertEquals("این گیرنده قبلا اضافه شده است", ShadowToast.getTextOfLatestToast());
        assertEquals("گیرندگان: (1)", text(compose, R.id.send_rec_count));
        Spinner receivers = (Spinner) compose.findViewById(R.id.send_receivers);
        // Builds the first row's view and clicks its delete button, as a tap on that row would.
        receivers.getAdapter().getView(0, null, receivers).findViewById(R.id.btnRowDelete).performClick();
        assertEquals("گیرندگان: (0)", text(compose, R.id.send_rec_count));
        assertEquals(0, receivers.getAdapter().getCount());
    }

    @Test
    public void clearingTheReceiverBoxKeepsTheSuggestions() throws Exception {
        Send_new_msg compose = open(Send_new_msg.class);
        AutoCompleteTextView search = (AutoCompleteTextView) compose.findViewById(R.id.send_receiver_search);
        search.setText("karimi");
        waitUntil("the suggestion", () -> search.isPopupShowing() && search.getAdapter().getCount() == 1);
        // A one-element array lets the anonymous observer set a flag that the waiting lambda can
        // read.
        boolean[] filtered = {false};
        search.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                filtered[0] = true;
            }
        });
        search.setText("");
        // The adapter's notification shows that filtering for the empty text has finished, so the
        // count below is its result and not the earlier state.
        waitUntil("the cleared box's filter", () -> filtered[0]);
        // Clearing the box is expected to keep the last suggestion instead of emptying the list.
        assertEquals(1, search.getAdapter().getCount());
        assertEquals("karimi", ((LetterContact) search.getAdapter().getItem(0)).UCode);
    }

    @Test
    public void aSendTheServerRefusesShowsItsReasonAndStaysOpen() throws Exception {
        // A position left stored by another user (karimi's 21) is not one of ahmadi's.
        App.getNewDaoSession().getLetterPrefDao().insert(
                new LetterPref(null, false, null, null, null, null, 21, "کارشناس مالی", null));
        Send_new_msg compose = open(Send_new_msg.class);
        ((TextView) compose.findViewById(R.id.send_subject)).setText("سمت نادرست");
        pick(compose, "rezaei");
        compose.findViewById(R.id.send_letter).performClick();
        // The refusal comes from the server asynchronously, so the test polls until its reason is
        // the latest toast.
        waitUntil("the server's reason", () -> "سمت انتخاب شده از سمت‌های فرستنده نیست".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(compose.isFinishing());
        // The send button is enabled again after the refusal, so the user can retry.
        assertTrue(compose.findViewById(R.id.send_letter).isEnabled());
    }
}
