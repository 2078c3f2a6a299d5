/*
 * Drives the app from Intro to the login screen and records what that screen shows. freshServer
 * runs first, so the screen's requests meet a reset server. The activity that follow returns for
 * Intro is used as the login screen, and waitUntil polls until its spinner has items and its
 * captcha ImageView has a drawable. Printing and the PNG capture come only after that poll, and
 * the capture needs the class's NATIVE graphics mode for a real rendering.
 */
package com.weltarix;

import static com.weltarix.TestSupport.follow;
import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.texts;
import static com.weltarix.TestSupport.waitUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.weltarix.pafcoapp.Intro;
import com.weltarix.pafcoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: `mvn -B test -Dtest=AppStart`. Launches the app from Intro against the stand-in
 * server, runs it until Login shows the organizations and a captcha, prints the screen and saves
 * a screenshot to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        freshServer();
        final Activity login = follow(open(Intro.class));
        waitUntil("Login with the organizations and a captcha", new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) login.findViewById(R.id.spinnerUniName)).getCount() > 0
                        && ((ImageView) login.findViewById(R.id.imgCaptcha)).getDrawable() != null;
            }
        });
        View root = login.getWindow().getDecorView();
        System.out.println("Screen showing: " + login.getClass().getName());
        Spinner organizations = (Spinner) login.findViewById(R.id.spinnerUniName);
        // String concatenation calls each item's toString(), so for PhoneCustomer items the name
        // is printed, or an empty string when it is null.
        for (int i = 0; i < organizations.getCount(); i++)
            System.out.println("  organization: " + organizations.getItemAtPosition(i));
        for (String text : texts(root))
            System.out.println("  text: " + text);

        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/app-start.png");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
