// Stand-in for ShareSDK's entry class: only the members this app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** The application context given to initSDK, or null before it. */
	static Context getContext() {
		return context;
	}
}
