/*
 * Shows letter receivers as spinner rows, each with a delete button. The button removes that
 * contact from the shared list, reports the new count to the OnDeleteClickListener and refreshes
 * the adapter. Rows are recycled through a ContactsViewHolder stored as each row's tag.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.network.cartable.LetterContact;
import com.weltarix.pafcoapp.R;

import java.util.List;

public class SpinnerReceiversAdapter extends ArrayAdapter<LetterContact> {
    private List<LetterContact> items;
    private LayoutInflater inflater;
    private Context context;
    private OnDeleteClickListener listener;
    /**
     * Loaded from assets once per adapter and applied to every row's text.
     */
    private final Typeface typeface;

    public SpinnerReceiversAdapter(Activity context, int resource, List<LetterContact> objects, OnDeleteClickListener listener) {
        super(context, resource, objects);
        items = objects;
        inflater = context.getLayoutInflater();
        this.context = context;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BYekan.ttf");

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the same row as the dropdown, delete button included.
        return getDropDownView(position, convertView, parent);

    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ContactsViewHolder holder;
        // Only a newly inflated row gets a holder, so a recycled row must already carry the tag
        // set here.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.contact_spinner_layout, parent, false);
            holder = new ContactsViewHolder();
            holder.txtRowAttName = (TextView) rowView.findViewById(R.id.row_att_name);
            holder.btnRowDelete = (ImageButton) rowView.findViewById(R.id.btnRowDelete);
            rowView.setTag(holder);
        } else {
            holder = (ContactsViewHolder) rowView.getTag();
        }
        final LetterContact item = items.get(position);
        if (item != null) {
            // The row text comes from LetterContact.toString().
            holder.txtRowAttName.setText(item.toString());
            holder.txtRowAttName.setTypeface(typeface);
            holder.txtRowAttName.setTextSize(15);
            holder.btnRowDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the index captured when the row was bound, and the listener receives
                    // the size after removal, so 3 contacts report 2. notifyDataSetChanged then
                    // rebinds the rows, giving each a listener with its current position.
                    items.remove(position);
                    listener.OnDelete(items.size());
                    Toast.makeText(context, "مخاطب حذف گردید", Toast.LENGTH_SHORT).show();
                    SpinnerReceiversAdapter.this.notifyDataSetChanged();

                }
            });
        }
        return rowView;
    }
    /**
     * Caches the two child views so that binding a recycled row skips findViewById.
     */
    static class ContactsViewHolder {
        public TextView txtRowAttName;
        public ImageButton btnRowDelete;
    }
}
