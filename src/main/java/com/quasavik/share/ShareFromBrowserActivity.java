/*
 * Shows a page in an embedded WebView with back, forward, reload and close buttons. The address
 * comes from the "url" extra, then from EXTRA_TEXT, and otherwise a fixed default page is used.
 * The view fields stay null until findViews runs, so registeredEvents and init both depend on it
 * having run first. The WebViewClient keeps navigation inside the view and shows the progress view
 * only while a page loads.
 */
package com.quasavik.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quasavik.base.BaseActivity;
import com.quasavik.constants.Paths;
import com.prilerex.zytzb.R;

/**
 * 内置浏览器，打开传入的 url，支持后退、前进、刷新和关闭。
 */
public class ShareFromBrowserActivity extends BaseActivity {

	private WebView webView;

	private View btLeft;
	private View btRight;
	private View btRefresh;
	private View btClose;

	private View vProbar;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_share_from_browser);
		webView = (WebView) findViewById(R.id.webView);
		btLeft = findViewById(R.id.btLeft);
		btRight = findViewById(R.id.btRight);
		btRefresh = findViewById(R.id.btRefresh);
		btClose = findViewById(R.id.btClose);
		vProbar = findViewById(R.id.vProbar);
	}

	@Override
	public void registeredEvents() {
		// All four buttons share the activity itself as listener, and onClick tells them apart by
		// view id.
		btLeft.setOnClickListener(this);
		btRight.setOnClickListener(this);
		btRefresh.setOnClickListener(this);
		btClose.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init() {
		String url = getIntent().getStringExtra("url");
		// A page shared from a browser (ACTION_SEND text/plain) comes as EXTRA_TEXT.
		if (url == null)
			url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link in this same WebView keeps followed links
				// inside the activity instead of handing them to another app.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress view is shown at every page start and hidden at every page finish,
				// so redirects may make it flicker.
				vProbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				vProbar.setVisibility(View.GONE);
			}

		});
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 确保能使用到HTML5 本地存储
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCachePath(Paths.SDCARD_WEB_CACHES);
		// A null or empty address from both extras falls back to the fixed start page.
		webView.loadUrl(TextUtils.isEmpty(url) ? "http://www.zytzb.gov.cn/tzb2010/index.shtml/" : url);
	}

	@Override
	public void onClick(View v) {
		// goBack and goForward do nothing when the WebView has no history in that direction.
		switch (v.getId()) {
		case R.id.btLeft:
			webView.goBack();
			break;
		case R.id.btRight:
			webView.goForward();
			break;
		case R.id.btRefresh:
			webView.reload();
			break;
		case R.id.btClose:
			finish();
			break;
		default:
			break;
		}
	}

}
