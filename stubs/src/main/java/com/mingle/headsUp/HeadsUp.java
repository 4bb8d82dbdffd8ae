/*
 * Stand-in for the HeadsUp library (com.mingle.headsUp): one floating notification, shown by HeadsUpManager;
 * only the members this app calls.
 */
package com.mingle.headsUp;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class HeadsUp {
	private Context context;
	private CharSequence title, text;
	PendingIntent contentIntent;
	private View customView;

	/** The view to float instead of the title and text. */
	public void setCustomView(View view) {
		customView = view;
	}

	/** The custom view, or else a view with the title and text. */
	View getView() {
		if (customView != null) return customView;
		TextView t = new TextView(context);
		t.setText(title + "\n" + text);
		return t;
	}

	public static class Builder {
		private final HeadsUp headsUp = new HeadsUp();

		public Builder(Context context) {
			headsUp.context = context;
		}

		public Builder setContentTitle(CharSequence title) {
			headsUp.title = title;
			return this;
		}

		public Builder setContentText(CharSequence text) {
			headsUp.text = text;
			return this;
		}

		/** Sent when the floating view is clicked. */
		public Builder setContentIntent(PendingIntent intent) {
			headsUp.contentIntent = intent;
			return this;
		}

		public HeadsUp buildHeadUp() {
			return headsUp;
		}
	}
}
