/*
 * Checks for internet access off the main thread by resolving a fixed host name, then passes the
 * boolean to the listener on the UI thread from onPostExecute.
 */
package com.weltarix.network.general;

import android.os.AsyncTask;

import java.net.InetAddress;

public class CheckConnectionTask extends AsyncTask<Void,Void,Boolean> {

    private final TaskOperationsListener listener;

    public CheckConnectionTask(TaskOperationsListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // True whenever the lookup succeeds, since an InetAddress never equals a String; a
            // failed lookup throws and yields false.
            return !InetAddress.getByName("google.com").equals("");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean hasInternet) {
        listener.onFinished(hasInternet);
    }

    public interface TaskOperationsListener{
        void onFinished(boolean connected);
    }
}
