/*
 * Stand-in for the PullToRefresh library (a modified copy with isShownHeader/isShownFooter/onTrueRefreshComplete):
 * a view that shows a header label when pulled down at its start and a footer label when pulled up at its end,
 * and then calls the refresh listener; only the members this app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The labels; the subclass puts them in its view (hidden, they must take no space). */
	protected final TextView header, footer;
	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private CharSequence pullLabel = "Pull to refresh…", releaseLabel = "Release to refresh…",
			refreshingLabel = "Loading…";
	/** The label being pulled or refreshing, null when idle. */
	private TextView shown;
	private boolean released, refreshing;
	/** Set when loading more found the end; cleared by the next refresh from the start. */
	private boolean ended;
	private float downY;
	private final int slop, threshold;

	private final ILoadingLayout proxy = new ILoadingLayout() {
		public void setPullLabel(CharSequence s) {
			pullLabel = s;
			showLabel();
		}

		public void setRefreshingLabel(CharSequence s) {
			refreshingLabel = s;
			showLabel();
		}

		public void setReleaseLabel(CharSequence s) {
			releaseLabel = s;
			showLabel();
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Keeps no state under the list's id, so a pager page of another kind can take its place.
		setSaveEnabled(false);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = label(context);
		footer = label(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	private static TextView label(Context context) {
		TextView t = new TextView(context);
		int p = (int) (16 * context.getResources().getDisplayMetrics().density);
		t.setPadding(p, p, p, p);
		t.setGravity(Gravity.CENTER);
		t.setVisibility(GONE);
		return t;
	}

	/** Makes the refreshable view and puts header and footer in it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** Sets the pull, release and refreshing labels of header and footer. */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return proxy;
	}

	public final boolean isShownHeader() {
		return shown == header;
	}

	public final boolean isShownFooter() {
		return shown == footer;
	}

	/** Ends the refresh or the loading of more and hides the label. */
	public final void onRefreshComplete() {
		refreshing = false;
		if (shown != null) shown.setVisibility(GONE);
		shown = null;
	}

	/** Ends loading more for good: pulling at the end does nothing until the next refresh from the start. */
	public final void onTrueRefreshComplete() {
		ended = true;
		onRefreshComplete();
	}

	private boolean permits(boolean start) {
		return mode == Mode.BOTH || mode == (start ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
	}

	private void showLabel() {
		if (shown != null) shown.setText(refreshing ? refreshingLabel : released ? releaseLabel : pullLabel);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent e) {
		if (refreshing) return false;
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && shown == null) {
			float dy = e.getY() - downY;
			if (dy > slop && permits(true) && isReadyForPullStart()) {
				shown = header;
			} else if (dy < -slop && !ended && permits(false) && isReadyForPullEnd()) {
				shown = footer;
			}
			if (shown != null) {
				released = false;
				showLabel();
				shown.setVisibility(VISIBLE);
			}
		}
		return shown != null;
	}

	/** While pulled: far enough shows the release label; released there, it refreshes, else the label hides. */
	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		if (shown == null || refreshing) return false;
		released = Math.abs(e.getY() - downY) > threshold;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			showLabel();
			break;
		case MotionEvent.ACTION_UP:
			if (released) {
				refreshing = true;
				if (shown == header) ended = false;
				showLabel();
				if (listener != null) listener.onRefresh(this);
			} else {
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			break;
		}
		return true;
	}
}
