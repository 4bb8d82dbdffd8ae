package com.loopj.android.http;

import android.os.Message;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * loopj 1.4.4's ResponderHandler keeps its AsyncHttpResponseHandler only in a WeakReference, so under
 * Robolectric's paused main looper a callback can be lost to the garbage collector. This shadow holds it.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
	private AsyncHttpResponseHandler service;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler service) {
		this.service = service;
	}

	@Implementation
	protected void handleMessage(Message msg) {
		service.handleMessage(msg);
	}
}
