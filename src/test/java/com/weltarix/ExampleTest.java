/*
 * Tests static Example calls that work in the background and report by printing. Before each test
 * the server is reset and a user is signed in. Only then is System.out swapped for a UTF-8 buffer,
 * so the sign-in's output stays out of it, and restore puts the console back afterwards.
 * waitForLine polls that buffer, so each check counts every line printed since the swap.
 */
package com.weltarix;

import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.idle;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.useUnknownToken;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    private final PrintStream console = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void signInAndListen() throws Exception {
        freshServer();
        signIn("ahmadi", "Ahmadi@1403");
        System.setOut(new PrintStream(printed, true, "UTF-8"));
    }

    @After
    public void restore() {
        System.setOut(console);
    }

    /** Waits for Example to print the line, as many times as asked. */
    private void waitForLine(final String line, final int times) throws Exception {
        waitUntil("the printed line " + line, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int n = 0;
                for (String l : printed.toString("UTF-8").split("\\r?\\n"))
                    if (l.equals(line))
                        n++;
                // With at least instead of exactly, waitForLine("true", 2) passes once both
                // downloads have printed true, whatever else was printed in between.
                return n >= times;
            }
        });
    }

    @Test
    public void unreadCountIsPrintedFromTheServersAnswer() throws Exception {
        Example.getUnreadLetterCount();
        waitForLine("13", 1);
    }

    @Test
    public void anErrorAnswerIsHandledWithoutACrash() throws Exception {
        useUnknownToken();
        Example.getUnreadLetterCount();
        // There is no assertion: the test passes if pumping the main looper every 20 ms for 1.5 s
        // throws nothing while the error answer is handled.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20))
            idle();
    }

    @Test
    public void imageLandsInDownloadsUnderTheServersNameAndAClashGetsANewOne() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Example.downloadImage();
        waitForLine("true", 1);
        File image = new File(downloads, "scan.26729.png");
        byte[] bytes = Files.readAllBytes(image.toPath());
        assertEquals("\u0089PNG", new String(Arrays.copyOf(bytes, 4), "ISO-8859-1"));

        Example.downloadImage();
        waitForLine("true", 2);
        String[] names = downloads.list();
        assertEquals(Arrays.toString(names), 2, names.length);
        for (String name : names)
            if (!name.equals(image.getName())) {
                // Only the last dot gets the suffix, so scan.26729.png becomes
                // scan.26729-<36-character uuid>.png, the form that Utilities.withUniqueSuffix
                // builds.
                assertTrue(name, name.matches("scan\\.26729-[0-9a-f-]{36}\\.png"));
                assertArrayEquals(bytes, Files.readAllBytes(new File(downloads, name).toPath()));
            }
    }
}
