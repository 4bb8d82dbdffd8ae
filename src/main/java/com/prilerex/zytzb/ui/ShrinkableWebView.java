/*
 * Makes a WebView match its height to its page. Each draw, while shrinking is enabled, runs script
 * that reports the body's height to the resize bridge, and the bridge sets the layout height.
 */
package com.prilerex.zytzb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 通过js代码调整WebView大小
 */
public class ShrinkableWebView extends WebView {
	public ShrinkableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addJavascriptInterface(new Object() {

			@SuppressWarnings("unused")
			public void resize(final float height) {
				// Bridge calls arrive off the UI thread, so the change is posted to the view's
				// handler. When the view is detached the handler is null and the call is dropped.
				Handler handler = getHandler();
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								ViewGroup.LayoutParams layoutParams = getLayoutParams();
								// CSS pixels times density give device pixels; for example, 300 at
								// density 2.0 sets 600.
								layoutParams.height = (int) (height * getResources()
										.getDisplayMetrics().density);
								setLayoutParams(layoutParams);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
				}

			}
		}, "ShrinkableWebView");
	}

	private boolean isShrinkEnabled = true;

	public void disableShrink() {
		isShrinkEnabled = false;
	}

	public void enableShrink() {
		isShrinkEnabled = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isShrinkEnabled) {
			loadUrl("javascript:ShrinkableWebView.resize(document.body.getBoundingClientRect().height)");
		}
	}
}
