/*
 * Base for news pages: it stores a title and a just-cleared flag that callers set, reaches the
 * news container through MainActivity, and leaves refreshList to subclasses.
 */
package com.prilerex.zytzb.ui;

import com.quasavik.base.BaseUserVisibleHintFragment;

public abstract class NewsFragment extends BaseUserVisibleHintFragment {

	private boolean isJustCleared;

	private String title;

	public void setJustCleared(boolean isJustCleared) {
		this.isJustCleared = isJustCleared;
	}

	public boolean isJustCleared() {
		return isJustCleared;
	}

	public NewsFragmentContainer getContainer() {
		return ((MainActivity) getActivity()).getNewsFragmentContainer();
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}

	public abstract void refreshList();

}
