/*
 * Adapts a list of LetterContact to spinner rows and autocomplete suggestions. Each row shows full
 * name and personnel code joined by "-", and the code is stored as the label's tag so callers can
 * read it back. The filter ignores the typed text: any non-null constraint suggests every contact.
 * The constructor's list is also the ArrayAdapter's backing store, so clear() and addAll() change
 * it directly.
 */
package com.weltarix.kartabl_class;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.weltarix.network.cartable.LetterContact;
import com.weltarix.pafcoapp.R;

import java.util.ArrayList;
import java.util.List;

//override ArrayAdapter
public class LetterContactsAdapter extends ArrayAdapter<LetterContact> {

	private LayoutInflater layoutInflater;
	private List<LetterContact> contacts;

	@SuppressWarnings("unchecked")
	private Filter mFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			return resultValue.toString();
		}

		//suggests all contacts whenever a constraint is given
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// A null constraint leaves count at 0, so publishResults adds back its copy instead;
			// e.g. with 5 contacts, both "ab" and null end with 5 rows.
			if (constraint != null) {
				List<LetterContact> suggestions = new ArrayList<>();
				suggestions.addAll(contacts);
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
			}
			
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// clear() empties contacts itself, so the else branch adds back this copy.
			List<LetterContact> all = new ArrayList<>(contacts);
			clear();
			if (results != null && results.count > 0) {
				addAll((ArrayList<LetterContact>) results.values);
			}
			else
				addAll(all);			
			notifyDataSetChanged();
		}
	};

	public LetterContactsAdapter(Context context, int resource, List<LetterContact> contacts) {
		super(context,resource, contacts);
		// The same list object the superclass uses, so changes made through the adapter show up
		// here too.
		this.contacts = contacts;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//used for selected spin row
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder holder;
		// The ViewHolder travels in the row's tag, so recycled rows skip the findViewById lookup.
		if (row == null)
		{
			row = layoutInflater.inflate(R.layout.spinner_row, null);
			holder = new ViewHolder();
			holder.label = (TextView) row.findViewById(R.id.txtUniInfo);
			row.setTag(holder);
		}
		else {
			holder = (ViewHolder) row.getTag();
		}

		LetterContact rowObj = getItem(position);
		if (rowObj != null){
			// Null items are skipped, so the recycled row keeps its old text.
			holder.label.setText(rowObj.FullName + "-" + rowObj.PersonelCode);
			holder.label.setTag(rowObj.PersonelCode);
		}
		return row;
	}

	//used for dropdown spin row
	@Override
	public View getDropDownView(int position, View row, ViewGroup parent) {
		ViewHolder holder;
		
		// Check if an existing view is being reused, otherwise inflate the view
		if (row == null) {
			row = layoutInflater.inflate(R.layout.spinner_row, parent, false);
			holder = new ViewHolder();
			holder.label = (TextView) row.findViewById(R.id.txtUniInfo);
			row.setTag(holder);
		} else
			holder = (ViewHolder) row.getTag();

		// Reads the shared backing list directly; because it is the same list, this gives the same
		// item as getItem(position).
		LetterContact contact = contacts.get(position);
		if (contact != null) {

			holder.label.setText(contact.FullName + "-" + contact.PersonelCode);
			holder.label.setTag(contact.PersonelCode);
		}

        return row;
	}
	
	//search result and sujestions in autocomplate box
	@Override
	public Filter getFilter() {
		return mFilter;
	}

	//----holder class for listViews
	static class ViewHolder {
		TextView label;
	}
}
