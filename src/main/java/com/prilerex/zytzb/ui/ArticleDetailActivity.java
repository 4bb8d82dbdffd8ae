/*
 * Shows one article in a WebView, choosing an HTML template by the article's contentMode. init
 * takes a Save from the "DATA" extra, or builds one from push extras, and hands it to
 * loadDetailData. loadDetailData resolves a URL, reads cached JSON from SharedUtil or fetches and
 * caches it, then calls adapterJson. adapterJson parses an Article, copies its fields back into
 * save, picks a DetailHandler subclass, registers it as the page's "detailHandler" JS object and
 * renders. Network callbacks reach the UI through taskHandler, and JS bridge calls reach it
 * through handler. save, article, detailHandler and webView are shared by all these steps.
 */
package com.prilerex.zytzb.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavik.base.BaseSwipeBackActivity;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Normal;
import com.quasavik.entries.Picture;
import com.quasavik.entries.RelatedArticle;
import com.quasavik.entries.Save;
import com.quasavik.entries.SpecialArticleListResult;
import com.quasavik.share.UmengShare;
import com.quasavik.ui.setting.SettingUtils;
import com.quasavik.utils.AnalysisUtils;
import com.quasavik.utils.ColumnCustomUtils;
import com.quasavik.utils.DateUtils;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpClientUtils;
import com.quasavik.utils.NetworkUtils;
import com.quasavik.utils.ShareUtils;
import com.quasavik.utils.SharedUtil;
import com.quasavik.utils.ShowAdUtils;
import com.quasavik.utils.Templetes;
import com.galvirio.ad.AdCVImage;
import com.galvirio.ad.AdCVListener;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.reflect.TypeToken;
import com.libdict.core.Dictionary;
import com.libdict.entities.Word;
import com.libdict.listener.WordGettingListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prilerex.zytzb.R;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文章详情页
 * 图文混排、图文分离、空白模板、双语模板、外部URL
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class ArticleDetailActivity extends BaseSwipeBackActivity implements AdCVListener {

	// Container for the banner ad acvi. showAd rebuilds it after every page load, and the
	// lifecycle methods toggle polling and release it.
	private FrameLayout fl_view;
	private AdCVImage acvi;

	public static final String TAG_WEBVIEW_DATA = "tag_data";
	public static final String TAG_WEBVIEW_CLEAR = "tag_clear";
	
	/** 成功 */
	private static final int SUCCESS = 0;
	/** 失败 */
	private static final int FAILURE = -1;
	/** 点赞次数 */
	private static final int SUCCESS_COUNT = 1;
	/** 点赞次数失败 */
	private static final int FAILURE_COUNT = 2;

	private static final int NO_COUNT = 3;

	/** 加载详情数据 */
	private static final int GET_DATA = 500;
	
	// Parsed article, set by adapterJson; stays null until the first JSON arrives, which is why
	// the like and share buttons check it.
	private Article article;
	// Working record for the current article. It comes from the intent or push extras, adapterJson
	// and a special-list click overwrite it field by field, and it is what gets saved, unsaved and
	// handed to other screens.
	private Save save;

	private AnalysisUtils au;

	private ShareUtils shareUtil;

	// UI组件
	private TextView tvTitle;
	private TextView tvGreat;
	private View vRefresh;
	private WebView webView;
	private View btBack;
	private View btGreat;
	private View btShare;
	private View btSave;
	private View btFont;
	private View btDict;
	private ImageView ivSave;
	private ImageView ivGreat;
	private View dictLayout;
	private TextView tvWordName;
	private TextView tvWordDesc;
	private Word word;
	private Animation animDictShow, animDictHide;
	// Set by the animation listeners while a show or hide runs, so the same animation is not
	// restarted midway.
	private boolean isDictShowing, isDictHiding;

	// 相关文章
	private LinearLayout specialItemLayout;
	private LinearLayout relatedLayout;
	private LinearLayout specialLayout;
	private TextView tvSpecial;

	// Mirrors whether save is in the saved list; read once in init and flipped on every btSave
	// click.
	private boolean isSaved;

	// Main-thread handler used by the JS bridge methods, which WebView calls off the UI thread, to
	// run view changes on the UI thread.
	private Handler handler = new Handler();

	/** Handler中传来的点赞次数 */
	private List<Integer> countGreat;
	private FrameLayout framelayout;
	
	// Created on the main thread, so HTTP callbacks hand results to the UI here. SUCCESS comes
	// after a like post, GET_DATA from init, and SUCCESS_COUNT or FAILURE_COUNT from
	// getGreatCount.
	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 请求成功,点赞数+1
			case SUCCESS:
				System.out.println("SUCCESS POST");
				// Marks the article as liked so getGreat will not post again and onResume shows
				// the liked icon.
				ColumnCustomUtils.putBoolean(save.articleId, true);
				ivGreat.setImageResource(R.drawable.btn_common_greatclick);
				// Non-empty text must parse as an integer, e.g. "12" becomes "13"; empty text
				// means no count was shown yet, so it starts at 1.
				if (!"".equals(tvGreat.getText().toString().trim())) { //原来有数据
					String greatString = tvGreat.getText().toString();
					int i = Integer.valueOf(greatString);
					tvGreat.setText(++i + "");
				} else { 					// 原来无数据
					tvGreat.setVisibility(View.VISIBLE);
					tvGreat.setText(1 + "");
				}
				break;

			case GET_DATA:
				save = (Save) msg.obj;
				loadDetailData(save);
				break;
			// get 获取点赞次数
			case SUCCESS_COUNT:
				Bundle bundle = msg.getData();
				// Only element 0 is shown. It is cached under "nonetCounts", a single key shared
				// by all articles, for use when a later count request fails.
				countGreat = (List<Integer>) bundle.getSerializable("greatCounts");
				if (countGreat.size() > 0) { // 数据条数
					int counts = countGreat.get(0);
					tvGreat.setVisibility(View.VISIBLE);
					tvGreat.setText(counts + ""); // 显示数据
					tvGreat.invalidate();
					ColumnCustomUtils.putString("nonetCounts", counts+"");
				}
				break;
			// 获取点赞次数失败
			case FAILURE_COUNT:
				// Falls back to the last count stored by SUCCESS_COUNT, or "0" if none was ever
				// stored.
				String counts = ColumnCustomUtils.getString("nonetCounts", "0");
				tvGreat.setVisibility(View.VISIBLE);
				tvGreat.setText(counts);
				tvGreat.invalidate();
				break;
			default:
				break;

			}
		}
	};

	// Binds every view field; registeredEvents and init use these fields, so this must run before
	// them.
	@Override
	public void findViews() {
		setContentView(R.layout.activity_news_detail);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvGreat = (TextView) findViewById(R.id.tvGreat);

		vRefresh = findViewById(R.id.vRefresh);
		webView = (WebView) findViewById(R.id.webView);

		btBack = findViewById(R.id.btBack);
		btGreat = findViewById(R.id.btGreat);
		btShare = findViewById(R.id.btShare);
		btSave = findViewById(R.id.btSave);
		ivSave = (ImageView) findViewById(R.id.ivSave);
		ivGreat = (ImageView) findViewById(R.id.ivGreat);
		dictLayout = findViewById(R.id.dictLayout);
		// The word views are looked up inside dictLayout, not the whole layout.
		tvWordName = (TextView) dictLayout.findViewById(R.id.tvWordName);
		tvWordDesc = (TextView) dictLayout.findViewById(R.id.tvWordDesc);
		btFont = findViewById(R.id.btFont);

		// 相关文章
		specialItemLayout = (LinearLayout) findViewById(R.id.specialItemLayout);
		fl_view = (FrameLayout) findViewById(R.id.fl_view);
		relatedLayout = (LinearLayout) findViewById(R.id.relatedLayout);
		specialLayout = (LinearLayout) findViewById(R.id.specialLayout);
		tvSpecial = (TextView) findViewById(R.id.tvSpecial);
		btDict = findViewById(R.id.btDict);
		
		framelayout = (FrameLayout) findViewById(R.id.framelayout);
	}

	@Override
	public void registeredEvents() {
		// The activity is the click listener for all buttons; onClick dispatches on the view id.
		btBack.setOnClickListener(this); // back
		btGreat.setOnClickListener(this); // great
		btShare.setOnClickListener(this); // share
		btSave.setOnClickListener(this); // save
		btFont.setOnClickListener(this);
		btDict.setOnClickListener(this);
		// Consumes every touch on the dictionary panel so taps on it never reach the web page
		// underneath.
		dictLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void init() {
		System.out.println("init");
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT); 
		au = new AnalysisUtils(this);
		shareUtil = new ShareUtils(this);
		
		// "DATA" holds a Save when opened from a list or the special list. Without it the screen
		// was opened from a push, and only ColumnId and ArticlePath extras are available.
		save = (Save) getIntent().getSerializableExtra("DATA");
		if(save != null) {
			// Posting instead of loading right away defers loadDetailData until init returns, so
			// the WebView settings and clients below are installed first.
			Message ms = taskHandler.obtainMessage();
			ms.what = GET_DATA;
			ms.obj = save;
			taskHandler.sendMessage(ms);
		} else {				//推送
			save = new Save();
			save.columnId = getIntentData("ColumnId");
			save.path = getIntentData("ArticlePath");
		}

		// For a push-built Save only columnId and path are set at this point.
		isSaved = SavedListActivity.SaveUtils.contains(save);
		ivSave.setImageResource(isSaved ? R.drawable.btn_common_saved : R.drawable.btn_common_save);
		
		initWebSettings();

		// An article from a list is loaded by GET_DATA above.
		if (getIntent().getSerializableExtra("DATA") == null)
			loadDetailData(save);

		// The hide animation sets the panel GONE in its end callback; the show animation gets its
		// listener inside translate.
		animDictShow = AnimationUtils.loadAnimation(this, R.anim.dict_trans_show);
		animDictHide = AnimationUtils.loadAnimation(this, R.anim.dict_trans_hide);
		animDictHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isDictHiding = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dictLayout.setVisibility(View.GONE);
				isDictHiding = false;
			}
		});
	}

	// Adds one title row per related article and shows the block only when the list is non-empty;
	// the rows get no click handler.
	private void addRelatedArticle(Save save) {
		if (save.relatedArticles != null) {
			for (RelatedArticle ra : save.relatedArticles) {
				View itemView = getLayoutInflater().inflate(R.layout.activity_news_detail_special_list_item,
						relatedLayout, false);
				TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvTitle.setText(ra.title);
				relatedLayout.addView(itemView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			if (save.relatedArticles.size() > 0) {
				relatedLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	// Builds up to three other articles of the same special from JSON cached under specialId. It
	// returns without change when specialId is null, nothing is cached or parsing yields null. It
	// runs from onPageFinished, so each page load rebuilds the rows.
	public void specialList() {
		if (save.specialId == null) {
			System.out.println("specialId is null a ");
			return;
		}
		String specialJson = SharedUtil.getString(save.specialId, null);
		if (specialJson != null) {
			SpecialArticleListResult result = GsonUtils.instance.fromJson(specialJson, SpecialArticleListResult.class);
			if (result == null)
				return;

			// Copying into a HashSet merges equal entries, and the three rows picked follow the
			// set's unspecified iteration order, not the map's order.
			Set<Normal> articles = new HashSet<Normal>(result.articles.values());

			// 过滤掉自己, 取前三条
			Collection<Normal> collection = Collections2.filter(articles, new Predicate<Normal>() {
				@Override
				public boolean apply(Normal arg0) {
					return ! TextUtils.equals(arg0.articleId, save.articleId);
				}
			});

			// Takes min(size, 3) items: 5 remaining give 3 rows, 2 give 2, 0 give none.
			final List<Normal> normalList = (new ArrayList<Normal>(collection))
					.subList(0, collection.size() > 3 ? 3 : collection.size());

			specialItemLayout.removeAllViews();
			for (final Normal item : normalList) {
				View itemView = getLayoutInflater().inflate(R.layout.activity_news_detail_special_list_item,
						specialLayout, false);
				TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				int fontSize = SettingUtils.getFontSize();
				// The saved font index 0..2 picks the header size and rows are 2sp smaller, e.g.
				// index 1 gives a header of 18 and rows of 16sp.
				int[] fonts = new int[] { 17, 18, 20 };
				tvTitle.setText(item.title);
				tvSpecial.setTextSize(fonts[fontSize]);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fonts[fontSize] - 2);

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// update save
						save.articleId = item.articleId;
						save.path = item.path;
						save.columnId = item.columnId;
						save.feature = item.feature;
						save.author = item.author;
						save.pictures = item.pictures;
						save.recommendTemplate = item.recommendTemplate;
						save.source = item.source;
						save.thumbnails = item.thumbnails;
						save.title = item.title;
						save.article = item.article;
						save.specialId = item.specialId;
						save.contentMode = item.contentMode;
						save.relatedArticles = item.relatedArticles;

						Intent detail = new Intent(ArticleDetailActivity.this, ArticleDetailActivity.class);
						detail.putExtra("DATA", save);
						startActivity(detail);
					}
				});

				specialItemLayout.addView(itemView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				// Adds a 1px divider after every row except the last.
				if (normalList.indexOf(item) < normalList.size() - 1) {
					View view = new View(this);
					view.setBackgroundColor(Color.parseColor("#d7d7d7"));
					specialItemLayout.addView(view, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1));
				}
			}

			if (articles.size() > 0) {
				specialLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("JavascriptInterface")
	private void initWebSettings() {
		// The analytics JS interface is built around the same chrome client that is installed on
		// the WebView just below.
		WebChromeClient webChromeClient = new WebChromeClient();
		new MobclickAgentJSInterface(ArticleDetailActivity.this, webView, webChromeClient);  
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// After each load the ad is rebuilt, with errors caught so the special list still
				// loads, and the spinner is hidden.
				try {
					showAd();
				} catch (Exception e) {
					e.printStackTrace();
				}
				specialList();
				vRefresh.setVisibility(View.GONE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView never navigates by itself; a failed parse or a
				// missing activity for the view intent is only logged.
				try {
					// Only the app's own server loads here, beside the JS bridges; other links open outside.
					if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Urls.BASE).getHost()))
						webView.loadUrl(url);
					else
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}
	
	
	 // Drops the previous ad view, releases it, creates a new one sized to the screen width and
	 // requests an ad. The view stays GONE until onReceivedAd shows it.
	 public void showAd()//广告显示
	    {
         fl_view.removeAllViews();
	       try {
	            if (acvi != null) {
	            	acvi.release();
	            	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	      
	       try {
			

            acvi = new AdCVImage(this,10,3); 
           // Height scales with screen width, e.g. 1080 px wide gives 1080 × 0.2332… = 251.86,
           // truncated to 251 px.
           int h =(int) (getResources().getDisplayMetrics().widthPixels * 0.233201581027668);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
          	fl_view.addView(acvi, params);
          	// LinearLayout params are set on fl_view itself, which only fits if its parent is a
          	// LinearLayout.
          	fl_view.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h));

          	acvi.setBackgroundColor(0x00000000);
          	ShowAdUtils.setAd(acvi, 0, 0, this);
        	acvi.setVisibility(View.GONE);
			acvi.getAd(1);
			
			
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }

	// Field rather than local because the HTTP success callback reads it as the cache key when the
	// response arrives.
	String url;
	// Does nothing when path is null. Otherwise cached JSON is used without touching the network;
	// with no cache and no network the screen shows a tip and closes; else the JSON is fetched,
	// rendered and then cached.
	private void loadDetailData(Save save) {
		if(save.path != null) {
			// An http or https path is used as-is; with an articleId the detail URL is built from
			// path and id; otherwise the raw path is used.
			if(URLUtil.isNetworkUrl(save.path)) {
				url = save.path;
				Log.d("--webview--", "path:"+url);
			} else if(save.articleId != null) {
				url = Urls.articleDetail(save.path, save.articleId);
			} else {
				url = save.path;
			}
			Log.d("----webview----", url);
			String json = SharedUtil.getString(url, null);
			if (json != null) {
				Log.d("----webview--adapterJson--", json);
				adapterJson(json);
			} else {
				if (!NetworkUtils.isNetworkAvailable(this)) {
					NetworkUtils.noneNetWorkTip(this);
					finish();
				} else {
					HttpClientUtils.get("com.zytzb",url, null, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// Spinner shows when the request starts; failure hides it here,
							// success through render and onPageFinished.
							vRefresh.setVisibility(View.VISIBLE);
						};

						@Override
						public void onSuccess(int statusCode, final String json) {
							// Rendering comes before caching, so if parsing throws, the response
							// is not cached.
							adapterJson(json);
							SharedUtil.putString(url, json);
						}

						@Override
						public void onFailure(Throwable error,
								String content) {
							vRefresh.setVisibility(View.GONE);
							Toast.makeText(ArticleDetailActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {

						}
					});
				}
			}
		}
	}

	// Copies the server's fields into save so saving, sharing and the special list use fresh
	// values, then renders with the template for contentMode.
	public void adapterJson(String json) {
		article = GsonUtils.instance.fromJson(json, Article.class);
		// update save
		Article item = article;
		save.title = item.title;
		save.titleB = item.titleB;
		save.articleId = item.articleId;
		save.path = item.path;
		save.columnId = item.columnId;
		save.feature = item.feature;
		save.author = item.author;
		save.updateTime = item.updateTime;
		save.pictures = item.pictures;
		save.source = item.source;
		save.contentMode = item.contentMode;
		save.thumbnails = item.thumbnails;
		save.specialId = item.specialId;
		save.content = item.content;
		save.contentB = item.contentB;
		save.relatedArticles = item.relatedArticles;
		save.article = item;
		// Mode 2 articles are handed to the single-photo screen with the updated save, and this
		// screen finishes.
		if(item.contentMode == 2){
			Intent photoDetail = new Intent(this, PhotoDetailForSingleActivity.class);
			photoDetail.putExtra("DATA", save);
			startActivity(photoDetail);
			finish();
		}
		au.requestArticleAnalysis(article, AnalysisUtils.ArticleAnalysisType.READ);
		// 根据contentMode, 加载不同模板
		switch (article.contentMode) {

		// 0 → DetailHandler0, 1 and 3 → DetailHandler1, 4 → DetailHandler4, 5 → DetailHandler5, 6
		// → DetailHandler6. Any other value keeps the previous handler, which is null on a first
		// load, so nothing renders.
		case 0: // 图文分离
			System.out.println("图文分离");
			detailHandler = new DetailHandler0();
			break;

		case 1: // 图文混排
			System.out.println("图文混排");
			detailHandler = new DetailHandler1();
			break;

		case 4: // 纯文
			System.out.println("空白模板");
			detailHandler = new DetailHandler4();
			break;

		case 3: // 图表
			System.out.println("图表, 暂用图文混排");
			detailHandler = new DetailHandler1();
			break;

		case 5: // 双语
			System.out.println("双语模板");
			detailHandler = new DetailHandler5();
			break;
			
		case 6: // 外部URL
			System.out.println("外部URL");
			detailHandler = new DetailHandler6();
			break;

		default:
			break;
		}

		// webView is null after onDestroy, so a response arriving after close does not render. The
		// JS object is registered before render loads the page, so page scripts can call
		// clickPicture, translate, cancelTranslate and switchLanguage.
		if (detailHandler != null && webView != null) {
			webView.addJavascriptInterface(detailHandler, "detailHandler");
			detailHandler.setNewsDetail(article).render();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btBack: // 返回
			finish();
			break;

		case R.id.btGreat: // 点赞
			// The like uses save.articleId, which adapterJson has already updated from the server.
			if (article != null) {
				getGreat(save.articleId);
			}
			break;

		case R.id.btFont: // 切换字体大小
			if (detailHandler != null) {
				detailHandler.addFont();
			}
			break;

		case R.id.btSave: // 收藏
			// Saving reports to analytics first, and NumberFormatException and
			// NullPointerException from the report are swallowed so the save itself still happens.
			if (isSaved) {
				SavedListActivity.SaveUtils.unSaved(save);
			} else {
				try {
					au.requestArticleAnalysis(article, AnalysisUtils.ArticleAnalysisType.SAVE);
				} catch (NumberFormatException e) {
				} catch (NullPointerException e) {
				}
				SavedListActivity.SaveUtils.save(save);
			}
			// Flipped after either branch, and the icon is refreshed from the new state.
			isSaved = !isSaved;
			ivSave.setImageResource(isSaved ? R.drawable.btn_common_saved : R.drawable.btn_common_save);
			break;

		case R.id.btShare: // 分享
			if (article != null) {
				// The summary prefers save.description over the article's. The share URL comes
				// from save.article, which adapterJson sets, and otherwise from save.shareUrl.
				if(save.description!=null){
					article.zhaiYao = save.description;
				} else {
					article.zhaiYao = article.description;
				}
				if(save.article!=null){
					article.shareUrl = save.article.shareUrl;
				}else {
					article.shareUrl = save.shareUrl;
				}
				
				ShareUtils.ShareEntity shareEntity = new ShareUtils.ShareEntity();
				shareEntity.setTitle(article.title);
				shareEntity.setContent("<p>I thought you might be interested in this article " + article.title + "</p>" +
				        "<p>DOWNLOAD NEWSREADER</p>" +
				        "<img src='" + Urls.image(article.path, article.articleId, article.firstPictureFileHD()) + "' />");
				shareEntity.setArticle(article);
				
				// Shares the article whose summary and share URL were filled in above.
				shareUtil.show(article);
			}
			break;

		case R.id.btDict:// 字典明细
			// word is the last lookup that succeeded in translate. btDict is disabled while a
			// lookup runs and re-enabled only on success.
			DictActivity.setWord(word);
			Intent intent = new Intent(this, DictActivity.class);
			startActivity(intent);
			break;

		default:
			break;

		}
	}

	// Skips the request when the article is already marked liked locally. Otherwise it posts
	// act=up with the id; success sends SUCCESS and failure sends FAILURE to taskHandler on the
	// main thread.
	private void getGreat(final String articleId) {
		boolean flag = ColumnCustomUtils.getBoolean(save.articleId);//当前新闻已点赞则不再请求
		if (!flag) {
			RequestParams requestParams = new RequestParams();
			requestParams.add("act", "up");
			requestParams.add("articleId",articleId);
			HttpClientUtils.post(Urls.getGreat(), requestParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, final String json) { 
					Message message = taskHandler.obtainMessage();
					message.what = SUCCESS;
					taskHandler.sendMessage(message);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					Message message = taskHandler.obtainMessage();
					message.what = FAILURE;
					taskHandler.sendMessage(message);
					error.printStackTrace();
				}
			});
		}
	}

	/**
	 * 图文分离
	 *
	 */
	private class DetailHandler0 extends DetailHandler {

		/**
		 * The byline prefers the source over the author and is empty when neither is set. Only the
		 * first picture is shown, with a video overlay when medias is present, and the page loads
		 * from an HTML string with a null base URL.
		 */
		@Override
		public void realRender() {
			// 加载Html代码
			String title = article.title;
			String author = "";
			boolean hasSource = ! TextUtils.isEmpty(article.source);
			boolean hasAuthor = ! TextUtils.isEmpty(save.author);
			
			if (hasSource)
				author = "来源：" + article.source;
			else if(hasAuthor)
				author = "By " + save.author;
			
			if(article.updateTime == null || article.updateTime.equals("")) {
				article.updateTime = "0";
			}
			// updateTime holds seconds; appending "000" makes milliseconds, e.g. "60" becomes
			// "60000". An empty or null value is first set to "0".
			String updateTime = DateUtils.parse(article.updateTime + "000") + "";
			String single_img = "";
			if (article.firstPicture() != null) {
				Picture picture = article.firstPicture();
				String imgSrc = Urls.image(article.path, article.articleId, picture.fileHD);
				String desc = picture.description;
				//视频标识
				if(article.medias != null){
					String videoPlayUrl = Urls.video(article.path,article.articleId,article.firstMedia().file).trim();
					single_img = Templetes.single_img_media(ArticleDetailActivity.this,videoPlayUrl, imgSrc, desc);
				}else{
					single_img = Templetes.single_img(ArticleDetailActivity.this, imgSrc, desc);
				}
			}
			String content = article.content;
			String html = Templetes.detail_img_separation(ArticleDetailActivity.this, title,
					author, updateTime, single_img, content);
			webView.loadDataWithBaseURL(null,html+"","text/html", "utf-8",null);
		}

		/**
		 * Called from the page's script; opens the player with the first media's URL, and does
		 * nothing when there is no media.
		 */
		@JavascriptInterface
		public void clickPicture(){
			android.util.Log.i("---------------", "---------------");
			if(article.medias != null){
				String playUrl = Urls.video(article.path, article.articleId,
						article.firstMedia().file).trim();
				android.util.Log.i("playUrl", playUrl);
				Intent intent = new Intent();  
			    intent.putExtra("playUrl", playUrl);  
			    intent.setClass(ArticleDetailActivity.this.getContext(), PlayActivity.class);  
			    ArticleDetailActivity.this.getContext().startActivity(intent); 
			}
		}

	}

	/**
	 * 图文混排
	 *
	 */
	private class DetailHandler1 extends DetailHandler {
		/**
		 * Parses the content with jsoup and swaps each img whose attachmentid matches a picture id
		 * for a singleImg element holding template HTML. If anything throws, content stays "" and
		 * the page shows without a body.
		 */
		@Override
		public void realRender() {
			// 加载Html代码
			String title = article.title;
			String author = "";
			boolean hasSource = ! TextUtils.isEmpty(article.source);
			boolean hasAuthor = ! TextUtils.isEmpty(save.author);
			
			if (hasSource) {
				author = "来源：" + article.source;
			}else if(hasAuthor) {
				author = "By " + save.author;
			}
			
			/** 视频路径 */
			String videoPlayUrl = null;
			
			if(article.updateTime == null || article.updateTime.equals("")) {
				article.updateTime = "0";
			}
			
			String updateTime = DateUtils.parse(article.updateTime+"000") + "";

			String content = "";

			if(article.columnId != null) {
				
			}
			if(article.medias != null){
				videoPlayUrl = Urls.video(article.path, article.articleId,article.firstMedia().file).trim();
			}
			try {
				org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(article.content);

				// 将所有的<img>替换

				org.jsoup.select.Elements imgElements = doc.select("img");

				// Each img is compared against every picture. An img without attachmentid gets ""
				// from attr, matches no picture and stays as it is.
				for (int i = 0; i < imgElements.size(); i++) {

					org.jsoup.nodes.Element imgElement = imgElements.get(i);

					String attachmentid = imgElement.attr("attachmentid");

					for (Picture picture : article.pictures()) {
						if (picture.pictureId.equals(attachmentid)) {
							org.jsoup.nodes.Element singleImgElement = new org.jsoup.nodes.Element(org.jsoup.parser.Tag
									.valueOf("singleImg"), "");
							//视频标签位置
							if(article.medias != null && picture.description != null){
								singleImgElement.html(Templetes.single_img_media(ArticleDetailActivity.this,
										videoPlayUrl,Urls.image(article.path, article.articleId, picture.fileHD),picture.description));
								imgElement.replaceWith(singleImgElement);
							}else if(article.medias != null){
								singleImgElement.html(Templetes.single_img_media_nodesc(ArticleDetailActivity.this,
										videoPlayUrl,Urls.image(article.path, article.articleId, picture.fileHD)));
								imgElement.replaceWith(singleImgElement);
							}else if(picture.description != null){
								singleImgElement.html(Templetes.single_img(ArticleDetailActivity.this, Urls.image(
										article.path, article.articleId, picture.fileHD), picture.description));
								imgElement.replaceWith(singleImgElement);
							}else{
								singleImgElement.html(Templetes.single_img_no_desc(ArticleDetailActivity.this, 
										Urls.image(article.path, article.articleId, picture.fileHD)));
								imgElement.replaceWith(singleImgElement);
							}
						}
					}
				}

				// Serializes only the body's children, so the body tag itself is left out.
				content = doc.body().children().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			String html = Templetes.detail_img_illustrated(ArticleDetailActivity.this, title,
					author, updateTime, content);

			webView.loadDataWithBaseURL(null,html,"text/html", "utf-8",null);
		}
		
		@JavascriptInterface
		public void clickPicture(){
			android.util.Log.i("---------------", "---------------");
			if(article.medias != null){
				String playUrl = Urls.video(article.path, article.articleId,
						article.firstMedia().file).trim();
				android.util.Log.i("playUrl", playUrl);
				Intent intent = new Intent();  
			    intent.putExtra("playUrl", playUrl);  
			    intent.setClass(ArticleDetailActivity.this.getContext(), PlayActivity.class);  
			    ArticleDetailActivity.this.getContext().startActivity(intent); 
			}
		}
	}

	
	private class DetailHandler4 extends DetailHandler {

		/**
		 * Loads the raw content through Templetes.clickable with no title or byline, and does
		 * nothing when the content is empty.
		 */
		@Override
		public void realRender() {
			// 加载Html代码
			if (article == null || TextUtils.isEmpty(article.content))
				return;
			
			webView.loadDataWithBaseURL(null, Templetes.clickable(article.content),"text/html", "utf-8",null);
		}
	}

	/**
	 * 双语
	 *
	 */
	private class DetailHandler5 extends DetailHandler {

		/**
		 * Starts in English. Each switchLanguage call from the page flips the mode and reloads the
		 * whole page with the other title and content.
		 */
		private boolean isEnglishMode = true; // 是否英语模式

		@JavascriptInterface
		public void switchLanguage() {
			isEnglishMode = !isEnglishMode;
			realRender();
		}

		@Override
		public void realRender() {
			// 加载Html代码
			String title = isEnglishMode ? article.title : article.titleB;
			String author = "";
			boolean hasSource = ! TextUtils.isEmpty(article.source);
			boolean hasAuthor = ! TextUtils.isEmpty(save.author);
			
			if (hasSource) {
				author = "来源：" + article.source;
			}else if(hasAuthor) {
				author = "By " + save.author;
			}
			
			if(article.updateTime == null || article.updateTime.equals("")) {
				article.updateTime = "0";
			}
			
			String updateTime = DateUtils.parse(article.updateTime + "000") + "";
			String single_img = "";
			if (article.firstPicture() != null) {
				Picture picture = article.firstPicture();
				String imgSrc = Urls.image(article.path, article.articleId, picture.fileHD);
				// A missing picture description becomes "" here, unlike DetailHandler0, which
				// passes it through.
				String desc = picture.description == null ? "" : picture.description;
				single_img = Templetes.single_img(ArticleDetailActivity.this, imgSrc, desc);
			}
			String content = isEnglishMode ? article.content : article.contentB;
			String html = Templetes.detail_bilingual(ArticleDetailActivity.this, title, author,
					updateTime, single_img, content, isEnglishMode);

			webView.loadDataWithBaseURL(null,html,"text/html", "utf-8",null);
		}
	}
	
	
	private class DetailHandler6 extends DetailHandler {

		/**
		 * Casting webView to ShrinkableWebView requires the layout's WebView to be that type.
		 */
		public DetailHandler6() {
			if (webView == null) // the screen was closed before the article came
				return;
			((ShrinkableWebView)webView).disableShrink();
			webView.getSettings().setUserAgentString("Android");
		}

		@Override
		public void realRender() {
			// The content holds the target URL as text, and the page is loaded from it directly.
			String url;
			if(article!=null && !TextUtils.isEmpty(article.content)){
				url = splitUrlFromContent(article.content);
				Log.d("webview",url + " load");
	            webView.loadUrl(url);
	            
			}else{
				Log.d("webview","url is null.");
			}
		}

		/**
		 * Returns the document text with all whitespace removed, e.g. "<p> a b </p>" becomes "ab".
		 * If parsing throws, it returns null.
		 */
		public String splitUrlFromContent(String content){
			Log.d("webview", content);
			String url = null;
			try {
				org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(content);
				Log.d("webview", doc.text());
				// \s* also matches empty strings, which are replaced by nothing, so the net effect
				// is removing every whitespace run, including inner ones.
				url = doc.text().trim().replaceAll("\\s*|\t|\r|\n", "");
				Log.d("webview", url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return url;
		}

	}

	// Looks only at the top running task and returns true when its package differs from this
	// app's. An empty task list gives false.
	public boolean isApplicationBroughtToBackground(final Context context) { //判断应用是否已切到后台
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	// Fetches a map of article id to like count. Its values are copied into a list and sent as
	// SUCCESS_COUNT, and the handler shows only element 0. Failure sends FAILURE_COUNT.
	private void getGreatCount(final String articleIds) {
		HttpClientUtils.get(Urls.getGreatCount(articleIds), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String json) {
				if (json != null) {
					Log.e("statusCode", statusCode + "");
					Log.e("json", json);
					List<Integer> greatCountLists = new ArrayList<Integer>();
					Map<String, Integer> greatCount = GsonUtils.instance.fromJson(json,
							new TypeToken<Map<String, Integer>>() {
							}.getType());
					for (Integer greatCounts : greatCount.values()) {
						greatCountLists.add(greatCounts);
					}
					Message message = taskHandler.obtainMessage();
					message.what = SUCCESS_COUNT;
					Bundle bundle = new Bundle();
					bundle.putSerializable("greatCounts", (Serializable) greatCountLists);
					message.setData(bundle);
					taskHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Message message = taskHandler.obtainMessage();
				message.what = FAILURE_COUNT;
				taskHandler.sendMessage(message);
				error.printStackTrace();
			}
		});
	}

	// Set only after webView.onPause succeeded, so onResume calls webView.onResume only after a
	// matching pause.
	private boolean isOnPause = false;
	


	@Override
	protected void onResume() {
		android.util.Log.i("ArticleDetail_onResume", "----onResume----");
		
		try {
			if (isOnPause) {
				if(webView != null) {
					// Called by reflection; any failure, such as the method not being found, is
					// caught and logged.
					webView.getClass().getMethod("onResume").invoke(webView, (Object[])null);
				}
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		super.onResume();
		
		if (acvi != null) {
			acvi.setPolling(true);//启动轮询
		}
		
		// Restores the liked icon from the flag stored when a like post succeeded.
		if (ColumnCustomUtils.getBoolean(save.articleId)) {
			ivGreat.setImageResource(R.drawable.btn_common_greatclick);
		}
		if (save != null && save.articleId != null) {
			// ColumnId is only set for push launches. With no ColumnId, or a matching column, the
			// like count is fetched. Otherwise a new Save is built from the push extras and that
			// article is loaded, without a count fetch.
			String columnId = getIntentData("ColumnId");
			if (columnId == null || TextUtils.equals(save.columnId, columnId)) { //同一条新闻, 或从列表打开
				getGreatCount(save.articleId);
			} else {  // 推送新闻
				Save pushSave = new Save();
				pushSave.columnId = getIntentData("ColumnId"); 
				pushSave.path = getIntentData("ArticlePath");
				loadDetailData(pushSave);
			}
			Log.e("----out----", save.articleId);
		}
	}

	@Override
	protected void onPause() {
		// Pauses the WebView and stops ad polling after the base class pause.
		super.onPause();

		try {
			if(webView != null) {
				webView.getClass().getMethod("onPause").invoke(webView, (Object[])null);
				isOnPause = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (acvi != null) {
			acvi.setPolling(false);//停止轮询
		}
		
		Log.d("ArticleDetail---onpause---", "----onpause----");
	}

	@Override
	protected void onDestroy() {
		// Empties the WebView container, hides and destroys the WebView, and sets the field to
		// null so late callbacks skip rendering. The ad is released and the font index stored so
		// the next screen opens at the same size.
		super.onDestroy();

		if(webView != null) {
			framelayout.removeAllViews();
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		isOnPause = false;
		
		if (acvi != null) {
			acvi.release();//释放广告资源
		}
		
		if (detailHandler != null) {
			SettingUtils.putFontSize(detailHandler.fontSize);
		}
		
		Log.d("---onDestory---", "----onDestory----");
	}

	// Static helper that clears the given WebView's cache (including disk files, as true
	// requests), history, SSL choices, form data, focus and find matches.
	public static void clearWebViewAbsolutely(WebView webView) {
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearView();
        webView.clearSslPreferences();
        webView.clearDisappearingChildren();
        webView.clearFocus();
        webView.clearFormData();
        webView.clearMatches();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share library's SSO handler gets the result first when one matches requestCode; then
		// codes 1 and 2 with RESULT_OK show a toast.
		UMSsoHandler ssoHandler = UmengShare.getInstance().getSsoHandler(requestCode);
		if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
			case 2:
				Toast.makeText(this, "Successfully sent!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	// Current template. adapterJson replaces it for each known mode, the font button uses it, and
	// onDestroy stores its font index.
	private DetailHandler detailHandler;
	// Reset to 255 on every translate, so the panel background is black at alpha 155 and the text
	// is fully opaque white.
	int alpha = 255;
	// Pending callbacks on this handler are cleared at the start of every translate.
	private Handler hideHandler = new Handler();
	// Base for the templates. It holds the article and the font index, wraps realRender with the
	// spinner and text size, and exposes the dictionary JS methods shared by every template.
	private abstract class DetailHandler {

		protected Article article;
		public int fontSize;
		protected WebSettings.TextSize[] fonts;
		/**
		 * Set by translate. The next cancelTranslate only clears it; a later cancel actually hides
		 * the panel.
		 */
		private boolean isWord;

		public DetailHandler() {
			// The stored font index must be 0..2 to index fonts.
			fontSize = SettingUtils.getFontSize();
			fonts = new WebSettings.TextSize[] { WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER,
					WebSettings.TextSize.LARGEST };
		}
		protected void addFont() {
			btFont.setVisibility(View.GONE);
			// Cycles 0→1→2→0, e.g. 2 wraps to 0 (NORMAL), and applies the size to the WebView
			// without reloading.
			fontSize = (fontSize + 1) % 3;
			webView.getSettings().setTextSize(fonts[fontSize]);
			btFont.setVisibility(View.VISIBLE);
		}

		public abstract void realRender();

		public DetailHandler setNewsDetail(Article articleDetail) {
			this.article = articleDetail;
			return this;
		}

		@JavascriptInterface
		public void cancelTranslate() { // 取消取词解析
			if (isWord)
				isWord = false;
			else {
				// Hides only when the panel is showing and not already hiding; the animation
				// starts on the main thread and its end callback sets it GONE.
				if (dictLayout.getVisibility() != View.GONE && !isDictHiding) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dictLayout.startAnimation(animDictHide);
						}
					});
				}
			}
		}

		@JavascriptInterface
		public void translate(final String word) { // 取词解析

			// The flag is set even when word translation is turned off in settings, so the
			// following cancel still only clears it.
			isWord = true;
			if (SettingUtils.getIsTextTranslation()) {
				hideHandler.removeCallbacksAndMessages(null);
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The show animation starts only when the panel is hidden and not already
						// animating in; otherwise only the colours are reset.
						if (dictLayout.getVisibility() != View.VISIBLE && !isDictShowing) {
							animDictShow.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									isDictShowing = true;
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									isDictShowing = false;
									
								}
							});
							
							alpha = 255;
							dictLayout.setBackgroundColor(Color.argb(alpha-100, 0, 0, 0));
							tvWordName.setTextColor(Color.argb(alpha, 255, 255, 255));
							tvWordDesc.setTextColor(Color.argb(alpha, 255, 255, 255));
							dictLayout.setVisibility(View.VISIBLE);
							dictLayout.startAnimation(animDictShow);
						} else {
							alpha = 255;
							dictLayout.setBackgroundColor(Color.argb(alpha-100, 0, 0, 0));
							tvWordName.setTextColor(Color.argb(alpha, 255, 255, 255));
							tvWordDesc.setTextColor(Color.argb(alpha, 255, 255, 255));
						}

						// Restores apostrophes encoded by the page, e.g. "don%27t" becomes
						// "don't".
						final String strWord = word.replace("%27", "'");

						System.out.println("---*********---" + strWord + word);

						// An empty first meaning counts as failure. Failure leaves btDict
						// disabled, so the previous word is never handed to the dictionary screen
						// for a word that failed.
						Dictionary.getInstance().findWord(getContext(), strWord, new WordGettingListener() {
							@Override
							public void onStart() {
								tvWordName.setText(strWord);
								tvWordDesc.setText("正在为您查询，请稍候...");
								btDict.setEnabled(false);
							}

							@Override
							public void onSuccess(Word word) {
								if (TextUtils.isEmpty(word.firstMean())) {
									onFailure(new Exception("word mean is null"));
								} else {
									ArticleDetailActivity.this.word = word;

									tvWordDesc.setText(word.firstMean());
									btDict.setEnabled(true);
								}
							}

							@Override
							public void onFailure(Exception ex) {
								tvWordDesc.setText("很抱歉，没有相关翻译内容!");
							}
						});

					}
				});
				
			}
		}
		
		/**
		 * Applies the text size before loading, so the new page renders at the chosen size. The
		 * load runs asynchronously, so the spinner hidden here is also hidden again in
		 * onPageFinished.
		 */
		public void render() {
			vRefresh.setVisibility(View.VISIBLE);
			webView.getSettings().setTextSize(fonts[fontSize]);
			realRender();
			vRefresh.setVisibility(View.GONE);
		};

	}

	/* ---------- 相关接口监听 ---------- */
	@Override
	public void onClickAd() {
		
	}

	@Override
	public void onFailedAd(int arg0) {
		
	}

	@Override
	public void onPlayAdFinished() {
		
	}

	// showAd leaves the ad view GONE; it and its container become visible only once an ad arrives.
	@Override
	public void onReceivedAd() {
		if (acvi != null) {
			acvi.setVisibility(View.VISIBLE);
		}
		fl_view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onShowAd() {
		
	}

}
