/*
 * Stand-in for the SwipeBackLayout library (me.imid.swipebacklayout.lib): a FrameLayout around an activity's
 * window content that finishes the activity when swiped away from a tracked edge; only the members this app calls.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
	public static final int EDGE_LEFT = 1, EDGE_RIGHT = 2;
	/** Part of the width a swipe must cover to finish the activity. */
	private static final float FINISH_FRACTION = 0.3f;

	private Activity activity;
	private int edges = EDGE_LEFT, edge;
	private final int edgeSize, slop;
	private float downX, downY;
	private boolean dragging;

	public SwipeBackLayout(Context context) {
		super(context);
		edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Which edges (EDGE_* flags) a swipe may start from. */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		edges = edgeFlags;
	}

	/** Moves the activity's window content into this layout. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View child = decor.getChildAt(0);
		decor.removeView(child);
		addView(child);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return swipe(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return swipe(e) || edge != 0;
	}

	/** A drag that starts at a tracked edge moves the content; released far enough, it finishes the activity. */
	private boolean swipe(MotionEvent e) {
		View content = getChildAt(0);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			dragging = false;
			edge = (edges & EDGE_LEFT) != 0 && downX < edgeSize ? EDGE_LEFT
					: (edges & EDGE_RIGHT) != 0 && downX > getWidth() - edgeSize ? EDGE_RIGHT : 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - downX;
			if (edge != 0 && !dragging && (edge == EDGE_LEFT ? dx : -dx) > slop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
				dragging = true;
			}
			if (dragging && content != null) {
				content.setTranslationX(edge == EDGE_LEFT ? Math.max(0, dx) : Math.min(0, dx));
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean was = dragging;
			dragging = false;
			edge = 0;
			if (was && content != null) {
				if (e.getActionMasked() == MotionEvent.ACTION_UP && activity != null
						&& Math.abs(content.getTranslationX()) > getWidth() * FINISH_FRACTION) {
					activity.finish();
				} else {
					content.setTranslationX(0);
				}
			}
			return was;
		}
		return false;
	}
}
