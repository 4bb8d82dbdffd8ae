package com.quasavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavik.entries.App;
import com.quasavik.utils.ImageUtils;

import java.util.List;

/**
 * Adapter for the promoted apps: one row per App with its icon and title. It keeps the caller's
 * list, so the caller calls notifyDataSetChanged after adding to it.
 */
public class AppListAdapter extends BaseAdapter {

	private Context context;
	private List<App> items;

	public AppListAdapter(Context context, List<App> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.activity_list_item, null);
		}
		App item = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.title);
		ImageUtils.getInstance().displayImage(item.icon, (ImageView) convertView.findViewById(android.R.id.icon));
		return convertView;
	}
}
