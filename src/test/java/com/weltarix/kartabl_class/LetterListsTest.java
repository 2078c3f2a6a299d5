/*
 * Tests the cartable list screens after resetting StandInServer and signing in as ahmadi. Every
 * check reads the list through its ExpandableListView adapter, taking each group's Group.subject,
 * and polls because rows appear only after the requests return. Clicks on next_page, pre_page and
 * home_page update page_count at once, while the rows follow later. A submitted query switches to
 * search mode, where btnMoreResult replaces the paging controls, and clearing the query switches
 * back. The last test swaps in an unknown token and checks that each failed load ends in an error
 * toast, with the loading dialog closed and the pull refresh stopped.
 */
package com.weltarix.kartabl_class;

import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.idle;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.useUnknownToken;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.weltarix.network.RequestManager;
import com.weltarix.network.cartable.LetterReceiversModel;
import com.weltarix.network.cartable.SendLetterModel;
import com.weltarix.pafcoapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The cartable lists on letter_view_list: first page, paging, search and pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class LetterListsTest {

    @Before
    public void signInAsAhmadi() throws Exception {
        freshServer();
        signIn("ahmadi", "Ahmadi@1403");
    }

    /** The subjects of the list's group rows, as its adapter shows them. */
    private static List<String> rows(Activity list) {
        // A missing adapter gives an empty list, so polling a screen that has not loaded yet does
        // not throw.
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.listView2)).getExpandableListAdapter();
        List<String> subjects = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++)
            subjects.add(((Group) adapter.getGroup(i)).subject);
        return subjects;
    }

    /** Waits until the list shows count rows, the first being first (any first if null). */
    private static void waitRows(final Activity list, final int count, final String first) throws Exception {
        waitUntil(count + " rows starting " + first, new Callable<Boolean>() {
            public Boolean call() {
                List<String> rows = rows(list);
                // A count of 0 skips the first-row check, which also keeps rows.get(0) away from
                // an empty list; a null first accepts any first row.
                return rows.size() == count && (count == 0 || first == null || first.equals(rows.get(0)));
            }
        });
    }

    private static void click(Activity list, int id) {
        list.findViewById(id).performClick();
    }

    private static String pageCount(Activity list) {
        return ((TextView) list.findViewById(R.id.page_count)).getText().toString();
    }

    private static boolean shown(Activity list, int id) {
        return list.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Drags the list down far enough to ask for a refresh. */
    private static void pull(Activity list) {
        View pull = list.findViewById(R.id.pullToRefresh);
        // All three events share one downTime. The finger moves from y 20 to 120 to 220 at x 100,
        // a 200 px drag downward, and the events go straight to the pullToRefresh view.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 220, 0));
    }

    /** Waits for one more error toast than count. */
    private static void waitError(final Activity list, final int count) throws Exception {
        // Both conditions must hold: more toasts than count, and the latest toast showing the
        // unhandled-error text. With count 5, the wait ends at the sixth toast or a later one,
        // provided it is that error.
        waitUntil("error toast " + (count + 1), new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > count
                        && list.getString(R.string.unhanldledError).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Submits a query in the screen's search box and waits for the rows it finds, in search mode. */
    private static void search(final Activity list, String query, final String... subjects) throws Exception {
        ((SearchView) list.findViewById(R.id.txtSearchLetter)).setQuery(query, true);
        // The results must match the given subjects exactly and in order, and the more button must
        // be visible, before search mode counts as reached.
        waitUntil("the results of " + query, new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).equals(Arrays.asList(subjects)) && shown(list, R.id.btnMoreResult);
            }
        });
        assertEquals(false, shown(list, R.id.next_page) || shown(list, R.id.page_count));
    }

    /** Opens the screen, checks its one page of rows and the empty page after it, then a search that finds only this list's letters. */
    private static Activity firstPageAndSearch(Class<? extends Activity> screen, String[] page, String query,
            String... found) throws Exception {
        final Activity list = open(screen);
        // waitRows checks only the count and the first row; the next line checks the whole order.
        waitRows(list, page.length, page[0]);
        assertEquals(Arrays.asList(page), rows(list));
        assertEquals(false, shown(list, R.id.nullletter));
        // Its one page is followed by an empty second page; home goes back to the first.
        click(list, R.id.next_page);
        // page_count changes on the click itself, before any rows load, so it is checked without
        // waiting.
        assertEquals("2", pageCount(list));
        waitUntil("the empty second page", new Callable<Boolean>() {
            public Boolean call() {
                return shown(list, R.id.nullletter);
            }
        });
        click(list, R.id.home_page);
        assertEquals("1", pageCount(list));
        waitRows(list, page.length, page[0]);
        // A null query, as the drafts test passes, skips the search.
        if (query != null)
            search(list, query, found);
        return list;
    }

    @Test
    public void unreadListPagesSearchesAndShowsMore() throws Exception {
        Activity list = open(Khande_nashode.class);
        // There are 13 unread letters: page one shows 10 and page two the other 3.
        waitRows(list, 10, "درخواست تمدید قرارداد پشتیبانی");
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.listView2)).getExpandableListAdapter();
        // Child rows are read from the adapter directly, so no group needs to be expanded.
        assertEquals(Arrays.asList("1403/101", "مریم کریمی", "1403/03/20 09:10", "دارای پیوست"),
                Arrays.asList(adapter.getChild(0, 0), adapter.getChild(0, 1), adapter.getChild(0, 2), adapter.getChild(0, 3)));

        click(list, R.id.next_page);
        assertEquals("2", pageCount(list));
        waitRows(list, 3, "گزارش حسابرسی داخلی");
        assertEquals(Arrays.asList("گزارش حسابرسی داخلی", "ثبت نامه‌های وارده", "درخواست آموزش نرم‌افزار"), rows(list));
        click(list, R.id.home_page);
        assertEquals("1", pageCount(list));
        waitRows(list, 10, "درخواست تمدید قرارداد پشتیبانی");

        // Search mode 1 finds unread letters only: the read "صورتجلسه کمیته فناوری" stays out.
        search(list, "جلسه", "دعوت به جلسه هماهنگی");
        // All 13 numbers hold 1403: ten results, then "more" asks for ten more.
        ((SearchView) list.findViewById(R.id.txtSearchLetter)).setQuery("1403", true);
        waitRows(list, 10, "درخواست تمدید قرارداد پشتیبانی");
        // "More" fetches the next ten; only 3 remain, so the rows reach 13 and the first row stays
        // the same.
        click(list, R.id.btnMoreResult);
        waitRows(list, 13, "درخواست تمدید قرارداد پشتیبانی");
        // Clearing the query goes back to the paged list.
        ((SearchView) list.findViewById(R.id.txtSearchLetter)).setQuery("", false);
        // After clearing, any first row is accepted as long as there are 10 rows.
        waitRows(list, 10, null);
        assertEquals(true, shown(list, R.id.next_page) && !shown(list, R.id.btnMoreResult));
    }

    @Test
    public void pagingStopsAtPageOneAndAfterAnEmptyPage() throws Exception {
        Activity list = open(Khande_nashode.class);
        waitRows(list, 10, null);
        // On page 1, pre_page is refused: the count stays at 1 and the button text turns red.
        click(list, R.id.pre_page);
        assertEquals("1", pageCount(list));
        assertEquals(Color.RED, ((Button) list.findViewById(R.id.pre_page)).getCurrentTextColor());

        click(list, R.id.next_page);
        waitRows(list, 3, null);
        click(list, R.id.next_page);
        waitRows(list, 0, null);
        assertEquals(true, shown(list, R.id.nullletter));
        // Page three of 10, 3 and 0 rows is empty, so a further next click is refused: the count
        // stays at 3 and next_page turns red.
        click(list, R.id.next_page);
        assertEquals("3", pageCount(list));
        assertEquals(Color.RED, ((Button) list.findViewById(R.id.next_page)).getCurrentTextColor());
    }

    @Test
    public void readListShowsItsPageAndSearchesReadLettersOnly() throws Exception {
        firstPageAndSearch(Khande_shode.class, new String[]{"صورتجلسه کمیته فناوری", "تسویه حساب پروژه", "معرفی همکار جدید"},
                "رضایی", "صورتجلسه کمیته فناوری", "معرفی همکار جدید");
    }

    @Test
    public void starredListShowsItsPageAndSearchesStarredLettersOnly() throws Exception {
        firstPageAndSearch(Setare_dar.class, new String[]{"صورت‌حساب خرید تجهیزات شبکه", "صورتجلسه کمیته فناوری"},
                "کریمی", "صورت‌حساب خرید تجهیزات شبکه");
    }

    @Test
    public void workflowListShowsItsPageAndSearchesWorkflowLettersOnly() throws Exception {
        firstPageAndSearch(Gardesh_kar.class, new String[]{"تأیید مرخصی استحقاقی", "درخواست خرید لپ‌تاپ", "تسویه حساب پروژه"},
                "درخواست", "درخواست خرید لپ‌تاپ");
    }

    @Test
    public void outdoorListShowsItsPageAndSearches() throws Exception {
        firstPageAndSearch(Kharej_az_sazman.class, new String[]{"استعلام قیمت تجهیزات", "دعوت به نمایشگاه", "پاسخ استعلام بیمه"},
                "استعلام", "استعلام قیمت تجهیزات", "پاسخ استعلام بیمه");
    }

    @Test
    public void draftListShowsItsPageAndOpensNothing() throws Exception {
        // A null query means the drafts list is only paged, never searched.
        Activity list = firstPageAndSearch(Pish_nevis.class, new String[]{"پیش‌نویس دستورالعمل امنیت", "پیش‌نویس گزارش سالانه"}, null);
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.listView2);
        view.getExpandableListAdapter().getChildView(0, 0, false, null, view).performClick();
        // idle lets any start posted by the click run before the check that no screen was started.
        idle();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void sentListShowsReadStateSearchesAndReloadsOnPullDown() throws Exception {
        final Activity list = firstPageAndSearch(Ersal_Shode.class,
                new String[]{"ارسال مستندات زیرساخت", "درخواست گزارش مالی", "برنامه خرید فصل تابستان"},
                "رضایی", "درخواست گزارش مالی", "برنامه خرید فصل تابستان");

        // The letter is sent through the API, not through a screen, from position 11 to receiver
        // 1002, so the sent list has something new to load on the pull.
        SendLetterModel letter = new SendLetterModel();
        letter.Subject = "نامه تازه";
        letter.Contents = "متن";
        letter.FromPositionId = 11;
        letter.SendMode = "1";
        letter.Receivers = Collections.singletonList(new LetterReceiversModel(1002, 1, false));
        assertEquals(true, RequestManager.getCartableRequestsInstance().doSendLetter(letter).execute().isSuccess());

        pull(list);
        // The pull leaves search mode and shows the paged list: 3 + 1 = 4 rows, with the new
        // letter first, the earlier first row second and next_page shown.
        waitRows(list, 4, "نامه تازه");
        assertEquals("ارسال مستندات زیرساخت", rows(list).get(1));
        assertEquals(true, shown(list, R.id.next_page));
        // The last child row tells whether the receivers have read the letter.
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.listView2)).getExpandableListAdapter();
        assertEquals("نامه خوانده نشده است", adapter.getChild(0, 4));
        // The row for a letter that has been read also carries, after a dash, the time it was
        // read.
        assertEquals("نامه خوانده شده است - 1403/03/05 11:20", adapter.getChild(1, 4));
    }

    @Test
    public void outdoorListPagesAgainWhenTheSearchIsCleared() throws Exception {
        final Activity list = open(Kharej_az_sazman.class);
        waitRows(list, 3, null);
        search(list, "استعلام", "استعلام قیمت تجهیزات", "پاسخ استعلام بیمه");
        ((SearchView) list.findViewById(R.id.txtSearchLetter)).setQuery("", false);
        waitUntil("the paging buttons back", new Callable<Boolean>() {
            public Boolean call() {
                return shown(list, R.id.next_page) && shown(list, R.id.page_count) && !shown(list, R.id.btnMoreResult);
            }
        });
    }

    @Test
    public void anErrorStatusEndsTheLoadingDialogAndTheRefresh() throws Exception {
        // The server answers 401 to a token it does not know.
        useUnknownToken();
        // Each of these five screens opens with the unknown token, so its first load fails. The
        // outdoor and draft lists are not in the loop.
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(Ersal_Shode.class,
                Khande_nashode.class, Gardesh_kar.class, Khande_shode.class, Setare_dar.class)) {
            // The toast count is taken for each screen, because ShadowToast also counts toasts
            // from earlier rounds.
            int toasts = ShadowToast.shownToastCount();
            Activity list = open(screen);
            waitError(list, toasts);
            // The screen's name labels any failure, and the last dialog shown must be closed once
            // the failed load ends.
            assertEquals(screen.getSimpleName(), false, ShadowDialog.getLatestDialog().isShowing());
            // A second pull asks again only if the first one's spinner stopped.
            pull(list);
            // Each pull must raise the count past the previous one, first toasts+1 and then
            // toasts+2, so the second pull is answered only if the first refresh was ended by its
            // error.
            waitError(list, toasts + 1);
            pull(list);
            waitError(list, toasts + 2);
        }
    }
}
