/*
 * Stand-in for the HeadsUp library's HeadsUpManager: floats a HeadsUp's view at the top of the screen as an
 * overlay window for a few seconds; only the members this app calls.
 */
package com.mingle.headsUp;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class HeadsUpManager {
	/** How long a heads-up stays, in ms. */
	private static final long SHOW_TIME = 4000;
	private static HeadsUpManager instance;

	private final WindowManager windowManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The views on screen, by id. */
	private final SparseArray<View> shown = new SparseArray<View>();

	private HeadsUpManager(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized HeadsUpManager getInstant(Context context) {
		if (instance == null) instance = new HeadsUpManager(context.getApplicationContext());
		return instance;
	}

	/** Shows headsUp in place of the one with the same id; a click sends its content intent and removes it. */
	public void notify(final int id, final HeadsUp headsUp) {
		remove(id);
		final View view = headsUp.getView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (headsUp.contentIntent != null) {
					try {
						headsUp.contentIntent.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}
				remove(id);
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		windowManager.addView(view, params);
		shown.put(id, view);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (shown.get(id) == view) remove(id);
			}
		}, SHOW_TIME);
	}

	private void remove(int id) {
		View view = shown.get(id);
		if (view != null) {
			shown.remove(id);
			windowManager.removeView(view);
		}
	}
}
