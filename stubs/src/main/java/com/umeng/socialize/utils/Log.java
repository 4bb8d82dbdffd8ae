// Stand-in for the Umeng social SDK's log helper: only the members this app calls, passed to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
