package com.quasavik.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Upper-cased column titles by columnId, filled when the columns are read ("PHOTO" marks the
 * photo column).
 */
public class ColumnGroup {

	public static Map<String, String> sourceMap = new HashMap<String, String>();

	/** The upper-cased title of the column, or null when unknown. */
	public static String get(String columnId) {
		return sourceMap.get(columnId);
	}
}
