package com.quasavik.utils;

/**
 * Thumbnails of an article. The int "thumbnails" of an article has bit 1 << (type - 1) set for
 * each type it has; the file is "{articleId}_{type}.jpg" beside the article's pictures. Type 2 is
 * the small right-hand image (200x150), type 3 the large image (640x360).
 */
public class ThumbnailsUtil {

	public static class Thumbnail {
		public String file;
		public int width;
		public int height;
	}

	/** The thumbnail of the type, or null when the article has none of that type. */
	public static Thumbnail get(int thumbnails, int type, String articleId) {
		return has(thumbnails, type) ? get(type, articleId) : null;
	}

	public static Thumbnail get(int type, String articleId) {
		Thumbnail thumbnail = new Thumbnail();
		thumbnail.file = articleId + "_" + type + ".jpg";
		thumbnail.width = type == 3 ? 640 : 200;
		thumbnail.height = type == 3 ? 360 : 150;
		return thumbnail;
	}

	public static boolean has3(int thumbnails) {
		return has(thumbnails, 3);
	}

	private static boolean has(int thumbnails, int type) {
		return (thumbnails & (1 << (type - 1))) != 0;
	}
}
