package com.quasavik.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasavik.applications.ChinaDialayApplication;

/**
 * User settings kept in SharedPreferences: font size (0..2), first-run flag, tap-to-translate
 * and heads-up notifications.
 */
public class SettingUtils {
	private static final String FONT_SIZE = "font_size";
	private static final String TEXT_TRANSLATION = "text_translation";
	private static final String HEADS_UP = "heads_up";

	private static SharedPreferences prefs() {
		return ChinaDialayApplication.getInstance().getSharedPreferences("settings",
				Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	/** Index into the three text sizes of the article page, 0 (normal) by default. */
	public static int getFontSize() {
		return prefs().getInt(FONT_SIZE, 0);
	}

	public static void putFontSize(int fontSize) {
		prefs().edit().putInt(FONT_SIZE, fontSize).apply();
	}

	/** Whether a tapped word in an article is looked up in the dictionary; on by default. */
	public static boolean getIsTextTranslation() {
		return getBoolean(TEXT_TRANSLATION, true);
	}

	public static void putIsTextTranslation(boolean value) {
		putBoolean(TEXT_TRANSLATION, value);
	}

	/** Whether pushed news is shown as a heads-up window; on by default. */
	public static boolean getHeadsUp() {
		return getBoolean(HEADS_UP, true);
	}

	public static void putHeadsUp(boolean value) {
		putBoolean(HEADS_UP, value);
	}
}
