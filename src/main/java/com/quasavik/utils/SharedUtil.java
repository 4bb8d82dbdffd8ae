package com.quasavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasavik.applications.ChinaDialayApplication;

/**
 * Cache of server responses (whole JSON bodies) in SharedPreferences, keyed by URL or id.
 * SharedPreferences is safe to use from any thread. A null key is never stored or found.
 */
public class SharedUtil {

	private static SharedPreferences prefs() {
		return ChinaDialayApplication.getInstance().getSharedPreferences("response_cache",
				Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String def) {
		return key == null ? def : prefs().getString(key, def);
	}

	public static void putString(String key, String value) {
		if (key != null) {
			prefs().edit().putString(key, value).apply();
		}
	}

	/** Drops every cached response. */
	public static void clear() {
		prefs().edit().clear().apply();
	}
}
