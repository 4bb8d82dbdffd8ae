/*
 * Caches typefaces by asset file name so each asset is read once per process; the lock on
 * getTypeface keeps two threads from loading the same file twice.
 */
package com.quasavik.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the assets, each loaded once and then cached.
 */
public class Font {
	/**
	 * Entries are never removed, so typefaces live as long as the class.
	 */
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface georgia(Context context) {
		return getTypeface(context, "Georgia.ttf");
	}

	public static synchronized Typeface getTypeface(Context context, String assetFile) {
		Typeface typeface = cache.get(assetFile);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetFile);
			cache.put(assetFile, typeface);
		}
		return typeface;
	}
}
