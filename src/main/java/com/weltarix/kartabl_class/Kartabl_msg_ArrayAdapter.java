/*
 * An ArrayAdapter of strings that only passes the context and item layout resource to its
 * superclass.
 */
package com.weltarix.kartabl_class;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

public class Kartabl_msg_ArrayAdapter extends ArrayAdapter<String> implements
		Filterable {
	public Kartabl_msg_ArrayAdapter(Context context, int resource) {
		super(context, resource);
	}
}
