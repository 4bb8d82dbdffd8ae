// Stand-in for the libdict dictionary library's word entry: only the members this app calls.
package com.libdict.entities;

import android.text.TextUtils;

public class Word {
	private final String name;
	private final String mean;

	public Word(String name, String mean) {
		this.name = name;
		this.mean = mean;
	}

	public String name() {
		return name;
	}

	/** The first (here the only) meaning, e.g. "n. 政府". */
	public String firstMean() {
		return mean;
	}

	/** The entry as HTML, for DictLayout.displayWord. */
	public String htmlSource() {
		return "<h2>" + TextUtils.htmlEncode(name) + "</h2><p>" + TextUtils.htmlEncode(mean) + "</p>";
	}
}
