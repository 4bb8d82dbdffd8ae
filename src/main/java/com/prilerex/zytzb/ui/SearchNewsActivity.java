/*
 * Shows a news article's page in a WebView. The Save passed as the "DATA" extra gives the path and
 * id for an article-detail request. The page address is pulled out of the returned article's HTML
 * content and loaded. A WebViewClient keeps web links inside this view and shows vProbar while a
 * page loads. The toolbar drives the WebView's history, reload and sharing, and sharing works only
 * once the request has filled article. splitUrlFromContent is static and package-visible so
 * SearchNewsDetailActivity reuses it.
 */
package com.prilerex.zytzb.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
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

public class SearchNewsActivity extends BaseActivity{
	
	private final String DEBUG_TAG = this.getClass().getName();
	
	private WebView webView;
	private View btLeft;
	private View btRight;
	private View btRefresh;
	private View btShare;
	private View btBack;
	
	private View vProbar;
	/**
	 * Set in getContent from the intent. Sharing reads its description and article.shareUrl.
	 */
	private Save save;
	/**
	 * Null until the detail request succeeds, and the share button does nothing while it is null.
	 */
	private Article article;
	
	@Override
	public void findViews() {
       setBehindContentView(R.layout.frame_right);
		setContentView(R.layout.newsdetail_mode_weburl_activity_weburl);
		webView = (WebView)findViewById(R.id.webView);
		btLeft = findViewById(R.id.btLeft);
		btRight = findViewById(R.id.btRight);
		btRefresh = findViewById(R.id.btRefresh);
		btShare =  findViewById(R.id.btShare);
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
		//配置Webview
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){

			/* 
			 * 新连接也用WebView打开，而不是调用默认的浏览器。
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Addresses that are not http or https return false, so the WebView handles them
				// itself. Network addresses are loaded here and reported as handled.
				if (!URLUtil.isNetworkUrl(url)) {
					return false;
				}
				webView.loadUrl(url);
				return true;
			}

			/* 
			 * 开始加载网页
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				vProbar.setVisibility(View.VISIBLE);	
			}

			/* 
			 * 加载完成
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				vProbar.setVisibility(View.GONE);
			}
			
		});
		
		//----缓存配置
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式    
	    // DOM storage lets pages that use localStorage work, and the cache path points at
	    // Paths.SDCARD_WEB_CACHES.
	    webView.getSettings().setDomStorageEnabled(true);  
	    //---设置应用缓存
	    webView.getSettings().setAppCachePath(Paths.SDCARD_WEB_CACHES);
		
		// Runs after the client is set, so the progress bar callbacks apply to the first load as
		// well.
		getContent();	
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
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
			if(article != null){
				ShareUtils shareUtil = new ShareUtils(this);
				// The share summary prefers the list item's description and falls back to the
				// article's own.
				if(save.description != null)
				{
					article.zhaiYao=save.description;
				}
				else{
					article.zhaiYao=article.description;
				}
				article.shareUrl=save.article.shareUrl;
				     ShareUtils.ShareEntity shareEntity = new ShareUtils.ShareEntity();
				     shareEntity.setTitle(article.title);
				   
				     shareEntity.setContent("<p>I thought you might be interested in this article "+ article.title+"</p><p>DOWNLOAD QUASAVIK</p><img src='" + Urls.image(article.path,article.articleId ,article.firstPictureFileHD()) + "' />");
				     shareEntity.setArticle(article);
				     shareUtil.show(article);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 得到Newsmodeurl-主要是ur字段
	 */
	private void getContent(){
		
		// Needs the "DATA" extra to hold a Save; its path and articleId build the request address.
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
				// A null article or empty content loads nothing, is logged and hides the bar.
				if(article != null && !TextUtils.isEmpty(article.content)){
					// After loadUrl the progress bar stays visible until onPageFinished hides it.
					String url = splitUrlFromContent(article.content);
					webView.loadUrl(url); //此处只要地址。
				}else{
					Log.d("webview" , "article or article.content is null.");
					vProbar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				vProbar.setVisibility(View.GONE);
				Toast.makeText(SearchNewsActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 由于newsmodeurl是HTML拼接的，我们只需要一个地址，
	 * 所以在点击我们的newsmodeurl时，我们进行地址的拼接，
	 * 我们在content中获取到我们需要的urls地址
	 */
	static String splitUrlFromContent(String content){
		// Stays about:blank when parsing throws or when the extracted text is not a network
		// address.
		String url = "about:blank";
		
		try{//去除html标签
			Document doc = Jsoup.parse(content);
			Log.d("webview", doc.text());
			// Takes the HTML's visible text and strips every whitespace character, so "<p> ab c
			// </p>" gives "abc". Any other text beside the address stays joined to it and then
			// fails the check below.
			url = doc.text().trim().replaceAll("\\s*|\t|\r|\n", "");
			Log.d("webview", url);
		}catch(Exception e){
			e.printStackTrace();
		}

		// URLUtil.isNetworkUrl accepts only http and https addresses, so anything else becomes
		// about:blank.
		if(!URLUtil.isNetworkUrl(url)){
			url = "about:blank";
		}

		return url;
		
	}
	
}
