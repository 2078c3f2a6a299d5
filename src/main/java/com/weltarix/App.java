/*
 * Sets up process-wide state at startup. It opens the local database through the DAO helper and
 * keeps one master for the whole app, then passes the installed version code to the request layer.
 */
package com.weltarix;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weltarix.db.DaoMaster;
import com.weltarix.db.DaoSession;
import com.weltarix.network.RequestManager;

public class App extends Application {

    private static DaoMaster daoMaster;

    @Override
    public void onCreate() {
        super.onCreate();

        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(getApplicationContext(), "pafco-db", null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());


        // Stays 0 if the package lookup fails, so the request layer still gets a value.
        int code = 0;
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        RequestManager.setVersion(code);
    }

    /**
     * Works only after onCreate has set daoMaster; each call opens a new session on that master.
     */
    public static DaoSession getNewDaoSession() {
        return daoMaster.newSession();
    }

}
