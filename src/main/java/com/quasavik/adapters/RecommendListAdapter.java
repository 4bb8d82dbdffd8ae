package com.quasavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Picture;
import com.quasavik.entries.Recommend;
import com.quasavik.utils.DateUtils;
import com.quasavik.utils.Font;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.ThumbnailsUtil;
import com.prilerex.zytzb.R;

import java.util.List;

/**
 * Adapter for the recommend (home) list. The item's recommendTemplate picks the row: PHOTO a large
 * picture, IMG_ARRAY three pictures, every other template the title with an image on the right.
 */
public class RecommendListAdapter extends BaseAdapter {

	private Context context;
	private List<Recommend> items;

	public RecommendListAdapter(Context context, List<Recommend> items) {
		this.context = context;
		this.items = items;
	}

	/** Row kinds; the template values themselves are SavedListAdapter.RecommendTemplate's. */
	private static final int ROW_RIGHT_IMG = 0;
	private static final int ROW_PHOTO = 1;
	private static final int ROW_IMG_ARRAY = 2;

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
	 * The row kind rather than the template itself, so a template outside 0..4 still gets a valid
	 * view type.
	 */
	@Override
	public int getItemViewType(int position) {
		switch (items.get(position).recommendTemplate) {
		case SavedListAdapter.RecommendTemplate.PHOTO:
			return ROW_PHOTO;
		case SavedListAdapter.RecommendTemplate.IMG_ARRAY:
			return ROW_IMG_ARRAY;
		default:
			return ROW_RIGHT_IMG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Recommend item = items.get(position);
		Article a = item.article;
		switch (getItemViewType(position)) {
		case ROW_PHOTO:
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.fragment_news_lv_item_photo, null);
			}
			bindTexts(convertView, item, R.id.tvUpdateTime);
			Picture picture = a.firstPicture();
			if (picture != null) {
				showScaled((ImageView) convertView.findViewById(R.id.ivImage), picture.width, picture.height, Urls.image(a.path, a.articleId, picture.file));
			}
			break;
		case ROW_IMG_ARRAY:
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.fragment_news_lv_item_img_array, null);
			}
			bindTexts(convertView, item, R.id.updateTime);
			int[] ids = { R.id.ivImage0, R.id.ivImage1, R.id.ivImage2 };
			List<Picture> pictures = a.pictures();
			// Only three image views exist, so later pictures are not shown.
			for (int i = 0; i < pictures.size() && i < ids.length; i++) {
				Picture p = pictures.get(i);
				showScaled((ImageView) convertView.findViewById(ids[i]), p.width, p.height, Urls.image(a.path, a.articleId, p.file));
			}
			break;
		default:
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.fragment_news_lv_item_img_right, null);
			}
			bindTexts(convertView, item, R.id.tvUpdateTime);
			ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(a.thumbnails, 2, a.articleId);
			// Without a thumbnail the image's container is hidden, so the title takes the width.
			if (thumbnail != null) {
				((View) ivImage.getParent()).setVisibility(View.VISIBLE);
				ImageUtils.getInstance().displayImage(Urls.image(a.path, a.articleId, thumbnail.file), ivImage);
			} else {
				((View) ivImage.getParent()).setVisibility(View.GONE);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Title, special marker, date, feature and source. Each is set or hidden on every bind, because
	 * the row may be a recycled one.
	 */
	private void bindTexts(View row, Recommend item, int updateTimeId) {
		TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
		TextView tvFeature = (TextView) row.findViewById(R.id.tvFeature);
		TextView tvSource = (TextView) row.findViewById(R.id.tvSource);

		tvTitle.setTypeface(Font.georgia(context));
		tvTitle.setText(item.title);
		row.findViewById(R.id.vIsSpecial).setVisibility(item.specialId != null ? View.VISIBLE : View.GONE);
		// Appending "000" turns the Unix seconds into milliseconds as text.
		((TextView) row.findViewById(updateTimeId)).setText(DateUtils.parse(item.article.updateTime + "000"));
		tvFeature.setText(item.article.feature);
		tvFeature.setVisibility(item.article.feature != null ? View.VISIBLE : View.GONE);
		tvSource.setText(item.source);
		tvSource.setVisibility(item.source != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Once the view has its width, sizes it to the picture's ratio and loads the picture: a 720 px
	 * view and a 480x320 picture give 720x480.
	 */
	private void showScaled(final ImageView iv, final float width, final float height, final String url) {
		iv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removed first so it runs once per bind.
				iv.getViewTreeObserver().removeOnPreDrawListener(this);
				float scale = iv.getWidth() / width;
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				params.width = (int) (width * scale);
				params.height = (int) (height * scale);
				iv.setLayoutParams(params);
				ImageUtils.getInstance().displayImage(url, iv);
				return true;
			}
		});
	}
}
