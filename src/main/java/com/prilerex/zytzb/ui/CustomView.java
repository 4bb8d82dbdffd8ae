/*
 * Minimal activity that displays the custom_notification layout and has no logic or event
 * handling.
 */
package com.prilerex.zytzb.ui;

import android.app.Activity;
import android.os.Bundle;

import com.prilerex.zytzb.R;

public class CustomView extends Activity {
	@Override//自定义Notification
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_notification);
	}
}
