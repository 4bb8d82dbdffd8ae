package com.quasavik.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the screens without a sliding menu, with the same order as BaseActivity: findViews(),
 * registeredEvents(), init().
 */
public abstract class BaseNoSlidingActivity extends FragmentActivity implements View.OnClickListener {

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
}
