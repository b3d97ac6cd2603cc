/*
 * Backs an expandable list of points: each group row shows one ListItem's name, value and unit,
 * plus a hand icon when the point is manual. Each group has a single child, which is the point
 * editor supplied by the PointListActivity. setItems replaces the group array and rebuilds the
 * child map with one "edit" entry per item. Group views read the array by position, while child
 * views depend on the activity's edit permission and on whether the point has a reason field.
 * Positions double as ids.
 */
package com.zenvinor.myControl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandablePointsListAdapter extends BaseExpandableListAdapter {

	private HashMap<ExpandablePointsListAdapter.ListItem, List<String>> dataChild;
	private ExpandablePointsListAdapter.ListItem[] items;
	private final PointListActivity pLActivity;
	private final int MAX_CHARACTER_LENGTH = 25;
	private final int MAX_CHARACTER_SIZE = 30;

	/**
	 * The map passed in here is replaced wholesale on every setItems call that receives a
	 * different array instance.
	 */
	public ExpandablePointsListAdapter(PointListActivity activity, HashMap<ExpandablePointsListAdapter.ListItem, List<String>> dataChild) {
		this.dataChild = dataChild;
		// Starts empty rather than null, so getGroupCount returns 0 before setItems is called.
		this.items = new ListItem[] {};
		this.pLActivity = activity;
	}

    public void setItems(ListItem[] items) {
        // Array equals is reference identity. Passing the same array object after changing its
        // contents skips the rebuild, while any new array instance triggers it even when its
        // elements are equal.
        if ((this.items == null) || !this.items.equals(items)) {
            this.items = items;
            notifyDataSetChanged();
            dataChild = new HashMap<ExpandablePointsListAdapter.ListItem, List<String>>();
            // Each item maps to a one-element list, which matches getChildrenCount always
            // returning 1 and lets getChild(g, 0) return "edit".
            for (int i = 0; i < items.length; i++) {
                List<String> temp = new ArrayList<String>();

                temp.add("edit");
                dataChild.put(items[i], temp);
            }
        }
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataChild.get(items[groupPosition]).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
	        boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;

		// With edit rights, a recycled view is reused and only a freshly inflated editor goes
		// through initEditView. Without them, a plain row is inflated on each call and convertView
		// is ignored.
		if (pLActivity.canEditPoint()) {
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(parent.getContext());
				pLActivity.getResources()
				        .getDisplayMetrics();
				v = vi.inflate(R.layout.edit_point_dialog, null);

				pLActivity.initEditView(v);
			}
			LinearLayout reasonLayout = v.findViewById(R.id.edit_reason_layout);
			LinearLayout buttonLayout = v.findViewById(R.id.btn_layout);

			// Points with a reason field show the reason section and make the buttons invisible,
			// which still keeps their space. Otherwise the reason section is removed from the
			// layout and the buttons are shown.
			if (pLActivity.pointHasReasonField()) {
				reasonLayout.setVisibility(View.VISIBLE);
				buttonLayout.setVisibility(View.INVISIBLE);
			} else {
				reasonLayout.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.VISIBLE);
			}

			// Hands the current editor view back to the activity on every bind, including reused
			// views.
			pLActivity.setEditView(v);
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.list_point_row, parent, false);

		}

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Positions at or past the end give null instead of throwing.
		if (groupPosition < items.length) {
			return items[groupPosition];
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return items.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
	        View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.list_point_row, parent, false);

		}

		// A position beyond the current array returns the recycled row with its old contents.
		if ((v != null) && (groupPosition < items.length)) {

			ExpandablePointsListAdapter.ListItem item = items[groupPosition];

			TextView tName = v.findViewById(R.id.title);
			TextView tStatus = v.findViewById(R.id.status);
			TextView tUnit = v.findViewById(R.id.unit);
			ImageView handIcon = v.findViewById(R.id.handIcon);
			// Expanded rows invert the scheme: a translucent white background with button-face
			// text and the blue hand icon. Collapsed rows use the selector background and
			// translucent white text.
			if (isExpanded) {
				v.setBackgroundResource(R.color.HIGHTRANSWHITE);
				tName.setTextColor(v.getResources().getColor(R.color.BUTTONFACE));
				tStatus.setTextColor(v.getResources().getColor(R.color.BUTTONFACE));
				tUnit.setTextColor(v.getResources().getColor(R.color.BUTTONFACE));
				handIcon.setImageResource(R.drawable.ic_manual_blue);
			} else {
				v.setBackgroundResource(R.drawable.list_selector);
				tName.setTextColor(v.getResources().getColor(R.color.HIGHTRANSWHITE));
				tStatus.setTextColor(v.getResources().getColor(R.color.HIGHTRANSWHITE));
				tUnit.setTextColor(v.getResources().getColor(R.color.HIGHTRANSWHITE));
				handIcon.setImageResource(R.drawable.ic_manual);
			}

			tName.setText(item.name);
			tStatus.setText(item.value);
			tUnit.setText(item.unit);
			handIcon.setVisibility(item.bManual ? View.VISIBLE : View.GONE);
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Data holder for one group row; field takes part in equals but is not shown in the row.
	 */
	public static class ListItem {

        String name;
		String value;
		String unit;
		String field;
		boolean bManual;

		@Override
        public boolean equals(Object o) {
            boolean bSame = false;

            if (o == this) {
                bSame = true;
            } else if (o != null && o instanceof ListItem) {
                ListItem item = (ListItem) o;

                // All four strings of this item must be non-null, since equals is called on each
                // of them. A null field in the other item simply compares unequal.
                if (this.name.equals(item.name) && this.value.equals(item.value)
                    && this.unit.equals(item.unit) && this.field.equals(item.field)
                    && this.bManual == item.bManual) {
                    bSame = true;
                }
            }
            return bSame;
        }
	}

}
