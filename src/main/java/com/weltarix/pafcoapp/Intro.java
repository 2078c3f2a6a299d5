/*
 * Acts as the launch screen. It first runs an asynchronous connectivity check, and without a
 * connection it offers only a dialog that ends the process. With a connection, it reads the first
 * stored user record and, on a separate thread, routes either to login or to the main screen. The
 * route depends on a login-access check, on both stored base URLs being present, and on token
 * validity. The activity finishes itself whenever it is paused, so it does not remain on the back
 * stack.
 */
package com.weltarix.pafcoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.weltarix.App;
import com.weltarix.db.UserInfo;
import com.weltarix.db.UserInfoDao;
import com.weltarix.network.RequestManager;
import com.weltarix.network.general.CheckConnectionTask;
import com.weltarix.utilities.Security;
import com.weltarix.utilities.UserInterfaceOperations;

import java.util.List;

public class Intro extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.intro);

        // The listener receives the check's result; nothing happens until execute() below starts
        // the task.
        CheckConnectionTask checkConnectionTask = new CheckConnectionTask(new CheckConnectionTask.TaskOperationsListener() {
            @Override
            public void onFinished(boolean connected) {
                if (connected) {
                    doOperations();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Intro.this);
                    dialog.setNegativeButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // System.exit ends the whole process, not just this activity.
                            System.exit(0);
                        }
                    });
                    dialog.setMessage("امکان اتصال به اینترنت فراهم نمی باشد ، لطفا تنظیمات خود را بررسی نمایید");
                    dialog.create().show();
                }
            }
        });
        checkConnectionTask.execute();
    }

    private void doOperations() {
        UserInfoDao userInfoDao = App.getNewDaoSession().getUserInfoDao();
        // limit(1) reads at most one row, so only the first stored user is considered; an empty
        // table yields null, which leads straight to login.
        List<UserInfo> list = userInfoDao.queryBuilder().limit(1).list();
        UserInfo oldUserInfo = list.size() > 0 ? list.get(0) : null;
        final UserInterfaceOperations operations = new UserInterfaceOperations(Intro.this);
        final AlertDialog.Builder error = new AlertDialog.Builder(this)
                .setNeutralButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // The exit button of this dialog ends the process; it is shown when the stored user fails
        // the login-access check.
        final AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
                .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });

        // Decides between login and main screen based on the stored user
        Runnable runnable= new Runnable() {
            @Override
            public void run() {

                if (oldUserInfo == null) {
                    operations.startLoginActivity(null);
                } else {
                    boolean checkLoginAccess = Security.checkLoginAccess(oldUserInfo);
                    if (!checkLoginAccess) {
                        operations.showMessage(errorDialog, getResources().getString(R.string.loginAttemptsExceededError));
                    } else {
                        // Both URLs must be non-null to reach the token check. For example, a base
                        // URL with a null publish URL still sets the base URL on RequestManager,
                        // then opens login.
                        if (oldUserInfo.getBase_url() != null) {
                            RequestManager.setBaseUrl(oldUserInfo.getBase_url());
                            if (oldUserInfo.getPublish_base_url() != null) {
                                RequestManager.setPublishBaseUrl(oldUserInfo.getPublish_base_url());

                                // The token check runs on the worker thread started below rather
                                // than on the main thread.
                                boolean tokenValid = RequestManager.isTokenValid();

                                if (tokenValid) {
                                    // The main screen is launched first, and the access-right
                                    // handler is initialised right after.
                                    startActivity(new Intent(Intro.this, MainActivity.class));
                                    RequestManager.initAccessRightHandler();
                                } else {
                                    operations.startLoginActivity(null);
                                }

                            } else {
                                operations.startLoginActivity(null);
                            }
                        } else {
                            operations.startLoginActivity(null);
                        }
                    }

                }

            }
        };
        Thread thread=new Thread(runnable);
        thread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once another activity covers this one, it is finished, so pressing back from that screen
        // does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
