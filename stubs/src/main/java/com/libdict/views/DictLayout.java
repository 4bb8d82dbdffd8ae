// Stand-in for the libdict dictionary library's entry view: shows a word's HTML, and every English
// word in it can be tapped and is reported to the listener.
package com.libdict.views;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictLayout extends ScrollView {
	private static final Pattern WORD = Pattern.compile("[A-Za-z]+(?:'[A-Za-z]+)?");

	public interface OnWordClickListener {
		void onWordClick(String word);
	}

	private final TextView textView;
	private OnWordClickListener listener;

	public DictLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new TextView(context);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		addView(textView);
	}

	public void setOnWordClickListener(OnWordClickListener listener) {
		this.listener = listener;
	}

	public void displayWord(String html) {
		SpannableString text = new SpannableString(Html.fromHtml(html));
		Matcher m = WORD.matcher(text);
		while (m.find()) {
			final String word = m.group();
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null)
						listener.onWordClick(word);
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(text);
	}
}
