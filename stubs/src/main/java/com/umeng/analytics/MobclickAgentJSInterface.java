// Stand-in for the Umeng analytics WebView bridge: the constructor registers it on the WebView as
// the page's "MobclickAgent" object; events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MobclickAgentJSInterface {

	public MobclickAgentJSInterface(Context context, WebView webView, WebChromeClient chromeClient) {
		webView.addJavascriptInterface(this, "MobclickAgent");
	}

	@JavascriptInterface
	public void onEvent(String eventId) {
		Log.i("MobclickAgent", "event " + eventId);
	}
}
