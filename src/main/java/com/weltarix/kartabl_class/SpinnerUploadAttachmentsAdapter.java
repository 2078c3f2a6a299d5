/*
 * Shows file attachments as spinner rows, each with a delete button that removes the entry from
 * the shared list and refreshes the adapter. Two queries scan the same list:
 * getForwardAttachmentIds collects the ids of attachments that have an id and are not on the
 * phone, and isTemp reports whether any entry is on the phone.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.network.upload.FileInfo;
import com.weltarix.pafcoapp.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerUploadAttachmentsAdapter extends ArrayAdapter<FileInfo> {
    private LayoutInflater inflater;
    private Activity context;
    private List<FileInfo> items;
    private final Typeface typeface;

    public SpinnerUploadAttachmentsAdapter(Activity context, int resource, List<FileInfo> objects) {
        super(context, resource, objects);
        inflater = context.getLayoutInflater();
        this.context = context;
        items = objects;
        // Loaded from assets once per adapter and applied to every row's name.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan.ttf");
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getDropDownView(position, convertView, parent);
    }

    /**
     * An id of -1 is skipped, as is any file for which isInPhone is true. For items with ids 5, -1
     * and 7 where 7 is on the phone, the result is [5]; an empty list gives an empty result.
     */
    public List<Integer> getForwardAttachmentIds() {
        List<Integer> ids = new ArrayList<>();
        for (FileInfo itm : items) {
            if (itm.getAttachmentId() != -1 && !itm.isInPhone())
                ids.add(itm.getAttachmentId());
        }
        return ids;
    }

    /**
     * Stops at the first file on the phone; an empty list gives false.
     */
    public boolean isTemp() {
        boolean temp = false;
        for (FileInfo itm : items) {
            if (itm.isInPhone()) {
                temp = true;
                break;
            }
        }
        return temp;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // No holder is kept, so the child views are found again on each bind.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.contact_spinner_layout, parent, false);
        }
        final FileInfo item = items.get(position);
        if (item != null) {
            TextView txtRowAttName = (TextView) rowView.findViewById(R.id.row_att_name);
            ImageButton btnRowAttDelete = (ImageButton) rowView.findViewById(R.id.btnRowDelete);
            txtRowAttName.setText(item.attachmentFileName);
            txtRowAttName.setTypeface(typeface);
            txtRowAttName.setTextSize(15);
            btnRowAttDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the position captured at bind time, then notifyDataSetChanged
                    // rebinds the rows with their current positions.
                    items.remove(position);
                    Toast.makeText(context, "فایل پیوست شده حذف گردید", Toast.LENGTH_SHORT).show();
                    SpinnerUploadAttachmentsAdapter.this.notifyDataSetChanged();

                }
            });
        }
        return rowView;
    }
}
