package com.quasavik.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Access to the image loader: the same singleton that the Application configures.
 */
public class ImageUtils {

	public static ImageLoader getInstance() {
		return ImageLoader.getInstance();
	}
}
