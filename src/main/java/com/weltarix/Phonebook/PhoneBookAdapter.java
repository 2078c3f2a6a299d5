/*
 * Binds a list of PhoneBook entries to the rows of the phone book ListView and opens the contact
 * detail screen when a row is tapped. The list passed in is kept and changed in place:
 * MainActivity appends pages to it through getListPhoneBook, and addAndFlushData swaps its
 * contents. Edit and delete rights are read once, at construction, and handed to the detail
 * screen. The isInSearch flag is held here so MainActivity can decide whether paging and reloads
 * run.
 */
package com.weltarix.Phonebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltarix.network.RequestManager;
import com.weltarix.pafcoapp.R;
import com.weltarix.network.security.AccessRightHandler;

import java.util.List;

public class PhoneBookAdapter extends BaseAdapter {

    //---------components
    private List<PhoneBook> mListPhoneBook;
    private LayoutInflater inflater;
    private Context context;

    //------variables
    private boolean hasEditAccess,hasDeleteAccess, isInSearch;
    public PhoneBookAdapter(Context context, List<PhoneBook> list)
    {
        this.mListPhoneBook=list;
        inflater=LayoutInflater.from(context);
        this.context=context;
        //-----------access
        hasDeleteAccess=RequestManager.getAccessRightHandler().hasAccess(AccessRightHandler.OUT_PERSON_DELETE);
        hasEditAccess=RequestManager.getAccessRightHandler().hasAccess(AccessRightHandler.OUT_PERSON_EDIT);
    }

    /**
     * Returns the live list itself, so a caller's changes show only after notifyDataSetChanged.
     */
    public List<PhoneBook> getListPhoneBook() {
        return mListPhoneBook;
    }

    @Override
    public int getCount() {
        return mListPhoneBook.size();
    }

    @Override
    public Object getItem(int pos) {
        return mListPhoneBook.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids shift whenever rows are replaced.
        return pos;
    }

    @Override

    public View getView(int pos, View convertView, ViewGroup parent) {

        final PhoneBook entry;
        //entry
        entry=(PhoneBook)getItem(pos);

        // Recycled row views are reused. All three texts and the click listener are set again, so
        // nothing from a previous entry stays on the row.
        if(convertView==null)
        {
            convertView= inflater.inflate(R.layout.phonebook_row,null);
        }

        TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
        tvName.setText(entry.getFullName());

        TextView tvCorp = (TextView)convertView.findViewById(R.id.tvCorp);
        tvCorp.setText(entry.CorporationName);

        TextView tvPhone = (TextView)convertView.findViewById(R.id.tvPhone);
        tvPhone.setText(entry.getFullTel());

        //------go to details page
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // The detail screen receives the entry and both rights, keyed by the same
                // constants that were used for the access checks.
                bundle.putSerializable("entity",entry);
                bundle.putBoolean(AccessRightHandler.OUT_PERSON_EDIT,hasEditAccess);
                bundle.putBoolean(AccessRightHandler.OUT_PERSON_DELETE,hasDeleteAccess);

                Intent intent=new Intent(context,Full_page_contact.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public void addAndFlushData(List<PhoneBook> body, boolean isInSearch) {
        // Clears and refills the same list object instead of replacing it, so references obtained
        // from getListPhoneBook stay valid.
        mListPhoneBook.clear();
        mListPhoneBook.addAll(body);
        this.notifyDataSetChanged();
        this.isInSearch=isInSearch;
    }

    public boolean isInSearch() {
        return isInSearch;
    }

    public void setInSearch(boolean inSearch) {
        isInSearch = inSearch;
    }
}
