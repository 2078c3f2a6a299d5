/*
 * Drives the phone book screens against a server that is reset, with a user signed in, before each
 * test. It covers the list with its pages of ten, search, the add and edit form, the detail page
 * with delete, and hiding those actions from a user without rights. startBook fills controller,
 * book and list, which every later helper reads, so it must run first. cutNetwork and
 * StandInServer.start() bracket spans where requests fail, to check that a lost page, a failed
 * first load or a failed corporation load leaves the screens usable.
 */
package com.weltarix.Phonebook;

import static com.weltarix.TestSupport.follow;
import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.idle;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.okhttp.ConnectionPool;
import com.weltarix.network.RequestManager;
import com.weltarix.pafcoapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    /**
     * Kept so that backToBook can pause and resume the very activity that the list belongs to.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity book;
    private ListView list;

    @Before
    public void signInAsAhmadi() throws Exception {
        freshServer();
        signIn("ahmadi", "Ahmadi@1403");
    }

    private void openBook() throws Exception {
        startBook();
        waitForRows(10, "الهام یزدانی");
    }

    private void startBook() {
        // setup() runs the lifecycle through resume and makes the window visible, so the views
        // exist for the lookups below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        book = controller.get();
        list = (ListView) book.findViewById(R.id.listPhone);
    }

    /** Sends the app's requests to a closed port until StandInServer.start() points them back. */
    private static void cutNetwork() throws Exception {
        // The sign-in's access-right request is let finish, so no kept-alive connection outlives the cut.
        waitUntil("the access rights", new Callable<Boolean>() {
            // accessRightModel is a private field read by reflection; it turns non-null once the
            // access-right answer is stored, so the wait ends after that request.
            public Boolean call() {
                return ReflectionHelpers.getField(RequestManager.getAccessRightHandler(), "accessRightModel") != null;
            }
        });
        // Port 0 picks a free port, and closing the socket at the end of the try leaves nothing
        // listening there, so a connection through that proxy port is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        // Pooled connections opened before the port change could still be reused; evicting them
        // makes the next request open a new connection.
        ConnectionPool.getDefault().evictAll();
    }

    /** Scrolls to the end, waits for the page asked for, and checks the list then. */
    private void scrollToEndFor(int count, String last) throws Exception {
        scrollToEnd();
        // The page request shows a dialog while it runs; once the latest dialog is closed the
        // request has ended, whether it failed or brought rows.
        waitUntil("the page asked for", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(count, list.getCount());
        assertEquals(last, name(count - 1));
    }

    /** Waits until the list holds count rows, the first named first, and shows them. */
    private void waitForRows(final int count, final String first) throws Exception {
        waitUntil(count + " rows from " + first, new Callable<Boolean>() {
            public Boolean call() {
                // The null check keeps getCount from being read before an adapter is set, and
                // getChildCount above zero means rows are laid out, which tapFirstRow and the row
                // lookups need.
                return list.getAdapter() != null && list.getCount() == count && list.getChildCount() > 0
                        && first.equals(name(0));
            }
        });
    }

    private String name(int row) {
        return ((PhoneBook) list.getItemAtPosition(row)).getFullName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row and lets the scroll come to rest. */
    private void scrollToEnd() {
        // setSelection jumps to the last row without reporting a scroll state. So after idle lets
        // the layout run, the list's private scroll listener is fetched by reflection and told
        // that the scroll came to rest, which is the call the tests rely on to ask for the next
        // page.
        list.setSelection(list.getCount() - 1);
        idle();
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Goes back to the list as from a screen it started: it resumes and reloads. */
    private void backToBook() {
        // Pausing and then resuming the same controller is what a return from another screen does
        // to this activity; the tests expect the list to reload from page 1 then.
        controller.pause().resume();
    }

    private Full_page_contact tapFirstRow() throws Exception {
        list.getChildAt(0).performClick();
        return (Full_page_contact) follow(book);
    }

    private void waitForToast(final int message) throws Exception {
        waitUntil("the toast " + book.getString(message), new Callable<Boolean>() {
            public Boolean call() {
                return book.getString(message).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The snackbar's text, after which the snackbar is left to run out. */
    private static String snackbar(ContactMainActivity form) {
        idle();
        String shown = text(form, R.id.snackbar_text);
        // Three seconds of looper time lets the snackbar run out, so the next one read is fresh
        // rather than the old text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shown;
    }

    private static void waitForCorporations(final Spinner corps, final int selected) throws Exception {
        waitUntil("the corporations", new Callable<Boolean>() {
            public Boolean call() {
                // Three corporations and the expected selection mean the list has loaded; idle
                // then lets the selection's callbacks run.
                return corps.getCount() == 3 && corps.getSelectedItemPosition() == selected;
            }
        });
        idle();
    }

    private static void type(ContactMainActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void listShowsTheFirstPageAndTheNextOnScrollingToTheEnd() throws Exception {
        openBook();
        assertEquals(View.VISIBLE, book.findViewById(R.id.fab_phonebook).getVisibility());
        assertEquals("031-32001012",
                ((TextView) list.getChildAt(0).findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("شرکت نوآوران صنعت",
                ((TextView) list.getChildAt(0).findViewById(R.id.tvCorp)).getText().toString());
        assertEquals("مهدی رحیمی", name(9));

        scrollToEnd();
        waitUntil("rows 11 and 12", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() >= 12;
            }
        });
        // Waiting for at least 12 and then asserting exactly 12 catches a page added twice.
        assertEquals(12, list.getCount());
        assertEquals("زهرا حسینی", name(10));
        assertEquals("رضا محمدی", name(11));
    }

    @Test
    public void searchFiltersThroughTheServerWithoutPagingAndClearingRestoresTheList() throws Exception {
        openBook();
        SearchView search = (SearchView) book.findViewById(R.id.searchViewphonebook);
        search.setQuery("مدیر", true);
        waitForRows(3, "امیر جعفری");
        assertEquals("نرگس موسوی", name(1));
        assertEquals("رضا محمدی", name(2));

        scrollToEnd();
        // A page request would show the loading dialog again; with a query set, scrolling to the
        // end asks for none.
        assertFalse("search results page on", ShadowDialog.getLatestDialog().isShowing());

        // The query is emptied without submitting; the change of text alone puts back page 1.
        search.setQuery("", false);
        waitForRows(10, "الهام یزدانی");
    }

    @Test
    public void addChecksTheFormThenSavesAndTheListShowsThePerson() throws Exception {
        openBook();
        book.findViewById(R.id.fab_phonebook).performClick();
        ContactMainActivity form = (ContactMainActivity) follow(book);
        Spinner corps = (Spinner) form.findViewById(R.id.spinnerCorp);
        waitForCorporations(corps, 0);

        form.findViewById(R.id.addcontact).performClick();
        String errors = snackbar(form);
        assertTrue(errors, errors.contains("نام وارد شود") && errors.contains("نام خانوادگی وارد شود")
                && errors.contains("تلفن یا موبایل وارد شود"));

        type(form, R.id.name, "پرویز");
        type(form, R.id.fname, "تهرانی");
        type(form, R.id.Mobile, "09121234567");
        corps.setSelection(1);
        idle();
        type(form, R.id.emailphonebook, "not-an-email");
        form.findViewById(R.id.addcontact).performClick();
        // With only the email wrong, the snackbar holds that one message, formed as a dash, the
        // message, a space and a newline.
        assertEquals("-ایمیل درست وارد شود \n", snackbar(form));

        // An empty email passes the check, so this time the save goes through.
        type(form, R.id.emailphonebook, "");
        form.findViewById(R.id.addcontact).performClick();
        waitForToast(R.string.submit_ok);
        assertEquals("", text(form, R.id.name));

        backToBook();
        waitForRows(10, "پرویز تهرانی");
        assertEquals("شرکت داده‌پردازان نمونه",
                ((TextView) list.getChildAt(0).findViewById(R.id.tvCorp)).getText().toString());
    }

    @Test
    public void pagingGoesOnAfterTheLastPageShown() throws Exception {
        openBook();
        // A page lost on the network is asked for again.
        cutNetwork();
        // With the network cut the page request fails and the list stays at 10 rows ending in the
        // same name; the next scroll, with the server back, must ask for that page again and reach
        // 12.
        scrollToEndFor(10, "مهدی رحیمی");
        StandInServer.start();
        scrollToEndFor(12, "رضا محمدی");
        // Back from another screen the list is page 1 again, and paging goes on from there.
        backToBook();
        waitForRows(10, "الهام یزدانی");
        scrollToEndFor(12, "رضا محمدی");
        // Clearing a query puts back page 1, and paging goes on from there.
        SearchView search = (SearchView) book.findViewById(R.id.searchViewphonebook);
        // setQuery with false sets the text without submitting; the test relies on the text change
        // alone to search and then, on clearing, to restore page 1.
        search.setQuery("مدیر", false);
        search.setQuery("", false);
        waitForRows(10, "الهام یزدانی");
        scrollToEndFor(12, "رضا محمدی");
    }

    @Test
    public void searchAndClearingWorkAfterTheFirstLoadFailed() throws Exception {
        // The network is cut before startBook, so the first page load itself fails and ends in the
        // generic error toast.
        cutNetwork();
        startBook();
        waitForToast(R.string.unhanldledError);
        StandInServer.start();
        SearchView search = (SearchView) book.findViewById(R.id.searchViewphonebook);
        search.setQuery("مدیر", false);
        search.setQuery("", false);
        search.setQuery("مدیر", true);
        waitForRows(3, "امیر جعفری");
    }

    @Test
    public void addBeforeTheCorporationsLoadAsksForOne() throws Exception {
        openBook();
        book.findViewById(R.id.fab_phonebook).performClick();
        // The cut comes after the click but before the form is followed, so the test counts on the
        // form's corporation request being one that fails.
        cutNetwork();
        ContactMainActivity form = (ContactMainActivity) follow(book);
        waitForToast(R.string.unhanldledError);
        StandInServer.start();
        type(form, R.id.name, "پرویز");
        type(form, R.id.fname, "تهرانی");
        type(form, R.id.Mobile, "09121234567");
        form.findViewById(R.id.addcontact).performClick();
        // Name, family and mobile are filled in, so the only message left is the one asking for a
        // corporation.
        assertEquals("-موسسه انتخاب شود \n", snackbar(form));
    }

    @Test
    public void editFromTheDetailPageChangesTheListedPerson() throws Exception {
        openBook();
        Full_page_contact page = tapFirstRow();
        assertEquals("الهام یزدانی", text(page, R.id.fpcFullName));
        assertEquals("031-32001012", text(page, R.id.fpcTel));
        assertEquals("09131000012", text(page, R.id.fpcMobile));
        assertEquals("کارشناس حقوقی", text(page, R.id.fpcJobTitle));

        page.findViewById(R.id.btnEditContact).performClick();
        ContactMainActivity form = (ContactMainActivity) follow(page);
        assertEquals("الهام", text(form, R.id.name));
        // The form's telephone field holds the number without the 031- that the list and the
        // detail page show.
        assertEquals("32001012", text(form, R.id.phonenumber));
        waitForCorporations((Spinner) form.findViewById(R.id.spinnerCorp), 2);

        // These are Persian digits; the list is expected to show 031-32009999, the same mapping as
        // Utilities.arabicToDecimal, where U+06F3 becomes 3 and U+06F0 becomes 0.
        type(form, R.id.phonenumber, "۳۲۰۰۹۹۹۹");
        form.findViewById(R.id.addcontact).performClick();
        waitForToast(R.string.submit_ok);

        backToBook();
        waitUntil("the new telephone in the list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0 && "031-32009999".equals(
                        ((TextView) list.getChildAt(0).findViewById(R.id.tvPhone)).getText().toString());
            }
        });
        assertEquals("الهام یزدانی", name(0));
    }

    @Test
    public void deleteAsksFirstThenRemovesThePerson() throws Exception {
        openBook();
        Full_page_contact page = tapFirstRow();
        page.findViewById(R.id.btnDeleteContact).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.deleteContactConfirm),
                shadowOf((AlertDialog) dialog).getMessage().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.submit_ok);
        assertTrue(page.isFinishing());

        backToBook();
        // The removed first row makes room on page 1: the list holds 10 again, and the former 11th
        // row is now the 10th.
        waitForRows(10, "کامران شریفی");
        assertEquals("زهرا حسینی", name(9));
    }

    @Test
    public void userWithoutTheRightsSeesNoAddEditOrDelete() throws Exception {
        // The server is reset again and a different user is signed in, replacing the user from the
        // @Before method.
        freshServer();
        signIn("karimi", "Karimi@1403");
        openBook();
        // Without the rights, the add button is gone from the list and edit and delete are gone
        // from the detail page, while the detail page itself still opens.
        assertEquals(View.GONE, book.findViewById(R.id.fab_phonebook).getVisibility());
        Full_page_contact page = tapFirstRow();
        assertEquals("الهام یزدانی", text(page, R.id.fpcFullName));
        assertEquals(View.GONE, page.findViewById(R.id.btnEditContact).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btnDeleteContact).getVisibility());
    }
}
