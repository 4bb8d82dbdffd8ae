package com.quasavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasavik.applications.ChinaDialayApplication;

/**
 * Store of the column list JSON ("COLUMN_JSON"), the hidden columns ("CHECK_MAP"), first-run
 * flags, like flags keyed by article id and the last like count, in SharedPreferences.
 */
public class ColumnCustomUtils {
	private static final String NAME = "column_custom";
	private static final String COLUMN_JSON = "COLUMN_JSON";

	private static SharedPreferences prefs() {
		return ChinaDialayApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Removes only the cached column list; the other entries stay. */
	public static void clearColumnJson() {
		prefs().edit().remove(COLUMN_JSON).apply();
	}

	public static String readJsonFromLocal(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	/** Returns null when the key is absent. */
	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	/** A null key (an article without id) is not stored. */
	public static void putBoolean(String key, boolean value) {
		if (key != null) {
			prefs().edit().putBoolean(key, value).apply();
		}
	}

	/** Returns false when the key is absent or null. */
	public static boolean getBoolean(String key) {
		return key != null && prefs().getBoolean(key, false);
	}
}
