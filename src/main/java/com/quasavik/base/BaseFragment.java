package com.quasavik.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the fragments. A subclass inflates its layout in onCreateView; once that view exists and
 * the activity is there, findViews(), registerEvents() and init() run in that order.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		registerEvents();
		init();
	}

	/** Looks up the views in the fragment's layout. */
	public abstract void findViews();

	/** Binds the listeners. */
	public abstract void registerEvents();

	/** Loads the fragment's data. */
	public abstract void init();

	/** Looks the id up in the view made by onCreateView. */
	public View findViewById(int id) {
		return getView().findViewById(id);
	}
}
