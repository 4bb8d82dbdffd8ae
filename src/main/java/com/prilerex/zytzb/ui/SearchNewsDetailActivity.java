/*
 * Loads the same article page as SearchNewsActivity from the "DATA" Save. The user can then run a
 * news search whose result titles replace that page in the same WebView. init starts the detail
 * request, search() checks the field, and getSearchResult fetches and renders. Only the back and
 * search buttons are bound, so only those views and the page's web view and progress bar are
 * looked up in findViews.
 */
package com.prilerex.zytzb.ui;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quasavik.base.BaseActivity;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Save;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpClientUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prilerex.zytzb.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Uses the same layout as SearchNewsActivity. The back button, the search field and the search
 * button are bound here; a search lists the titles it finds in the web view.
 */
public class SearchNewsDetailActivity extends BaseActivity {
	
	private final String DEBUG_TAG = this.getClass().getName();
	private WebView webView;
	private View btLeft;
	private View btRight;
	private View btRefresh;
	private View btShare;
	private View btBack;
	private EditText et_search;
	private Button bt_search;
	private View vProbar;
	private Save save;
	private Article article;
	
	@Override
	public void findViews() {
		setContentView(R.layout.newsdetail_mode_weburl_activity_weburl);
		webView = (WebView)findViewById(R.id.webView);
		btBack = findViewById(R.id.btBack);
		vProbar = findViewById(R.id.vProbar);
		et_search = (EditText)findViewById(R.id.et_search);
		bt_search = (Button)findViewById(R.id.bt_search);
		// The search row starts hidden in the shared layout.
		((View)et_search.getParent()).setVisibility(View.VISIBLE);
	}

	@Override
	public void registeredEvents() {
		btBack.setOnClickListener(this);
		bt_search.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init() {
		
		// Fetches the article detail by path and id into article and loads the address its content
		// holds. A null article or empty content is only logged; a failure is told in a toast.
		save = (Save)getIntent().getSerializableExtra("DATA");
		String url = Urls.articleDetail(save.path, save.articleId);
		
		HttpClientUtils.get(url, null, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				vProbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, String json) {
				article = GsonUtils.instance.fromJson(json, Article.class);
				if(article == null || TextUtils.isEmpty(article.content)){
					Log.d("webview" , "article or article.content is null.");
				} else {
					// Reuses SearchNewsActivity's extraction, so content without a network address
					// loads about:blank.
					webView.loadUrl(SearchNewsActivity.splitUrlFromContent(article.content));
				}
				// No WebViewClient is set here, so the bar is hidden as soon as loading starts,
				// not when the page finishes.
				vProbar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				vProbar.setVisibility(View.GONE);
				Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btBack:
			finish();
			break;
		case R.id.bt_search:
			search();
			break;
		default:
			break;
		}
		
	}
	
	private void search() {
		// Checks the untrimmed text, so a field of only spaces passes and sends an empty trimmed
		// query.
		if (TextUtils.isEmpty(et_search.getText())) {
			Toast.makeText(getContext(), "搜索内容不能为空", Toast.LENGTH_SHORT)
					.show();

		} else {

			getSearchResult(et_search.getText());
		}

	}

	private void getSearchResult(Editable editText) {
		String url = null;
		try {
			// Uses the same encoding as SearchActivity: the query is trimmed, encoded as UTF-8,
			// and spaces become plus signs.
			url = Urls.searchNews(URLEncoder.encode(editText.toString().trim(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only success is handled; a failed request leaves the page as it was.
		HttpClientUtils.get(url, null, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String json) {
				// The JSON object's values are the results, and its keys are dropped.
				Map<String, Save> searchNewsMap = GsonUtils.instance.fromJson(json,
						new TypeToken<Map<String, Save>>() {}.getType());
				StringBuilder html = new StringBuilder();
				for (Save s : searchNewsMap.values()) {
					// htmlEncode escapes characters such as < and &, so each title shows as plain
					// text in its own paragraph.
					html.append("<p>").append(TextUtils.htmlEncode(s.title)).append("</p>");
				}
				// With a null base URL the page's origin is about:blank; an empty result map loads
				// an empty page.
				webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
			}
		});
	}
	

}
