/*
 * Backs an expandable menu list: groupKeys fixes the order of the groups, and columnMap, keyed by
 * each MapKey's name, supplies the Column children under each group. Group headers are collapsed
 * to zero height except for the group with one fixed name, which shows that name. Both IDs are
 * plain positions and hasStableIds is false.
 */
package com.quasavik.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quasavik.entries.Column;
import com.quasavik.entries.MapKey;
import com.prilerex.zytzb.R;

import java.util.List;
import java.util.Map;

public class ColumnsLvAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "ColumnsLvAdapter";
	private Context context;
	private List<MapKey> groupKeys;
	private Map<String, List<Column>> columnMap;

	public ColumnsLvAdapter(Context context, List<MapKey> groupKeys, Map<String, List<Column>> columnMap) {
		this.context = context;
		this.groupKeys = groupKeys;
		this.columnMap = columnMap;
	}

	@Override
	public int getGroupCount() {
		return groupKeys.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int ret = 0;
		try {
			MapKey key = groupKeys.get(groupPosition);
			// A key missing from columnMap or a bad position throws here, and the empty catch
			// turns that into zero children.
			ret = columnMap.get(key.name).size();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupKeys.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Expects the group's name to be present as a key in columnMap; there is no guard here as
		// there is in getChildrenCount.
		return columnMap.get(groupKeys.get(groupPosition).name).get(childPosition);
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
			convertView = View.inflate(context, R.layout.fragment_menu_lv_group, null);
		}
		convertView.setClickable(false);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

		// Height is set on both branches because a recycled header may come from the other kind of
		// group; only the named group gets its text and a height of 50 pixels.
		if (!groupKeys.get(groupPosition).name.equals("关于我们")) {
			tvTitle.setHeight(0);
		} else if (groupKeys.get(groupPosition).name.equals("关于我们")) {
			convertView.setVisibility(View.VISIBLE);
			tvTitle.setHeight(50);
			tvTitle.setText(groupKeys.get(groupPosition).name);
			// Only logs when the named group is last; nothing on screen changes.
			if (groupPosition == groupKeys.size() - 1) {
				Log.i(TAG, "last one");
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_menu_lv_child, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

		// Same lookup as getChild, so each Column's title becomes the row text.
		tvTitle.setText(columnMap.get(groupKeys.get(groupPosition).name).get(childPosition).title);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so child clicks reach the list's child-click handling.
		return true;
	}

}
