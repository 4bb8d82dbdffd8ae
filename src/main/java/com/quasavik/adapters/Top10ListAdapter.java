/*
 * Fills a list of Normal articles with rows that show each title in the Georgia typeface and a
 * thumbnail image. getView reuses the recycled row or inflates the top-10 layout, then looks up a
 * thumbnail for the article. When one is found, a pre-draw listener waits until the image view has
 * its laid-out width, resizes the view to the thumbnail's aspect ratio and only then starts the
 * image load. The list is kept by reference, not copied.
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
import com.quasavik.utils.Font;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.ThumbnailsUtil;
import com.prilerex.zytzb.R;

import java.util.List;

public class Top10ListAdapter extends BaseAdapter {
	private Context context;
	private List<Normal> items;

	public Top10ListAdapter(Context context, List<Normal> items) {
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
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapterPhotoView(position, convertView);
	}

	private View adapterPhotoView(int position, View convertView) {
		if (convertView == null)
			convertView = View
					.inflate(context, R.layout.fragment_news_lv_item_top10, null);
		final TextView tvTitle = (TextView) convertView
				.findViewById(R.id.tvTitle);
		final ImageView ivImage = (ImageView) convertView
				.findViewById(R.id.ivImage);
		// Set on every bind, so new and recycled rows look the same.
		tvTitle.setTypeface(Font.georgia(context));
		// Any exception while binding, such as an index outside the list, is printed. The row is
		// still returned, possibly with only part of it updated.
		try {
			final Normal item = items.get(position);
			tvTitle.setText(item.title);
			final ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(
					3, item.articleId);
			// Without a thumbnail, the image load gets a null URI, which clears what a recycled
			// row still showed.
			if (thumbnail != null)
				ivImage.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							@SuppressWarnings("deprecation")
							@Override
							public boolean onPreDraw() {
								// Removing itself first makes the listener run once, on the first
								// draw after it is added.
								ivImage.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								// The width is made the view's own width and the height keeps the
								// thumbnail's ratio. For example, a 300 px view and a 600 x 400
								// thumbnail give scale 0.5 and a 300 x 200 view.
								float scale = (float) ivImage.getWidth()
										/ thumbnail.width;
								ViewGroup.LayoutParams ivParams = ivImage
										.getLayoutParams();
								ivParams.width = (int) (thumbnail.width * scale);
								ivParams.height = (int) (thumbnail.height * scale);
								ivImage.setLayoutParams(ivParams);
								ImageUtils.getInstance().displayImage(
										Urls.image(item.path, item.articleId,
												thumbnail.file), ivImage);
								// Returning true lets the current draw pass go ahead.
								return true;
							}
						});
			else
				ImageUtils.getInstance().displayImage(null, ivImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
