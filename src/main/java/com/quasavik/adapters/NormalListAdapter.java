/*
 * Adapts a list of Normal news items to a ListView with two row layouts. The first row uses a
 * large photo layout when its thumbnails value passes ThumbnailsUtil.has3. Every other row uses a
 * layout with title, feature text, publish time, a special marker and a small image on the right.
 * getItemViewType picks the layout and getView routes to the matching bind method, so a recycled
 * convertView comes from the matching layout. The photo layout sizes its image after layout
 * through a one-shot pre-draw listener.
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
import com.quasavik.entries.Normal;
import com.quasavik.utils.DateUtils;
import com.quasavik.utils.Font;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.ThumbnailsUtil;
import com.prilerex.zytzb.R;

import java.util.ArrayList;
import java.util.List;

public class NormalListAdapter extends BaseAdapter {

	private Context context;
	private List<Normal> items;
	private List<Normal> Myitems;
	private List<Normal> Myitems_NoPosition;

	private void CollectionMyNormalList_NoPosition(List<Normal> items) {
		Myitems_NoPosition = new ArrayList<Normal>();
		for (int i = 0; i < items.size(); i++) {
			if (String.valueOf(items.get(i).position) == null) {
				Myitems_NoPosition.add(items.get(i));
			}
		}
	}

	private void CollectionMyNormalList_Position(List<Normal> items) {
		Myitems = new ArrayList<Normal>();
		for (int i = 0; i < items.size(); i++) {
			if (String.valueOf(items.get(i).position) != null) {
				Myitems.add(items.get(i));
			}
		}
	}

	public NormalListAdapter(Context context, List<Normal> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Row view-type constants. COUNT must equal the number of types and each type must lie in 0 to
	 * COUNT-1, because ListView sizes its recycle pools from getViewTypeCount.
	 */
	public static class Templete {
		public static final int PHOTO = 0;
		public static final int NORMAL = 1;

		public static final int COUNT = 2;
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
	public int getItemViewType(int position) {
		int _thumbnails = items.get(position).thumbnails;
		// Position 0 with has3 true gives PHOTO; position 0 with has3 false, or any later
		// position, gives NORMAL.
		return (position == 0 && ThumbnailsUtil.has3(_thumbnails)) ? Templete.PHOTO : Templete.NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return Templete.COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The default branch is never taken, since getItemViewType returns only PHOTO or NORMAL.
		switch (getItemViewType(position)) {
		case Templete.PHOTO:
			convertView = adapterPhotoView(position, convertView);
			break;
		case Templete.NORMAL:
			convertView = adapterRightImgView(position, convertView);
			break;
		default:
			break;
		}
		return convertView;
	}

	private View adapterRightImgView(int position, View convertView) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_news_lv_item_img_right, null);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView tvSource = (TextView) convertView.findViewById(R.id.tvSource);
		TextView tvFeature = (TextView) convertView.findViewById(R.id.tvFeature);
		TextView tvUpdateTime = (TextView) convertView.findViewById(R.id.tvUpdateTime);
		final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		View vIsSpecial = convertView.findViewById(R.id.vIsSpecial);

		tvTitle.setTypeface(Font.getTypeface(context, "Georgia.ttf"));

		try {
			Normal item = items.get(position);

			tvTitle.setText(item.title);
			// Marker, feature and image area are set visible or gone on every bind, because a
			// recycled row keeps the visibility from its previous item.
			vIsSpecial.setVisibility(item.specialId != null ? View.VISIBLE : View.GONE);
			// The publish time's text gains three zeros before parsing, e.g. 1500000000 becomes
			// "1500000000000".
			tvUpdateTime.setText(DateUtils.parse(item.publishTime + "000"));
			if (item.feature != null) {
				tvFeature.setText(item.feature);
				tvFeature.setVisibility(View.VISIBLE);
			} else {
				tvFeature.setVisibility(View.GONE);
			}
			tvSource.setVisibility(View.GONE);// 列表隐藏新闻来源

			ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(item.thumbnails, 2, item.articleId);
			if (thumbnail != null) {
				((View) ivImage.getParent()).setVisibility(View.VISIBLE);
				// The parent container is toggled rather than the image alone, so the whole image
				// area leaves the row when there is no thumbnail.
				ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, thumbnail.file), ivImage);
			} else {
				((View) ivImage.getParent()).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// A binding failure is printed and the row is returned as far as it got.
			e.printStackTrace();
		}

		return convertView;
	}

	private View adapterPhotoView(int position, View convertView) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_news_lv_item_column_top, null);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);

		tvTitle.setTypeface(Font.getTypeface(context, "Georgia.ttf"));

		try {
			final Normal item = items.get(position);

			tvTitle.setText(item.title);

			final ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(3, item.articleId);
			// The listener is added on each bind, fires before the next draw and then removes
			// itself. It scales the thumbnail to the measured width: 300x200 in a 600-pixel-wide
			// view gives scale 2.0 and params of 600x400.
			ivImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					ivImage.getViewTreeObserver().removeOnPreDrawListener(this);
					float scale = (float) ivImage.getWidth() / thumbnail.width;

					ViewGroup.LayoutParams ivParams = ivImage.getLayoutParams();
					ivParams.width = (int) (thumbnail.width * scale);
					ivParams.height = (int) (thumbnail.height * scale);
					ivImage.setLayoutParams(ivParams);
					ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, thumbnail.file), ivImage);
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
