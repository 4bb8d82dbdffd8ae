/*
 * Wraps one EditText created in code, so no layout file is needed for the field. Callers reach its
 * editor action listener, its text watchers and its current text only through the forwarding
 * methods below.
 */
package com.quasavik.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilerex.zytzb.R;

/**
 * Search box: one single-line EditText whose keyboard action is "search".
 */
public class MySearchView extends FrameLayout {

	private EditText editText;

	public MySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		editText = new EditText(context);
		editText.setSingleLine(true);
		// The keyboard's action key reports IME_ACTION_SEARCH to the listener given through
		// setOnEditorActionListener.
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setHint(R.string.search_hint);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		editText.setOnEditorActionListener(listener);
	}

	public void addTextWatcher(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	/** The text typed so far. */
	public Editable getEditText() {
		return editText.getText();
	}
}
