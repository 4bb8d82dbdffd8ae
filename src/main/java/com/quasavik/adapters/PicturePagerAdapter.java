/*
 * Supplies a ViewPager with one page per Picture, each page a layout holding an image and a
 * progress view. The image URL comes from each Picture's own articlePath, articleId and file, so
 * the path and articleId kept by the four-argument constructor play no part in it. instantiateItem
 * adds each page to the container and returns the layout as its key. isViewFromObject compares
 * that key by identity, and destroyItem removes it.
 */
package com.quasavik.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.quasavik.constants.Urls;
import com.quasavik.entries.Picture;
import com.quasavik.utils.ImageUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prilerex.zytzb.R;

import java.util.List;

public class PicturePagerAdapter extends PagerAdapter {

	private Context context;
	private List<Picture> items;

	@Deprecated
	private String path;
	@Deprecated
	private String articleId;

	public PicturePagerAdapter(Context context, List<Picture> photoEntries, String path, String articleId) {
		this.context = context;
		this.items = photoEntries;
		this.path = path;
		this.articleId = articleId;
	}

	/**
	 * This form leaves the deprecated path and articleId fields null.
	 */
	public PicturePagerAdapter(Context context, List<Picture> photoEntries) {
		this.context = context;
		this.items = photoEntries;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Picture picture = items.get(position);
		final String imageUrl = Urls.image(picture.articlePath, picture.articleId, picture.file);

		ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.activity_news_detail_photo_vp_item, null);
		final ImageView ivImage = (ImageView) layout.findViewById(R.id.ivImage);
		final View progress = layout.findViewById(R.id.progress);

		// Loading waits until the image has a measured width, and the listener removes itself so
		// it runs only once per page.
		ivImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ivImage.getViewTreeObserver().removeOnPreDrawListener(this);
				// Scale fits the picture to the view width: 800x600 in a 400-pixel view gives
				// scale 0.5 and params of 400x300.
				float scale = (float) ivImage.getWidth() / picture.width;

				ViewGroup.LayoutParams ivParams = ivImage.getLayoutParams();
				ivParams.width = (int) (picture.width * scale);
				ivParams.height = (int) (picture.height * scale);

				ImageUtils.getInstance().displayImage(imageUrl, ivImage, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The progress view is hidden only on success; on failure or cancel it
						// stays shown.
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				return true;
			}
		});

		// Added with MATCH_PARENT in both directions so the page fills the pager.
		container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the layout returned by instantiateItem, so it can be cast to a View and
		// removed directly.
		container.removeView((View) object);
	}
}
