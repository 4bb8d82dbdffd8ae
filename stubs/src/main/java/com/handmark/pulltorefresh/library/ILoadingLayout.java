/*
 * Stand-in for the PullToRefresh library's ILoadingLayout: the labels of the header and footer; only the members
 * this app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
