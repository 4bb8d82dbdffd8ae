package com.quasavik.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Asynchronous requests through one shared loopj client. A handler created on a thread
 * without a Looper gets its callbacks on loopj's worker thread.
 */
public class HttpClientUtils {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	/** The tag names the requesting app and is sent as X-Requested-With, as a WebView does. */
	public static void get(String tag, String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.get(null, url, new Header[] { new BasicHeader("X-Requested-With", tag) }, params,
				handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
