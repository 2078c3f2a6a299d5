/*
 * Compares the installed version number with the server's and offers an update. The constructor
 * reads the installed version name and builds the request proxy; checkVersion sends it as an
 * integer and, when the server reports a higher one, shows a dialog whose OK button calls
 * downloadNewApk. That method needs storage permissions, writes the APK into the external cache
 * folder and opens the package installer, tracking progress in notification id 10. A failed
 * download leads to makeErrorAlert, which can fetch a download URL and open it in a browser
 * instead.
 */
package com.weltarix.network.version;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.weltarix.network.RequestManager;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.Cons;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.Callback;
import retrofit.Response;

public class VersionChecker {

    /**
     * Must be an Activity, since ActivityCompat.requestPermissions needs one; it also hosts the
     * dialogs and starts activities.
     */
    private Activity context;
    private String versionName;
    private VersionRequests versionRequests;

    public VersionChecker(Activity context) {
        this.context = context;
        versionRequests = RequestManager.generateCommand(VersionRequests.class, RequestManager.RequestMode.Normal);
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback when the package is not found; "00000" parses to 0 in checkVersion, so any
            // server version above 0 offers an update.
            versionName = "00000";
        }
    }

    public void checkVersion() {
        // The version name must be all digits: "12" becomes 12, while "1.2" makes parseInt throw
        // NumberFormatException before any request is sent.
        final int version = Integer.parseInt(versionName);
        versionRequests.checkVersion(version)
                .enqueue(new Callback<VersionInfo>() {
                    @Override
                    public void onResponse(Response<VersionInfo> response) {
                        if (response.isSuccess() && response.errorBody() == null) {
                            // Only a strictly higher server number prompts: with 12 installed, 13
                            // shows the dialog while 12 or 11 does nothing.
                            if (response.body().ApiCurrentVersion > version) {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.newVersionTitle)
                                        .setMessage(R.string.newVersionText)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                downloadNewApk();
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network failure is only printed; the user sees nothing.
                        System.out.println("VersionChecker.onFailure >>> ");
                    }
                });
    }

    public void downloadNewApk() {
        // Both storage permissions must already be granted; otherwise the else branch asks for
        // them and this call ends without downloading.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            final NotificationManager mNotifyManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Toast.makeText(context, "در حال دانلود فایل", Toast.LENGTH_SHORT).show();

            Notification beforeDownload = new Notification.Builder(context)
                    .setContentTitle("در حال دانلود فایل")
                    .setProgress(0, 0, true)
                    .setContentText("")
                    .setSmallIcon(R.drawable.newlogonotif).build();
            beforeDownload.flags |= Notification.FLAG_ONGOING_EVENT;
            beforeDownload.flags |= Notification.FLAG_AUTO_CANCEL;
            // Id 10 is reused by the success and failure notifications below, so each replaces
            // this ongoing one rather than adding another.
            mNotifyManager.notify(10, beforeDownload);
            // Shared by both callbacks; only the title set later tells success from failure.
            final Notification.Builder result= new Notification.Builder(context)
                    .setContentText("")
                    .setSmallIcon(R.drawable.newlogonotif);
            versionRequests.getApk().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Response<ResponseBody> response) {
                    try {
                        if (response.body() != null && response.isSuccess()){
                            // The target name comes from the server's "filename" response header.
                            String filename = response.raw().header("filename");

                            File appData = context.getExternalCacheDir();
                            File file = new File(appData, filename);
                            // Rejects names that resolve outside the cache folder, such as ones
                            // containing "..", by comparing canonical paths; the IOException lands
                            // in the catch below.
                            if (!isInsideFolder(appData, file))
                                throw new IOException("Invalid file name");
                            // createNewFile returns false when the file already exists; a toast is
                            // shown, but the code goes on and the stream below overwrites it.
                            if (!file.createNewFile())
                                Toast.makeText(context, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                // bytes() reads the whole APK into memory first; closing in
                                // finally releases the file even when the write throws.
                                fos.write(response.body().bytes());
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            result.setContentTitle("پایان دریافت");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The APK MIME type makes the system hand the file to the package
                            // installer.
                            intent.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            context.startActivity(intent);
                            Notification build = result.build();
                            build.flags|=Notification.FLAG_AUTO_CANCEL;
                            mNotifyManager.notify(10,build );
                        } else {
                            // A null body or failed status goes straight to the manual download
                            // dialog, leaving the ongoing notification as it is.
                            makeErrorAlert();
                        }
                    } catch (IOException e) {
                        result.setContentTitle("در حین دانلود فایل خطایی رخ داده است");
                        Notification build = result.build();
                        build.flags|=Notification.FLAG_AUTO_CANCEL;
                        mNotifyManager.notify(10,build );
                        makeErrorAlert();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    result.setContentTitle("در حین دانلود فایل خطایی رخ داده است");
                    Notification build = result.build();
                    build.flags|=Notification.FLAG_AUTO_CANCEL;
                    mNotifyManager.notify(10,build );
                    makeErrorAlert();
                }
            });
        } else {
            Toast.makeText(context, "لطفا ابتدا دسترسی های مورد نیاز را به نرم افزار بدهید", Toast.LENGTH_SHORT).show();
            // The request code lets the activity's permission result handler recognise this
            // request; the download is not resumed here.
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    Cons.PermissionRequestCodes.READ_AND_WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * Offers a manual download after a failed automatic one. Back presses and outside touches
     * cannot close the dialog; only its buttons can.
     */
    private void makeErrorAlert() {
        new AlertDialog.Builder(context).setMessage("در حین دانلود فایل خطایی رخ داده است ، برای دانلود دستی روی دکمه تایید کلیک کنید")
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        versionRequests.getAppDwonloadUrl().enqueue(new Callback<AppUrlResult>() {
                            @Override
                            public void onResponse(Response<AppUrlResult> response) {
                                if (response.isSuccess() && response.errorBody() == null) {
                                    try {
                                        String url = RequestManager.getBaseUrl() + response.body().Url;
                                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                                            url = "http://" + url;
                                        Uri uri = Uri.parse(url);
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                        context.startActivity(browserIntent);
                                    } catch (Exception ex) {
                                        makeToastError();
                                    }
                                } else {
                                    makeToastError();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                makeToastError();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Checks containment by canonical paths, with a null folder falling back to the current
     * directory. The added trailing separator stops "/data/cache2/x" matching folder
     * "/data/cache", and "/data/cache/../x" resolves to "/data/x", which fails.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = (folder != null ? folder : new File("")).getCanonicalPath();
        if (!folderPath.endsWith(File.separator))
            folderPath = folderPath + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Shows the generic unhandled error toast; used by the manual download callbacks.
     */
    public void makeToastError() {
        Toast.makeText(context, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
    }
}
