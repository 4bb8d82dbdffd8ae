/*
 * Shows an article whose body is a web address. The Save passed in the intent names the article,
 * its JSON is fetched, the text of its HTML content is stripped of whitespace and loaded as a URL,
 * and the WebView then keeps every followed link inside itself. A toolbar steps back, forward,
 * reloads, closes or shares the fetched article. findViews binds the views that registeredEvents
 * and init use, so it has to run before them.
 */
package com.prilerex.zytzb.newsdetail.mode.weburl.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quasavik.base.BaseActivity;
import com.quasavik.constants.Paths;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Save;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpClientUtils;
import com.quasavik.utils.ShareUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prilerex.zytzb.R;
import com.umeng.socialize.utils.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 *@新闻详情网页源码
 */
public class WebUrlActivity extends BaseActivity {
	private final String DEBUG_TAG = this.getClass().getName();

	private WebView webView;
	/**
	 * vProbar is the progress indicator, shown while the article JSON is fetched and during each
	 * page load in the WebView.
	 */
	private View btLeft, btRight, btRefresh, btBack, btShare, vProbar;
	private Save save;
	/**
	 * Stays null until the fetch succeeds with parseable JSON; share does nothing while it is
	 * null.
	 */
	private Article article;

	@Override
	public void findViews() {
		setContentView(R.layout.newsdetail_mode_weburl_activity_weburl);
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
			@Override
			// 在WebView中而不是默认浏览器中显示页面
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true marks the load as handled, so this explicit loadUrl call is what
				// performs the navigation.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs for every page load, including followed links, so the indicator tracks
				// navigation as well as the first load.
				vProbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				vProbar.setVisibility(View.GONE);
			};
		});
		// 保存缓存，当然WebView比较智能会自动保存缓存。
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCachePath(Paths.SDCARD_WEB_CACHES);

		// The intent must carry a Save under "DATA"; its path and articleId build the request URL.
		save = (Save) getIntent().getSerializableExtra("DATA");
		String url = Urls.articleDetail(save.path, save.articleId);

		HttpClientUtils.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				vProbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// The content is expected to be HTML whose visible text is the address to open.
				article = GsonUtils.instance.fromJson(content, Article.class);
				if (article != null && !TextUtils.isEmpty(article.content)) {
					String webUrl = splitUrlFromContent(article.content);
					webView.loadUrl(webUrl);
				} else {
					// Nothing is loaded in this case, so the indicator is hidden here or it would
					// stay visible.
					Log.d("webview", "article or article.content is null.");
					vProbar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				vProbar.setVisibility(View.GONE);
				Toast.makeText(WebUrlActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//关闭Activity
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
			if (article != null) {
				//分享
				ShareUtils shareUtil = new ShareUtils(this);
				// The share summary prefers the description carried by the Save and falls back to
				// the article's own.
				if (save.description != null) {
					article.zhaiYao = save.description;
				} else {
					article.zhaiYao = article.description;
				}
				// Requires save.article to be set, since shareUrl comes from it rather than from
				// the fetched article.
				article.shareUrl=save.article.shareUrl;
				// 将article转换成html.
				ShareUtils.ShareEntity shareEntity = new ShareUtils.ShareEntity();
				shareEntity.setTitle(article.title);
				shareEntity.setContent("<p>I thought you might be interested in this article " + article.title
						+ "</p><p>DOWNLOAD QUASAVIK</p>"
						+ "<img src='" + Urls.image(article.path, article.articleId, article.firstPictureFileHD()) + "' />");
				shareEntity.setArticle(article);
				shareUtil.show(article);
			}
			break;
		}
	}

	/**
	 * Parses the HTML, takes its visible text and removes every whitespace character; for example
	 * "<p> ab c\n</p>" gives the text "ab c" and then "abc". Any exception leaves the result as
	 * "about:blank".
	 */
	private String splitUrlFromContent(String content) {
		String url = "about:blank";
		try {
			Document doc = Jsoup.parse(content);
			Log.d("webview", doc.text());
			url = doc.text().trim().replaceAll("\\s*|\t|\r|\n", "");// 去空格
			Log.d("webview", url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
