/*
 * Wraps one Activity to run common UI actions: showing and dismissing dialogs, and launching the
 * login screen with optional extras. It also offers static helpers that turn Base64 text into a
 * Bitmap and build a long Snackbar with recoloured text. The dialog methods post a Runnable
 * through runOnUiThread, so they may be called from background threads.
 */
package com.weltarix.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.weltarix.pafcoapp.R;

public class UserInterfaceOperations {

    private Activity activity;

    public UserInterfaceOperations(Activity activity) {
        this.activity = activity;
    }

    /**
     * The null check runs inside the posted Runnable, so a null builder makes this call do
     * nothing. Otherwise the message is set and the dialog shown on the UI thread.
     */
    public void showMessage(final AlertDialog.Builder dialog, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog != null) {
                    dialog.setMessage(msg).show();
                }
            }
        });
    }

    /**
     * The null check runs before posting, so nothing is queued for a null dialog.
     */
    public void dismissDialog(final DialogInterface dialogInterface){
        if(dialogInterface != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogInterface.dismiss();
                }
            });
        }
    }

    public void startLoginActivity(Bundle savedValues) {
        // Starts the login screen by action string rather than by class. When savedValues is
        // present, it is copied into the intent's extras.
        Intent loginIntent = new Intent("com.weltarix.pafcoapp.Login");
        if (savedValues != null) {
            loginIntent.putExtras(savedValues);
        }
        activity.startActivity(loginIntent);
    }

    public static Bitmap base64ToBitmap(String base64) {

        Bitmap image = null;
        // A decode failure, such as malformed Base64, is swallowed and null is returned.
        // decodeByteArray also returns null when the bytes are not an image.
        try {
            byte[] encodeByte = Base64.decode(base64, Base64.DEFAULT);
            image = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
        }

        return image;
    }

    public static Snackbar makeSnackBar(View parent, String text, int color) {
        Snackbar snack = Snackbar.make(parent, text, Snackbar.LENGTH_LONG);
        //change textColor in Snackbar
        View sbView = snack.getView();
        // Looks up the Snackbar's own message TextView by its support-library id so that only the
        // text colour changes. The color argument is an ARGB int, not a resource id.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        return snack;
    }
}
