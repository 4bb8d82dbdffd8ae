/*
 * Frame container that, when constructed, inflates the video_layout resource and adds the result
 * as a child view before calling registerEvents.
 */
package com.quasavik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prilerex.zytzb.R;

public class VideoLayout extends FrameLayout{

	public VideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		findViews();
		registerEvents();
	}

	private void findViews() {
		addView(View.inflate(getContext(), R.layout.video_layout, null));
	}
	
	private void registerEvents(){
		
	}

	public void show(final int perWidth, final int perHeight) {
		
	}
}
