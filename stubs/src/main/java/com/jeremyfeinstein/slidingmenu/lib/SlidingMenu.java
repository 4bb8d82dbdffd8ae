/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a layout with a menu behind
 * the content on the left or right and a secondary menu on the right; only the members this app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
	/** Modes: where the menus are. */
	public static final int LEFT = 0, RIGHT = 1, LEFT_RIGHT = 2;
	/** Touch modes: where a drag on the closed content may open a menu. */
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	/** The menu (left, or right in RIGHT mode), the secondary (right) menu and the content, drawn on top. */
	private final FrameLayout behind, secondary, content;
	private int mode = LEFT, touchMode = TOUCHMODE_MARGIN, behindOffset;
	private float fadeDegree;
	private Drawable shadow;
	private OnCloseListener closeListener;
	private OnClosedListener closedListener;
	/** 0: left menu open, 1: content, 2: right menu open. */
	private int page = 1;
	private final int slop, margin;
	private float downX, downY;
	private int startX, dragX;
	private boolean tracking, dragging;
	private final Paint fadePaint = new Paint();

	public SlidingMenu(Context context) {
		super(context);
		behind = frame();
		secondary = frame();
		content = frame();
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	private FrameLayout frame() {
		FrameLayout f = new FrameLayout(getContext());
		addView(f);
		return f;
	}

	private void put(FrameLayout f, View v) {
		f.removeAllViews();
		f.addView(v);
	}

	private void put(FrameLayout f, int res) {
		f.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, f, true);
	}

	public void setMenu(int res) {
		put(behind, res);
	}

	public void setMenu(View v) {
		put(behind, v);
	}

	public void setSecondaryMenu(int res) {
		put(secondary, res);
	}

	public void setContent(int res) {
		put(content, res);
	}

	public void setContent(View v) {
		put(content, v);
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	/** Width of the content that stays visible while a menu is open. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	/** How dark a menu is while it is only partly open (0 to 1). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Drawn beside the content's edge while a menu shows; null draws none. */
	public void setShadowDrawable(Drawable d) {
		shadow = d;
		invalidate();
	}

	public void setOnCloseListener(OnCloseListener l) {
		closeListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		closedListener = l;
	}

	public void showMenu() {
		setPage(mode == RIGHT ? 2 : 0);
	}

	public void showSecondaryMenu() {
		setPage(mode == LEFT ? 0 : 2);
	}

	public void showContent() {
		setPage(1);
	}

	public boolean isMenuShowing() {
		return page != 1;
	}

	private void setPage(int p) {
		boolean closing = page != 1 && p == 1;
		if (closing && closeListener != null) closeListener.onClose();
		page = p;
		requestLayout();
		invalidate();
		if (closing && closedListener != null) closedListener.onClosed();
	}

	private int menuWidth() {
		return getWidth() - behindOffset;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		int ms = MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY);
		content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
		behind.measure(ms, hs);
		secondary.measure(ms, hs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t, mw = w - behindOffset;
		int x = dragging ? dragX : page == 0 ? mw : page == 2 ? -mw : 0;
		View right = mode == LEFT_RIGHT ? secondary : mode == RIGHT ? behind : null;
		behind.layout(behind == right ? w - mw : 0, 0, behind == right ? w : mw, h);
		secondary.layout(w - mw, 0, w, h);
		behind.setVisibility(behind == right ? (x < 0 ? VISIBLE : INVISIBLE) : (x > 0 ? VISIBLE : INVISIBLE));
		secondary.setVisibility(secondary == right && x < 0 ? VISIBLE : INVISIBLE);
		content.layout(x, 0, x + w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = content.getLeft(), w = getWidth(), h = getHeight();
		if (x == 0) return;
		float closed = 1 - Math.abs(x) / (float) Math.max(1, menuWidth());
		fadePaint.setColor(Color.argb((int) (255 * fadeDegree * closed), 0, 0, 0));
		canvas.drawRect(x > 0 ? 0 : x + w, 0, x > 0 ? x : w, h, fadePaint);
		if (shadow != null) {
			int sw = shadow.getIntrinsicWidth();
			shadow.setBounds(x > 0 ? x - sw : x + w, 0, x > 0 ? x : x + w + sw, h);
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return drag(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return drag(e) || tracking;
	}

	/**
	 * A horizontal drag moves the content (open: on the content only; closed: as the touch mode allows) and on
	 * release it settles on the nearest page; a tap on the content of an open menu closes it.
	 */
	private boolean drag(MotionEvent e) {
		int w = getWidth(), mw = menuWidth();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			startX = content.getLeft();
			dragging = false;
			tracking = page != 1 ? downX >= startX && downX < startX + w : touchMode == TOUCHMODE_FULLSCREEN
					|| touchMode == TOUCHMODE_MARGIN && (downX < margin || downX > w - margin);
			return tracking && page != 1;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - downX;
			if (tracking && !dragging && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
				dragging = true;
				if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				int lo = page == 0 || mode == LEFT ? 0 : -mw, hi = page == 2 || mode == RIGHT ? 0 : mw;
				dragX = Math.max(lo, Math.min(hi, startX + (int) dx));
				requestLayout();
				invalidate();
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean was = dragging;
			dragging = false;
			if (was) setPage(dragX > mw / 2 ? 0 : dragX < -mw / 2 ? 2 : 1);
			else if (tracking && page != 1 && e.getActionMasked() == MotionEvent.ACTION_UP) setPage(1);
			tracking = false;
			return was;
		}
		return false;
	}
}
