/*
 * Shows a splash screen with a banner ad at the bottom, then after a three-second countdown opens
 * the main screen. On first launch it also opens the help screen. A received ad shows the banner
 * and restarts the countdown, while a click on the ad cancels it and opens the main screen at
 * once. The handler and runnable are shared by the timer, the ad callbacks and onDestroy.
 */
package com.prilerex.zytzb.ui;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.quasavik.base.BaseNoSlidingActivity;
import com.quasavik.ui.setting.HelpActivity;
import com.quasavik.ui.setting.SettingUtils;
import com.quasavik.utils.ShowAdUtils;
import com.galvirio.ad.AdCVImage;
import com.galvirio.ad.AdCVListener;
import com.prilerex.zytzb.R;

public class LoadingActivity extends BaseNoSlidingActivity {
	// 闪屏倒计时
	private static final long SHOW_TIME = 3 * 1000;
	public static final String KEY = "is_first";

	private Handler handler;
	private Runnable runnable;

	@Override
	public void findViews() {
		setContentView(R.layout.view_launcher);
		
		handler = new Handler(getMainLooper());
		
		FrameLayout fl_view = (FrameLayout)findViewById(R.id.fl_view);
		
		// banner
		final AdCVImage vBanner = new AdCVImage(this, 10, 3);
		vBanner.setBackgroundColor(0x0);
		
		// The height keeps a 1080:1400 width-to-height ratio, so a screen 1080 pixels wide gives a
		// banner 1400 pixels tall.
		int h= (int)(1400.0/1080*getResources().getDisplayMetrics().widthPixels);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, h, Gravity.BOTTOM);
		// Hidden until onReceivedAd, so no empty frame shows if no ad arrives.
		vBanner.setVisibility(View.INVISIBLE);
		
		fl_view.addView(vBanner, params);
		
		runnable = new Runnable() {

			@Override
			public void run() {
				// The default of true makes the first launch take this branch, and the flag is
				// cleared at once so help opens only once.
				if (SettingUtils.getBoolean(KEY, true)) {
					SettingUtils.putBoolean(KEY, false);
					 startActivity(new Intent(LoadingActivity.this,
								MainActivity.class));
					// Started last, so the help screen sits above the main screen.
					startActivity(new Intent(LoadingActivity.this, HelpActivity.class));
				} else
					// 跳转
					startActivity(new Intent(LoadingActivity.this,
							MainActivity.class));
				finish();
			}
		};
		
		handler.postDelayed(runnable, SHOW_TIME);
		ShowAdUtils.setAd(vBanner, 0, 0, new AdCVListener() {
			
			@Override
			public void onShowAd() {

				Log.v("test","showAd=>" + System.currentTimeMillis());
				
			}

			@Override
			public void onReceivedAd() {
				vBanner.setVisibility(View.VISIBLE);
				Log.v("test","receivedAd=>" + System.currentTimeMillis());
				
				//重来
				if (runnable != null) {
					// Removing first leaves one pending run, so the full three seconds restart
					// from when the ad arrives.
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, SHOW_TIME);
				}
			}

			@Override
			public void onPlayAdFinished() {
			}

			@Override
			public void onFailedAd(int arg0) {
			}

			@Override
			public void onClickAd() {
				if (runnable != null) {
					handler.removeCallbacks(runnable);
				}
				startActivity(new Intent(LoadingActivity.this, MainActivity.class));
				finish();
			}
		});
		
		vBanner.getAd(1);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left during the countdown starts no main screen, and an ad that arrives later
		// finds no runnable to post again.
		handler.removeCallbacks(runnable);
		runnable = null;
	}

}
