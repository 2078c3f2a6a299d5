/*
 * Tests Letter_gen after signing in as ahmadi against a freshly reset StandInServer. A letter is
 * reached in one of two ways: by tapping a child row on a list screen and letting follow open the
 * intent it starts, or directly with the "pos" and "type" extras the unread list sends. The checks
 * cover the header and receivers, the full-text page, the read mark that changes the unread list
 * on resume, the body's text size and inline image, and attachment download with and without
 * storage permission. The file counts checked in the public Downloads folder assume that folder
 * starts empty.
 */
package com.weltarix.kartabl_class;

import static com.weltarix.TestSupport.follow;
import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltarix.network.RequestManager;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.Cons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Letter_gen opened from the lists, its full-text page, and downloading an attachment. */
@RunWith(RobolectricTestRunner.class)
public class LetterGenTest {

    /**
     * Both storage permissions, in the order the download button asks for them; the refusal test
     * compares the request with this array in that order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void signInAsAhmadi() throws Exception {
        freshServer();
        signIn("ahmadi", "Ahmadi@1403");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the list's rows, taps the first child row of the group as a user does, and opens the letter. */
    private static Activity tapLetter(final Activity list, final int rows, final int group) throws Exception {
        // The wait requires the adapter to exist and to hold exactly rows groups, so a half-loaded
        // or earlier page is never tapped.
        final ExpandableListView view = (ExpandableListView) list.findViewById(R.id.listView2);
        waitUntil("the list", new Callable<Boolean>() {
            public Boolean call() {
                return view.getExpandableListAdapter() != null && view.getExpandableListAdapter().getGroupCount() == rows;
            }
        });
        view.expandGroup(group);
        // getChildView with a null convertView builds a new row view. Clicking it runs the handler
        // the adapter set on that row, and follow then expects the click to have started a screen.
        view.getExpandableListAdapter().getChildView(group, 0, false, null, view).performClick();
        return follow(list);
    }

    private static void waitForText(final Activity a, final int id, final String text) throws Exception {
        waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                // The displayed text is trimmed, so only surrounding whitespace is ignored; every
                // other difference still fails the match.
                return text(a, id).trim().equals(text);
            }
        });
    }

    /** Letter_gen as the unread list opens receipt 9001. */
    private static Activity letter9001() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Letter_gen.class);
        // Both extras are strings: receipt 9001 and type 1. Waiting for the subject makes sure the
        // letter's data has arrived before anything is checked.
        intent.putExtra("pos", "9001").putExtra("type", "1");
        Activity gen = open(Letter_gen.class, intent);
        waitForText(gen, R.id.subject, "موضوع: درخواست تمدید قرارداد پشتیبانی");
        return gen;
    }

    /** The attachment spinner's row for the first attachment, with its download button. */
    private static View attachmentRow(Activity gen) {
        Spinner spinner = (Spinner) gen.findViewById(R.id.spinnerAttachment);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Row 0 is built from the spinner's adapter rather than found on screen, so its buttons
        // carry the adapter's listeners without the spinner being opened.
        return spinner.getAdapter().getView(0, null, spinner);
    }

    private static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private static void waitForFiles(final int count) throws Exception {
        waitUntil(count + " files in Downloads", new Callable<Boolean>() {
            public Boolean call() {
                // list() returns null while the folder does not exist, which counts as not ready
                // yet.
                String[] names = downloads().list();
                return names != null && names.length == count;
            }
        });
    }

    @Test
    public void unreadLetterOpensWithItsDetailsIsMarkedReadAndShowsFullText() throws Exception {
        // The controller is kept so the list can be paused and resumed after the letter has been
        // read.
        ActivityController<Khande_nashode> controller = Robolectric.buildActivity(Khande_nashode.class).setup();
        final Activity list = controller.get();
        final Activity gen = tapLetter(list, 10, 0);
        waitForText(gen, R.id.subject, "موضوع: درخواست تمدید قرارداد پشتیبانی");
        waitForText(gen, R.id.matn, "با سلام، لطفاً تصویر پیوست را بررسی فرمایید.");
        assertEquals("فرستنده: مریم کریمی", text(gen, R.id.sender));
        assertEquals("تاریخ: 1403/03/20 09:10", text(gen, R.id.date));
        assertEquals("گیرندگان(1):", text(gen, R.id.txtReceivers));
        assertEquals("1001-علی احمدی", ((Spinner) gen.findViewById(R.id.receivers_letter_gen)).getItemAtPosition(0));
        assertEquals("scan.26729.png", ((TextView) attachmentRow(gen).findViewById(R.id.row_att_name)).getText().toString());
        // This letter shows its reply button, while the outdoor letter below hides it.
        assertEquals(View.VISIBLE, gen.findViewById(R.id.reply).getVisibility());

        gen.findViewById(R.id.btnShowFullLeter).performClick();
        Activity full = follow(gen);
        assertTrue(full instanceof Full_page_matne_name);
        assertEquals(text(gen, R.id.matn), text(full, R.id.textView11));

        // Back on the list, the reload on resume no longer holds the letter just read.
        waitUntil("the read mark", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the server's own record through RequestManager rather than the screen, so
                // the resume below happens only after the read mark is stored.
                return RequestManager.getCartableRequestsInstance().getLetterInfo(9001).execute().body().IsRead;
            }
        });
        controller.pause().resume();
        waitUntil("the list without 9001", new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListAdapter rows = ((ExpandableListView) list.findViewById(R.id.listView2)).getExpandableListAdapter();
                return rows.getGroupCount() == 10 && "گزارش عملکرد ماهانه دبیرخانه".equals(((Group) rows.getGroup(0)).subject);
            }
        });
        // The 13 unread letters drop to 12. Page one still shows 10 rows, but the old group 1 is
        // now group 0, and the subject that opened page two in LetterListsTest moves up to group
        // 9.
        assertEquals("گزارش حسابرسی داخلی", ((Group) ((ExpandableListView) list.findViewById(R.id.listView2))
                .getExpandableListAdapter().getGroup(9)).subject);
    }

    @Test
    public void bodyTextStartsAtTheSizeTheSeekBarShows() throws Exception {
        Activity gen = letter9001();
        // The SeekBar starts at 20, and the body must use that many sp. applyDimension multiplies
        // 20 by the display's scaledDensity, so at a scale of 1.5 the expected size is 30 px,
        // compared within 0.01.
        assertEquals(20, ((SeekBar) gen.findViewById(R.id.seekBar)).getProgress());
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, gen.getResources().getDisplayMetrics());
        assertEquals(size, ((TextView) gen.findViewById(R.id.matn)).getTextSize(), 0.01f);
    }

    @Test
    public void outdoorLetterOpensFromItsListWithoutReplyOrForward() throws Exception {
        Activity gen = tapLetter(open(Kharej_az_sazman.class), 3, 0);
        waitForText(gen, R.id.matn, "استعلام قیمت سرور و ذخیره‌ساز.");
        waitForText(gen, R.id.sender, "فرستندهشرکت داده‌پردازان نمونه");
        assertEquals("موضوعاستعلام قیمت تجهیزات", text(gen, R.id.subject));
        assertEquals("زمان ارسال1403/03/12", text(gen, R.id.date));
        // An outdoor letter hides both reply and forward.
        assertEquals(View.GONE, gen.findViewById(R.id.reply).getVisibility());
        assertEquals(View.GONE, gen.findViewById(R.id.forward).getVisibility());
    }

    @Test
    public void base64ImageInTheBodyIsShown() throws Exception {
        // Group 1 of the unread first page is the letter whose body carries an inline base64
        // image.
        final Activity gen = tapLetter(open(Khande_nashode.class), 10, 1);
        waitUntil("the body with its image", new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for the closing text means the body has been set in full before its
                // spans are read.
                return text(gen, R.id.matn).contains("پایان گزارش");
            }
        });
        Spanned body = (Spanned) ((TextView) gen.findViewById(R.id.matn)).getText();
        ImageSpan[] images = body.getSpans(0, body.length(), ImageSpan.class);
        // Exactly one ImageSpan is expected. The cast below fails if its drawable is not a
        // BitmapDrawable.
        assertEquals(1, images.length);
        // The letter's own 8x8 picture, not the placeholder of an image that could not be had.
        assertEquals(8, ((BitmapDrawable) images[0].getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void attachmentDownloadsIntoDownloadsAndAClashGetsANewName() throws Exception {
        // Permissions are granted before the click, so the button downloads at once instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity gen = letter9001();
        View row = attachmentRow(gen);
        row.findViewById(R.id.btnRowDelete).performClick();
        // The toast is read straight after the click, so it must appear before the file is
        // written.
        assertEquals("در حال دانلود فایل", ShadowToast.getTextOfLatestToast());
        waitForFiles(1);
        byte[] first = Files.readAllBytes(new File(downloads(), "scan.26729.png").toPath());
        // 0x89 'P' 'N' 'G' is the start of the PNG signature, so the saved file must begin with
        // image bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(first, 4));
        NotificationManager notifications = (NotificationManager) gen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 2 must carry this title once the file is saved.
        assertEquals("پایان دریافت", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TITLE));

        // A second click on the same row, while scan.26729.png exists, must keep the first file
        // and save a second one beside it.
        row.findViewById(R.id.btnRowDelete).performClick();
        waitForFiles(2);
        for (String name : downloads().list())
            if (!name.equals("scan.26729.png")) {
                // The second name inserts a dash and then 36 lowercase hex digits and dashes, the
                // length of a UUID's text form, before ".png". Its bytes must equal the first
                // file's bytes.
                assertTrue(name, name.matches("scan\\.26729-[0-9a-f-]{36}\\.png"));
                assertArrayEquals(first, Files.readAllBytes(new File(downloads(), name).toPath()));
            }
    }

    @Test
    public void downloadWithoutStorageAccessAsksForItAndSaysSoWhenRefused() throws Exception {
        Activity gen = letter9001();
        // Without a grant, the click only requests the permissions with request code 2 and saves
        // nothing; a missing folder counts as no files.
        attachmentRow(gen).findViewById(R.id.btnRowDelete).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(gen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        String[] saved = downloads().list();
        assertEquals(0, saved == null ? 0 : saved.length);

        // The denial is delivered the way the system would deliver it, with both results DENIED,
        // and it must end in a toast.
        gen.onRequestPermissionsResult(Cons.PermissionRequestCodes.READ_AND_WRITE_EXTERNAL_STORAGE, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("دسترسی داده نشد", ShadowToast.getTextOfLatestToast());
    }
}
