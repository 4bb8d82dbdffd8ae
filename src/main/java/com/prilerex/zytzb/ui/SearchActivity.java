/*
 * Lets the user type a query, fetches matching news from the search address, and lists the results
 * in a RecyclerView; tapping a row opens that item in ArticleDetailActivity. The HTTP success
 * callback turns a JSON object of Save values into a sorted list and posts it to the Handler in a
 * Message bundle. The Handler builds the adapter on the first result and swaps its data on later
 * ones. newsList is shared between the Handler and onItemClick, so row positions index the latest
 * results. A query starts from the search text view through search(), or from the keyboard's
 * search action.
 */
package com.prilerex.zytzb.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavik.adapters.MyRecycleAdapter;
import com.quasavik.base.BaseNoSlidingActivity;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Picture;
import com.quasavik.entries.Save;
import com.quasavik.listener.MyItemClickListener;
import com.quasavik.listener.SimpleTextWatcher;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpClientUtils;
import com.quasavik.widget.DividerItemDecoration;
import com.quasavik.widget.MySearchView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prilerex.zytzb.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseNoSlidingActivity implements
		MyItemClickListener, TextView.OnEditorActionListener {
	private View btBack;
	private MySearchView mFound_search_view;
	private TextView mTextview_search;
	private RecyclerView mRecyclerView;
	private MyRecycleAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Starts true, so tapping search before typing anything shakes the search row instead of
	 * sending a query. The text watcher in registeredEvents keeps it in step with the field.
	 */
	private boolean isTextEmpty = true;
	private RelativeLayout mRl_search_layout;
	private List<Save> newsList;
	private List<Picture> pictureList;
	private static final int FAILURE = -1;
	private static final int SUCCESS = 0;
	/**
	 * Receives the results that getSearchResult's success callback posts. SUCCESS replaces
	 * newsList and pictureList with the bundle's lists; any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Bundle bundle = msg.getData();
				newsList = (List<Save>) bundle.getSerializable("searchNews");
				pictureList = (List<Picture>) bundle.getSerializable("pictures");
				System.out.println("SUCCESS-----------------");
				// The divider decoration is added only when the adapter is first created, so
				// repeated searches don't stack dividers.
				if (mAdapter == null) {
					mAdapter = new MyRecycleAdapter(newsList, pictureList);
					mRecyclerView.addItemDecoration(new DividerItemDecoration(
							SearchActivity.this, LinearLayoutManager.VERTICAL));
				} else {
					Log.i("notify", "notify");
					// An existing adapter is handed only the news list; pictureList reaches the
					// adapter only through the constructor on the first result.
					mAdapter.setAdapterData(newsList);
					mAdapter.notifyDataSetChanged();
				}
				mRecyclerView.setAdapter(mAdapter);

				// The listener is set again on every result, so clicks always reach onItemClick,
				// which reads newsList.
				mAdapter.setOnItemClickListener(SearchActivity.this);
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	public void findViews() {
		// The content view must be set before the views are looked up, and registeredEvents and
		// init use these fields, so this method has to run first.
		setContentView(R.layout.fragment_search);
		mRecyclerView = (RecyclerView)findViewById(R.id.my_recycler_view);
		btBack = findViewById(R.id.btBack);
		mFound_search_view = (MySearchView) findViewById(R.id.home_search_view);
		mTextview_search = (TextView) findViewById(R.id.textview_search);
		mRl_search_layout = (RelativeLayout) findViewById(R.id.rl_search_layout);
	}

	@Override
	public void registeredEvents() {
		btBack.setOnClickListener(this);
		mTextview_search.setOnClickListener(this);
		mFound_search_view.setOnEditorActionListener(this);

		mFound_search_view.addTextWatcher(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Tests the raw text, so a query of only spaces counts as non-empty here even
				// though getSearchResult trims it.
				isTextEmpty = TextUtils.isEmpty(s);

			}

		});

	}

	@Override
	public void init() {

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBack:
			finish();
			break;
		case R.id.textview_search:
			search();
			break;
		default:
			break;
		}

	}

	private void search() {
		if (isTextEmpty) {

			// 播放一个lay的抖动动画
			Animation shakeAnimation = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			// setFillAfter holds the row at the animation's end state once the shake stops.
			shakeAnimation.setFillAfter(true);
			mRl_search_layout.startAnimation(shakeAnimation);
		} else {

			getSearchResult(mFound_search_view.getEditText());
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action is consumed; other actions return false so the default
		// handling runs. The search action is consumed even when the text is empty, which then
		// only hides the keyboard.
		boolean handle = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}

			if (!TextUtils.isEmpty(mFound_search_view.getEditText())) {

				getSearchResult(mFound_search_view.getEditText());
				handle = true;

			} else {
				handle = true;
			}

		}
		return handle;
	}

	private void getSearchResult(Editable editText) {
		String url = null;
		// The trimmed query is URL-encoded as UTF-8 before Urls.searchNews builds the address; for
		// example "hot news " becomes "hot+news".
		try {
			url = Urls.searchNews(URLEncoder.encode(editText.toString().trim(),
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpClientUtils.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				System.out.println("请求搜索新闻");
			}

			@Override
			public void onSuccess(int statusCode, String json) {
				// A null body posts no message, so the list keeps its previous results.
				if (json != null) {
					Log.i("json", json);
					List<Save> searchNewsList = new ArrayList<Save>();
					// This list is sent to the Handler empty; no pictures are read from the
					// response.
					List<Picture> pictureList = new ArrayList<Picture>();
					// The response is parsed as a JSON object whose values are Save items; its
					// keys are dropped.
					Map<String, Save> searchNewsMap = GsonUtils.instance
							.fromJson(
									json,
									new TypeToken<Map<String, Save>>() {
									}.getType());

					Iterator<Save> iterator = searchNewsMap.values().iterator();
					while (iterator.hasNext()) {
						Save searchNews = iterator.next();
						searchNewsList.add(searchNews);
						// Sorting after each add leaves the final list in Save's natural order.
						Collections.sort(searchNewsList);

					}
					// The lists travel to the Handler inside a Bundle. They are cast to
					// Serializable to fit it, which ArrayList satisfies.
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					message.what = SUCCESS;

					bundle.putSerializable("searchNews",
							(Serializable) searchNewsList);
					bundle.putSerializable("pictures",
							(Serializable) pictureList);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request is only logged, and the list stays as it was.
				error.printStackTrace();
			}
		});
	}

	@Override
	public void onItemClick(View view, int postion) {
		// postion indexes newsList, the list the adapter was last given. The Save is passed whole
		// as the "DATA" extra.
		Save news = newsList.get(postion);

		Intent intent = new Intent();
		intent.putExtra("DATA", news);
		intent.setClass(this, ArticleDetailActivity.class);
		startActivity(intent);

	}

}
