/*
 * Checks that the profile screen of a signed-in user fills in the name, family and personnel-code
 * fields and shows a photo. The wait is only on the photo's drawable, and the three texts are
 * asserted right after it, so they must already be set by the time the photo appears. NATIVE
 * graphics mode makes getPixel read a bitmap that was really drawn.
 */
package com.weltarix.Personal_Profile;

import static com.weltarix.TestSupport.freshServer;
import static com.weltarix.TestSupport.open;
import static com.weltarix.TestSupport.signIn;
import static com.weltarix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltarix.pafcoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalProfTest {

    @Test
    public void showsTheSignedInPersonsNameCodeAndPhoto() throws Exception {
        freshServer();
        signIn("ahmadi", "Ahmadi@1403");
        final PersonalProf profile = open(PersonalProf.class);
        // The photo sits in the view with id imageButton; the final check casts its drawable to
        // BitmapDrawable and reads the top-left pixel.
        final ImageView photo = (ImageView) profile.findViewById(R.id.imageButton);
        waitUntil("the profile", new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
        assertEquals("علی", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());
        assertEquals("احمدی", ((TextView) profile.findViewById(R.id.txtFamily)).getText().toString());
        assertEquals("1001", ((TextView) profile.findViewById(R.id.txtPersonelCode)).getText().toString());
        // The stand-in draws each person's photo in the person's own colour.
        assertEquals(Color.parseColor("#2e7d32"), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
