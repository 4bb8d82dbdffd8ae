package com.quasavik.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens on a sliding menu. onCreate calls findViews(), registeredEvents() and
 * init() in that order; the screen's own views are clicked through onClick.
 */
public abstract class BaseActivity extends SlidingFragmentActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sliding menu needs a behind view. Screens with a menu set their own one over this
		// empty frame; the others keep it closed.
		setBehindContentView(new FrameLayout(this));
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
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

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
