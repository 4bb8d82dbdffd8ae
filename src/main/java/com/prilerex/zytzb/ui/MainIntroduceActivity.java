/*
 * Shows one web page, built from Urls.BASE with article id 2077, in a WebView with back, forward,
 * refresh, close and share buttons. findViews sets the layout and binds every view.
 * registeredEvents and init then use those fields, so findViews must run first. The WebViewClient
 * keeps link navigation inside this view and shows vProbar while a page is loading. Sharing reads
 * the article and save fields and does nothing while article is null.
 */
package com.prilerex.zytzb.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.quasavik.base.BaseNoSlidingActivity;
import com.quasavik.constants.Paths;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Save;
import com.quasavik.utils.ShareUtils;
import com.prilerex.zytzb.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MainIntroduceActivity extends
		BaseNoSlidingActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private final String DEBUG_TAG = getClass().getName();

	private WebView webView;

	private View btLeft;
	private View btRight;
	private View btRefresh;
	private View btShare;
	private View btBack;
	private View vProbar;

	private Save save;
	private Article article;

	@Override
	public void findViews() {
		setContentView(R.layout.introduce_weburl_activity_weburl);
		webView = (WebView) findViewById(R.id.webView);
		btLeft = findViewById(R.id.btLeft);
		btRight = findViewById(R.id.btRight);
		btRefresh = findViewById(R.id.btRefresh);
		btShare = findViewById(R.id.btShare);
		btBack = findViewById(R.id.btBack);
		vProbar = findViewById(R.id.vProbar);
	}

	@Override
	public void registeredEvents() {
		btLeft.setOnClickListener(this);
		btRight.setOnClickListener(this);
		btRefresh.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btShare.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			// Loading the link in this same WebView and returning true keeps navigation in the
			// activity, so the btLeft and btRight history also covers followed links.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// vProbar stays visible from each page start until onPageFinished hides it.
				vProbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				vProbar.setVisibility(View.GONE);
			}
		});
		// LOAD_DEFAULT serves cached content while it is valid and otherwise goes to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 启动DOM存储API
		webView.getSettings().setDomStorageEnabled(true);
		// 设置缓存路径
		webView.getSettings().setAppCachePath(Paths.SDCARD_WEB_CACHES);
		webView.loadUrl(Urls.BASE + "article.shtml?id=2077");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBack:
			finish();
			break;
		case R.id.btLeft:
			webView.goBack();
			break;
		case R.id.btRight:
			webView.goForward();
			break;
		case R.id.btRefresh:
			webView.reload();
			break;
		case R.id.btShare:
			// Sharing only happens once an article is present. The summary prefers
			// save.description and falls back to the article's own description.
			if (article != null) {
				ShareUtils shareUtil = new ShareUtils(this);
				if (save.description != null) {
					article.zhaiYao = save.description;
				} else {
					article.zhaiYao = article.description;
				}
				article.shareUrl = save.article.shareUrl;
				ShareUtils.ShareEntity shareEntity = new ShareUtils.ShareEntity();
				shareEntity.setTitle(article.title);
				// The share body is HTML: a paragraph with the article title, a download line, and
				// an img tag whose URL Urls.image builds from the article path, id and HD first
				// picture.
				shareEntity.setContent("<p>I thought you might be interested in this article "
						+ article.title
						+ "</p>"
						+ "<p>DOWNLOAD NEWSREADER</p>"
						+ "<img src='"
						+ Urls.image(article.path, article.articleId,
								article.firstPictureFileHD()) + "' />");
				shareEntity.setArticle(article);
				shareUtil.show(article);
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Parses content as HTML and keeps only its text with all whitespace removed, so "<p> a b
	 * </p>" gives "ab". If parsing throws, the method returns "about:blank".
	 */
	private String splitUrlFromContent(String content) {
		String url = "about:blank";
		try {
			Document doc = Jsoup.parse(content);
			Log.d("webview", doc.text());

			// Whitespace is deleted everywhere in the text, not only at the ends, so text spread
			// over several lines joins into one string.
			url = doc.text().trim().replaceAll("\\s*|\t|\r|\n", "");
			Log.d("webview", url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

}
