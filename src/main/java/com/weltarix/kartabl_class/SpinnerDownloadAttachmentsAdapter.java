/*
 * Lists a letter's attachments as spinner rows, each with a button that downloads that attachment
 * into the public Downloads directory. A click first checks both external-storage permissions; if
 * either is missing it requests them instead of downloading. Otherwise it posts an indeterminate
 * progress notification and enqueues the attachment request. The callback writes the body to a
 * file named by the response's filename header, then replaces the progress notification with a
 * finished or error one under the same id 2. resolveInDirectory keeps every written path inside
 * the Downloads directory.
 */
package com.weltarix.kartabl_class;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.network.RequestManager;
import com.weltarix.network.cartable.AttachmentInfo;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.Cons;
import com.weltarix.utilities.Utilities;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * items holds the list handed to the superclass, so rows are read from the adapter's own data.
 */
public class SpinnerDownloadAttachmentsAdapter extends ArrayAdapter<AttachmentInfo> {
    private LayoutInflater inflater;
    private Activity context;
    private List<AttachmentInfo> items;

    public SpinnerDownloadAttachmentsAdapter(Activity context, int resource, List<AttachmentInfo> objects) {
        super(context, resource, objects);
        items = objects;
        inflater = context.getLayoutInflater();
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the same row, download button included, as the dropdown list.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Recycled rows are reused as they are, and since no holder is stored the child views are
        // looked up again on each call.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.attachment_row_item, parent, false);

        }
        final AttachmentInfo item = items.get(position);
        // A null entry leaves the row untouched, so a recycled row keeps its previous name and
        // click listener.
        if (item != null) {
            TextView txtRowAttName = (TextView) rowView.findViewById(R.id.row_att_name);
            ImageButton btnRowAttDownload = (ImageButton) rowView.findViewById(R.id.btnRowDelete);
            // The shared row layout's delete button is reskinned with a download icon and given
            // the download action.
            btnRowAttDownload.setBackground(context.getResources().getDrawable(R.drawable.ic_get_app_black_24dp));
            btnRowAttDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both write and read permission must be granted; if either is missing,
                    // control goes to the else branch, which asks for both.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Toast.makeText(context, "در حال دانلود فایل", Toast.LENGTH_SHORT).show();
                        final Notification.Builder mBuilderBefore = new Notification.Builder(context)
                                .setContentTitle("در حال دانلود فایل")
                                .setProgress(0, 0, true)
                                .setContentText("")
                                .setSmallIcon(R.drawable.newlogonotif);
                        Notification notification = mBuilderBefore.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        // Every later notification in this callback also uses id 2, so the
                        // finished or error one replaces this progress one instead of adding a
                        // second, and downloads started together share that one slot.
                        mNotifyManager.notify(2, notification);
                        // The request runs asynchronously; the builder result below is shared by
                        // the success and error paths, and each path sets only its own title on
                        // it.
                        RequestManager.getCartableRequestsInstance().getLetterAttach(item.AttachmentId).enqueue(new Callback<ResponseBody>() {
                            Notification.Builder result = new Notification.Builder(context)
                                    .setContentText("")
                                    .setSmallIcon(R.drawable.newlogonotif);

                            @Override
                            public void onResponse(Response<ResponseBody> response) {
                                try {
                                    // If the body is empty or the call was not successful, the
                                    // error notification replaces the progress one.
                                    if (response.body() != null && response.isSuccess()) {
                                        // The saved name comes from the response's filename
                                        // header, not from item.FileName; if that name would land
                                        // outside Downloads, resolveInDirectory throws
                                        // IOException, which ends in the error notification.
                                        String filename = response.raw().header("filename");
                                        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                        File desFile = resolveInDirectory(downloadsDir, filename);
                                        // When the name is already taken, one alternative from
                                        // Utilities.withUniqueSuffix is tried, and that new path
                                        // passes the same directory check before it is created.
                                        if (desFile.exists()) {
                                            // avoid overwriting an existing download
                                            filename = Utilities.withUniqueSuffix(filename);
                                            desFile = resolveInDirectory(downloadsDir, filename);
                                            desFile.createNewFile();
                                        } else {
                                            desFile.createNewFile();
                                        }

                                        // The whole body is read into memory by bytes() before it
                                        // is written. A failed read or write leaves no partial file.
                                        FileOutputStream out = new FileOutputStream(desFile);
                                        try {
                                            out.write(response.body().bytes());
                                            out.flush();
                                        } catch (IOException e) {
                                            desFile.delete();
                                            throw e;
                                        } finally {
                                            out.close();
                                        }

                                        result.setContentTitle("پایان دریافت");
                                        // For a file named report.final.pdf the type is looked up
                                        // for pdf, and for a name with no dot, such as README, it
                                        // is looked up for README itself.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        // The MIME type comes from the text after the last dot of
                                        // the final file name, or from the whole name if it has no
                                        // dot.
                                        intent.setDataAndType(Uri.fromFile(desFile), MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(filename.lastIndexOf('.') + 1)));
                                        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
                                        // Tapping the finished notification opens the saved file
                                        // with ACTION_VIEW.
                                        result.setContentIntent(pIntent);
                                        Notification notification = result.build();
                                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                        mNotifyManager.notify(2, notification);

                                    } else {
                                        notifyError();
                                    }

                                } catch (IOException e) {
                                    // Failures from the path check, file creation, reading the
                                    // body or writing all lead here and are reported like an
                                    // unsuccessful response.
                                    notifyError();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // A network failure reaches the error notification before any file
                                // has been created.
                                notifyError();
                            }

                            // Builds from the shared builder, so the notification carries the
                            // error title, empty content text and no content intent.
                            private void notifyError() {
                                result.setContentTitle("در حین دانلود فایل خطایی رخ داده است");
                                Notification notification = result.build();
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                mNotifyManager.notify(2, notification);
                            }
                        });

                    } else {
                        Toast.makeText(context, "لطفا ابتدا دسترسی های مورد نیاز را به نرم افزار بدهید", Toast.LENGTH_SHORT).show();
                        // The outcome of this request arrives in the activity under
                        // READ_AND_WRITE_EXTERNAL_STORAGE; this click downloads nothing, so the
                        // user must tap again after granting.
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Cons.PermissionRequestCodes.READ_AND_WRITE_EXTERNAL_STORAGE);
                    }
                }
            });
            // The row shows item.FileName, which can differ from the name the file is saved under.
            txtRowAttName.setText(item.FileName);
        }
        return rowView;
    }

    /**
     * Rejects any name whose canonical path does not start with the directory's canonical path
     * plus a separator. Under /sdcard/Download, ../x.pdf resolves to /sdcard/x.pdf and throws,
     * while a.pdf gives /sdcard/Download/a.pdf and passes. The trailing separator also rejects a
     * sibling such as /sdcard/Download2 and a name like a dot that resolves to the directory
     * itself. getCanonicalPath may itself throw IOException.
     */
    private static File resolveInDirectory(File directory, String name) throws IOException {
        File file = new File(directory, name);
        String directoryPath = directory.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(directoryPath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
}
