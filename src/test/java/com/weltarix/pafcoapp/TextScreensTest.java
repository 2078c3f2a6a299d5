/*
 * Opens the FAQ and about screens and checks that each shows a text starting with its expected
 * opening words. assertShows collects every text under the window's decor view and, when none
 * matches, fails with a message listing all of them.
 */
package com.weltarix.pafcoapp;

import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.texts;

import android.app.Activity;

import com.weltarix.faq.FAQ_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {

    private static void assertShows(Class<? extends Activity> screen, String start) {
        // A prefix match keeps the check independent of the rest of each long text.
        List<String> shown = texts(open(screen).getWindow().getDecorView());
        for (String text : shown)
            if (text.startsWith(start))
                return;
        throw new AssertionError(screen.getSimpleName() + " shows no text starting " + start + ": " + shown);
    }

    @Test
    public void faqAndAboutPagesOpenWithTheirTexts() {
        assertShows(FAQ_main.class, "چگونه وارد برنامه شوم؟");
        assertShows(AboutApp.class, "از آنجایی که اطلاعات نقش اساسی");
        assertShows(AboutPafco.class, "این شرکت نرم‌افزارهای یکپارچه");
        assertShows(AboutPafco_fullpage.class, "درباره شرکت");
    }
}
