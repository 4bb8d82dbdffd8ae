package com.quasavik.utils;

import android.view.WindowManager;

/**
 * Window brightness levels for night (DARK) and day (LIGHT, the user's own brightness).
 */
public enum ScreenBrightness {
	DARK(0.1f), LIGHT(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);

	public final float level;

	ScreenBrightness(float level) {
		this.level = level;
	}
}
