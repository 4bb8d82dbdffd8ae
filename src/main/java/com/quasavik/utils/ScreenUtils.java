/*
 * Applies a ScreenBrightness level to a window's attributes; the change holds only for that
 * window.
 */
package com.quasavik.utils;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets the brightness of an activity's window.
 */
public class ScreenUtils {

	public ScreenUtils(Context context) {
	}

	public void setScreenBrightness(Window window, ScreenBrightness brightness) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = brightness.level;
		// Writing the attributes back is what makes the change take effect.
		window.setAttributes(lp);
	}
}
