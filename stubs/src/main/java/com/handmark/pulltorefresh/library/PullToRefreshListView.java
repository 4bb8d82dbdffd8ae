/*
 * Stand-in for the PullToRefresh library's PullToRefreshListView: a PullToRefreshBase around a ListView whose
 * first row holds the header label, with the footer label below the list; only the members this app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(footer);
	}

	/** The header sits in a frame, so hidden it leaves a row of no height; that row is position 0. */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		list.setId(android.R.id.list);
		FrameLayout top = new FrameLayout(context);
		top.addView(header);
		list.addHeaderView(top, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
	}

	/** The last row is fully in view. */
	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		View last = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
		return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
