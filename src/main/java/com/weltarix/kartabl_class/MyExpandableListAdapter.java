package com.weltarix.kartabl_class;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weltarix.utilities.Cons;

/**
 * Adapter of the cartable lists. A group row shows Group.subject; its child rows show the
 * group's children from index 1 on, since index 0 holds the record id. Tapping a child row opens
 * Letter_gen with "pos" = that id and "type" = the list's letter view type. Drafts ("5") open
 * nothing, since Letter_gen has no branch for them.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	private final SparseArray<Group> groups;
	private final Activity activity;
	private final LayoutInflater inflater;
	private final String type;
	private final Typeface typeface;

	public MyExpandableListAdapter(Activity act, SparseArray<Group> groups, String type) {
		this.activity = act;
		this.groups = groups;
		this.type = type;
		inflater = act.getLayoutInflater();
		typeface = Typeface.createFromAsset(act.getAssets(), "fonts/BYekan.ttf");
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The first child is the record id, which is never shown.
		return Math.max(0, getGroup(groupPosition).children.size() - 1);
	}

	@Override
	public Group getGroup(int groupPosition) {
		return groups.valueAt(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).children.get(childPosition + 1);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(getGroup(groupPosition).subject);
		text.setTypeface(typeface);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(getChild(groupPosition, childPosition));
		text.setTypeface(typeface);

		if (!Cons.LetterViewTypes.DRAFT.equals(type)) {
			final String pos = getGroup(groupPosition).children.get(0);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("pos", pos);
					bundle.putString("type", type);
					Intent intent = new Intent(activity, Letter_gen.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
