package com.quasavik.constants;

import android.os.Environment;

/**
 * Folders on the external storage.
 */
public final class Paths {

	private static final String ROOT = Environment.getExternalStorageDirectory() + "/zytzb/";

	/** Disk cache of the image loader. */
	public static final String SDCARD_CACHES_IMAGES = ROOT + "caches/images";
	/** Application cache of the web views. */
	public static final String SDCARD_WEB_CACHES = ROOT + "caches/web";
	/** Crash logs. */
	public static final String SDCARD_CRASH_LOGS = ROOT + "crash";
}
