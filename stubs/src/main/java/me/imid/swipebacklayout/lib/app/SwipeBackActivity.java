/*
 * Stand-in for the SwipeBackLayout library's SwipeBackActivity: a FragmentActivity whose window content is wrapped
 * in a SwipeBackLayout after onCreate; only the members this app calls.
 */
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {
	private SwipeBackLayout swipeBackLayout;

	public SwipeBackLayout getSwipeBackLayout() {
		if (swipeBackLayout == null) swipeBackLayout = new SwipeBackLayout(this);
		return swipeBackLayout;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getSwipeBackLayout().attachToActivity(this);
	}
}
