package com.quasavik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the update times of articles.
 */
public class DateUtils {

	/**
	 * Formats milliseconds given as text ("yyyy-MM-dd HH:mm"); returns "" when the text is not
	 * a number, e.g. "null000" for a missing time.
	 */
	public static String parse(String millis) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
					.format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
