// Stand-in for the Umeng social SDK's share image: only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class UMImage {
	private final File file;

	public UMImage(Context context, File file) {
		this.file = file;
	}

	/** An image by URL: nothing is downloaded, the image loader's disk-cache file for it is used (null if none). */
	public UMImage(Context context, String url) {
		ImageLoader loader = ImageLoader.getInstance();
		file = loader.isInited() ? loader.getDiskCache().get(url) : null;
	}

	public File getCacheFileObj() {
		return file;
	}

	@Override
	public String toString() {
		return "UMImage[" + file + "]";
	}
}
