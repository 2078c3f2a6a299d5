package com.weltarix.pafcoapp;

import android.content.Context;

import java.util.List;

/**
 * Organization list of the login screen. Each row is the layout given (spinner_uni_name_row, a
 * TextView) showing PhoneCustomer.toString(), the name; ArrayAdapter's own filter narrows the list
 * by that name as the search box is typed in.
 */
public class UniNameListAdapter extends android.widget.ArrayAdapter<PhoneCustomer> {

    public UniNameListAdapter(Context context, int resource, List<PhoneCustomer> objects) {
        super(context, resource, objects);
    }
}
