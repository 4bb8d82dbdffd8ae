package com.quasavik.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Base of the screens closed by a swipe from the edge, with the same order as BaseActivity:
 * findViews(), registeredEvents(), init().
 */
public abstract class BaseSwipeBackActivity extends SwipeBackActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		registeredEvents();
		init();
	}

	/** Sets the content view and looks up the views. */
	public abstract void findViews();

	/** Binds the listeners. */
	public void registeredEvents() {
	}

	/** Loads the screen's data. */
	public void init() {
	}

	@Override
	public void onClick(View v) {
	}

	public Context getContext() {
		return this;
	}

	/** The intent's String extra under key, or null. */
	public String getIntentData(String key) {
		return getIntent().getStringExtra(key);
	}
}
