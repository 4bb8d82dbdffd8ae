/*
 * Shows Normal items as photo rows: a Georgia title, an image scaled to the row's width, and a
 * badge with the item's picture count that appears only for items with more than one picture.
 * Images load after layout through a one-shot pre-draw listener, which reads the measured width,
 * sets the size to keep the thumbnail's aspect ratio and then starts the load. Each bind sets the
 * title, image and badge again, so recycled rows carry no image or badge over from an earlier
 * item.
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

public class PhotoListAdapter extends BaseAdapter {

	private Context context;
	private List<Normal> items;

	public PhotoListAdapter(Context context, List<Normal> items) {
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
			convertView = View.inflate(context, R.layout.fragment_news_lv_item_column_photo, null);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		final TextView tvCount = (TextView) convertView.findViewById(R.id.tvCount);
		final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);

		tvTitle.setTypeface(Font.getTypeface(context, "Georgia.ttf"));

		try {
			final Normal item = items.get(position);

			tvTitle.setText(item.title);

			final ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(3, item.articleId);
			// Without a thumbnail no image is loaded, the image a recycled row left is cleared and
			// the count badge is hidden.
			if (thumbnail != null) {
				// The count text is set even when the badge ends up hidden.
				tvCount.setText("" + item.pictures().size());

				// With 3 pictures the badge shows "3"; with a single picture the badge's parent is
				// hidden.
				if (item.pictures().size() > 1) {
					((View) tvCount.getParent()).setVisibility(View.VISIBLE);
				} else {
					((View) tvCount.getParent()).setVisibility(View.GONE);
				}

				ivImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removed before use so the resize and load run once per bind.
						ivImage.getViewTreeObserver().removeOnPreDrawListener(this);
						// The width becomes the view's own width and the height follows the ratio:
						// a 500x250 thumbnail in a 1000-pixel view gives scale 2.0 and params of
						// 1000x500.
						float scale = (float) ivImage.getWidth() / thumbnail.width;

						ViewGroup.LayoutParams ivParams = ivImage.getLayoutParams();
						ivParams.width = (int) (thumbnail.width * scale);
						ivParams.height = (int) (thumbnail.height * scale);
						ivImage.setLayoutParams(ivParams);
						ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, thumbnail.file), ivImage);
						return true;
					}
				});
			} else {
				ImageUtils.getInstance().displayImage(null, ivImage);
				((View) tvCount.getParent()).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Binding errors are printed and the row is still returned.
			e.printStackTrace();
		}

		return convertView;
	}

}
