package com.quasavik.adapters;

import android.content.Context;

import com.quasavik.entries.Picture;

import java.util.List;

/**
 * Pager over the pictures of one article. Its pictures carry no article path or id of their own,
 * so they are given the article's before the pages build their image URLs from them.
 */
public class PicturePagerForSingleAdapter extends PicturePagerAdapter {

	public PicturePagerForSingleAdapter(Context context, List<Picture> pictures, String path, String articleId) {
		super(context, tag(pictures, path, articleId));
	}

	private static List<Picture> tag(List<Picture> pictures, String path, String articleId) {
		for (Picture picture : pictures) {
			picture.articlePath = path;
			picture.articleId = articleId;
		}
		return pictures;
	}
}
