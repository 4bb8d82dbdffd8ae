/*
 * Feeds a ListView with one row per Normal item, showing the title in a Georgia typeface and, when
 * ThumbnailsUtil returns a thumbnail for the article, an image scaled to the row's width. Rows are
 * recycled through convertView, so each bind sets the title and image again. Image loading waits
 * for layout: a one-shot pre-draw listener reads the measured width before fixing the size and
 * starting the load.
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

public class BilingualListAdapter extends BaseAdapter {

	private Context context;
	private List<Normal> items;

	public BilingualListAdapter(Context context, List<Normal> items) {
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
		return adapterPhotoView(position, convertView);
	}

	private View adapterPhotoView(int position, View convertView) {
		if (convertView == null) {
			// Inflated with no parent, so this row view is created once and then reused for later
			// positions through convertView.
			convertView = View.inflate(context, R.layout.fragment_news_lv_item_top10, null);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);

		tvTitle.setTypeface(Font.georgia(context));

		// Any failure while binding is printed, and the row is returned as far as it got instead
		// of breaking the list.
		try {
			final Normal item = items.get(position);

			tvTitle.setText(item.title);

			final ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(3, item.articleId);
			// With no thumbnail no listener is added, and the image a recycled row left is cleared.
			if (thumbnail != null) {
				ivImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removed first so this runs only once per bind; left in place, the resize
						// and image load would repeat on every draw pass.
						ivImage.getViewTreeObserver().removeOnPreDrawListener(this);
						// Scale maps the thumbnail onto the measured width, keeping the aspect
						// ratio: a 400x300 thumbnail in an 800-pixel-wide view gives scale 2.0 and
						// params of 800x600.
						float scale = (float) ivImage.getWidth() / thumbnail.width;

						ViewGroup.LayoutParams ivParams = ivImage.getLayoutParams();
						ivParams.width = (int) (thumbnail.width * scale);
						ivParams.height = (int) (thumbnail.height * scale);
						ivImage.setLayoutParams(ivParams);
						ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, thumbnail.file), ivImage);
						// Returning true lets the current draw pass go ahead.
						return true;
					}
				});
			} else {
				ImageUtils.getInstance().displayImage(null, ivImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
