/*
 * Binds Column entries to a single row layout with a title and a banner image whose box takes a
 * fixed 570 by 326 shape once the view has a width, and shows the ivJiaoBiao view on the first row
 * only.
 */
package com.quasavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavik.constants.Urls;
import com.quasavik.entries.Column;
import com.quasavik.utils.Font;
import com.quasavik.utils.ImageUtils;
import com.prilerex.zytzb.R;

import java.util.List;

public class SpecialListAdapter extends BaseAdapter{
	private Context context;
	private List<Column> items;
	
	public SpecialListAdapter(Context context, List<Column> items){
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

	/**
	 * Every row uses the same layout, so the default single view type is enough.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapterSpecialView(position, convertView);
	}
	private View adapterSpecialView(int position, View convertView){
		if(null == convertView){
			convertView = View.inflate(context, R.layout.fragment_news_lv_item_special, null);
		}
		final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		View ivJiaoBiao = convertView.findViewById(R.id.ivJiaoBiao);
		tvTitle.setTypeface(Font.georgia(context));
		final Column item = items.get(position);
		// Only position 0 shows ivJiaoBiao, and every other row hides it so that a reused first
		// row doesn't pass it on.
		ivJiaoBiao.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		tvTitle.setText(item.title);
		// The listener waits for layout and removes itself so it runs once; a 285 px wide view
		// gives scale 0.5 and a 285 by 163 box.
		ivImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ivImage.getViewTreeObserver().removeOnPreDrawListener(this);
				
				// scale the 570x326 special image to the view's width
				float scale = ivImage.getWidth()/570f;
				ViewGroup.LayoutParams ivParams = ivImage.getLayoutParams();
				ivParams.width = (int)(570f*scale);
				ivParams.height = (int)(326f*scale);
				ivImage.setLayoutParams(ivParams);
				// The image URL comes from the column id through Urls.specialImgHD.
				ImageUtils.getInstance().displayImage(Urls.specialImgHD(item.columnId), ivImage);
				return true;
			}
		});
		return convertView;
	}
}
