/*
 * Binds a list of Normal articles to video rows: a title in Georgia and an image sized to fit its
 * thumbnail. Each getView call reuses or inflates the video row layout and sets the title. It
 * looks up the article's thumbnail and defers the image load to a pre-draw listener, because the
 * view's width is only known after layout. Resizing and loading happen together inside that
 * listener.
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

public class VideoListAdapter extends BaseAdapter {
	private Context context;
	private List<Normal> items;

	public VideoListAdapter(Context context, List<Normal> items) {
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
		// Position doubles as the id, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapterVideoView(position, convertView);
	}

	private View adapterVideoView(int position, View convertView) {
		if (convertView == null)
			convertView = View.inflate(context,
					R.layout.fragment_news_lv_item_video, null);
		final TextView tvTitle = (TextView) convertView
				.findViewById(R.id.tvTitle);
		final ImageView ivImage = (ImageView) convertView
				.findViewById(R.id.ivImage);
		// Reapplied on each bind because convertView may come from any earlier row.
		tvTitle.setTypeface(Font.georgia(context));
		// A failure here, for example position beyond items.size(), is only printed. The caller
		// still gets the row view back.
		try {
			final Normal item = items.get(position);
			tvTitle.setText(item.title);
			final ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(
					3, item.articleId);
			// Without a thumbnail no listener is added: the image view keeps its current size and
			// the image a recycled row left is cleared.
			if (thumbnail != null)
				ivImage.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							// This listener is registered on a view that list recycling may reuse
							// for other rows.
							@SuppressWarnings("deprecation")
							@Override
							public boolean onPreDraw() {
								// Unregistering on the first call keeps later frames from resizing
								// or reloading again.
								ivImage.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								// scale = view width / thumbnail width. A 720 px wide view and a
								// 480 x 270 thumbnail give scale 1.5, so the view becomes 720 x
								// 405.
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
								// true means the pending frame is drawn rather than cancelled.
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
