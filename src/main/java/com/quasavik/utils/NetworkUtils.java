package com.quasavik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network state checks. A null Context (a detached fragment's activity) counts as offline and
 * shows no tip.
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void noneNetWorkTip(Context context) {
		if (context != null) {
			Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}
}
