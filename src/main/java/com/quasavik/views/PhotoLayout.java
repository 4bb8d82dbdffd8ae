package com.quasavik.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prilerex.zytzb.R;

/**
 * Text panel of the photo viewer. In landscape the screen is short, so the picture's description
 * (tvDesc, inside this layout) is hidden and only the title and position stay; portrait shows it
 * again.
 */
public class PhotoLayout extends LinearLayout {

	public PhotoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The screen may already be in landscape when the viewer opens.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landMode();
		}
	}

	public void landMode() {
		findViewById(R.id.tvDesc).setVisibility(View.GONE);
	}

	public void portMode() {
		findViewById(R.id.tvDesc).setVisibility(View.VISIBLE);
	}
}
