/*
 * Shows the recommended news feed as a pull-to-refresh list and opens the chosen entry in a detail
 * screen picked by its column group and content mode. fetchDatas loads the feed with an AsyncTask,
 * from the SharedUtil cache or the network, then replaces items on the UI thread.
 * setUserVisibleHint and init coordinate through isNoneFetched. A hidden tab that never loaded
 * fetches from cache when its views are set up, and a visible empty tab fetches from the network.
 */
package com.prilerex.zytzb.ui.nfragments;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasavik.adapters.RecommendListAdapter;
import com.quasavik.constants.ColumnGroup;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Recommend;
import com.quasavik.entries.Save;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpUtils2;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.NetworkUtils;
import com.quasavik.utils.SharedUtil;
import com.quasavik.views.RefreshLayout;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prilerex.zytzb.R;
import com.prilerex.zytzb.newsdetail.mode.weburl.ui.WebUrlActivity;
import com.prilerex.zytzb.ui.ArticleDetailActivity;
import com.prilerex.zytzb.ui.NewsFragment;
import com.prilerex.zytzb.ui.PhotoDetailForSingleActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendNewsFragment extends NewsFragment implements AdapterView.OnItemClickListener, RefreshLayout.OnRefreshListener {
	private View vRefresh;
	private RefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * Shared with the adapter by reference, so it is refilled in place rather than reassigned.
	 */
	private List<Recommend> items = new ArrayList<Recommend>();
	private RecommendListAdapter adapter;

	/**
	 * True after the fragment has been hidden; init then loads with COULD_CACHE.
	 */
	private boolean isNoneFetched;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_layout, container, false);
	}

	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		vRefresh = findViewById(R.id.vRefresh);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
	}

	@Override
	public void registerEvents() {
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageUtils.getInstance(), true, false));
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void init() {
		adapter = new RecommendListAdapter(getActivity(), items);
		// Shows the ListView only when there is at least one row, so an empty feed leaves only the
		// refresh view visible.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				int v = items.size() > 0 ? View.VISIBLE : View.GONE;
				listView.setVisibility(v);
			}
		});
		listView.setAdapter(adapter);
		if (isJustCleared()) {
			vRefresh.setVisibility(View.GONE);
		} else {
			vRefresh.setVisibility(View.VISIBLE);
			if (isNoneFetched) {
				fetchDatas(Refresh.COULD_CACHE);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds a Save record from the tapped Recommend, taking most fields from its nested
		// article, and sends it as the "DATA" extra. r.article must not be null here.
		Recommend r = items.get(position);

		Save save = new Save();

		save.title = r.title;
		save.titleB = r.titleB;
		save.articleId = r.article.articleId;

		save.path = r.article.path;
		save.columnId = r.article.columnId;
		save.feature = r.article.feature;
		save.author = r.article.author;
		save.updateTime = r.article.updateTime;

		save.pictures = r.article.pictures;
		save.recommendTemplate = r.recommendTemplate;
		save.source = r.source;

		save.article = r.article;
		save.contentMode = r.article.contentMode;

		save.thumbnails = r.article.thumbnails;

		save.specialId = r.specialId;

		save.content = r.article.content;
		save.contentB = r.article.contentB;
		save.relatedArticles = r.relatedArticles;
		save.description = r.description;

		// The Article sent with the record is a new one holding only the title, share URL, id,
		// pictures and update time. The Recommend's own title is used, not the article's.
		save.article = new Article();
		save.article.title = r.title;
		save.article.shareUrl = r.article.shareUrl;
		save.article.articleId = r.article.articleId;
		save.article.pictures = r.article.pictures;
		save.article.updateTime = r.article.updateTime;

		Intent intent = new Intent();
		intent.putExtra("DATA", save);
		String group = ColumnGroup.get(r.article.columnId);
		// Routing order: a column in the "PHOTO" group, or an article contentMode of 2, opens the
		// single-photo view. Otherwise a contentMode of 6 on the Recommend itself, not on its
		// article, opens the web page view. Everything else opens the article view.
		if ("PHOTO".equals(group) || r.article.contentMode == 2) {
			intent.setClass(getActivity(), PhotoDetailForSingleActivity.class);
		} else {
			if (r.contentMode == 6) {
				intent.setClass(getActivity(), WebUrlActivity.class);
			} else {
				intent.setClass(getActivity(), ArticleDetailActivity.class);
			}
		}
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		fetchDatas(Refresh.REFRESH);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("onResume", "---------RE----onResume--------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with interrupt stops onPostExecute from running against views that are
		// already destroyed.
		if (task != null) {
			task.cancel(true);
		}
	}

	private AsyncTask<Void, Void, State> task;

	/**
	 * REFRESH goes straight to the network. COULD_CACHE uses the cached JSON and goes to the
	 * network only if that is empty.
	 */
	private enum Refresh {
		REFRESH, COULD_CACHE
	}

	private void fetchDatas(final Refresh refresh) {
		// A load already running makes this call do nothing, so overlapping refreshes never race
		// on items.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new AsyncTask<Void, Void, State>() {

				protected void onPreExecute() {

				};

				protected State doInBackground(Void... params) {
					State state = new State();
					try {
						String url = Urls.recommendNews();
						Log.d("webview", url);
						String json;
						if (refresh == Refresh.COULD_CACHE) {
							// The cache key drops everything from the first '?' onward, so the
							// query string does not split the cache.
							json = SharedUtil.getString(url.split("\\?")[0]);
							if (TextUtils.isEmpty(json)) {
								json = HttpUtils2.doGet(url);
							}
						} else {
							json = HttpUtils2.doGet(url);
						}
						// The JSON is stored only after parseRecommendNews succeeds, so a response
						// that cannot be parsed is never cached.
						state.data = GsonUtils.parseRecommendNews(json);
						SharedUtil.putString(url.split("\\?")[0], json);
					} catch (Exception e) {
						state.e = e;
					}
					return state;
				}

				protected void onPostExecute(State state) {
					// On success the list is replaced; on failure the previous rows remain and
					// only a no-network tip may appear.
					if (state.e == null) {
						items.clear();
						items.addAll((List<Recommend>) state.data);
						adapter.notifyDataSetChanged();
					} else {
						if (getUserVisibleHint() && !NetworkUtils.isNetworkAvailable(getActivity())) {
							NetworkUtils.noneNetWorkTip(getActivity());
						}
					}
					refreshLayout.onRefreshComplete();

					// The spinner is hidden for a visible tab in every case. For a hidden tab it
					// is hidden only once rows exist.
					if (getUserVisibleHint()) {
						// 如果可见的话
						vRefresh.setVisibility(View.GONE);
					} else {
						// 如果不可见
						if (!items.isEmpty()) {
							vRefresh.setVisibility(View.GONE);
						}
					}
				}
			};
			task.execute();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isJustCleared()) {
			isNoneFetched = false;
			if (vRefresh != null) {
				vRefresh.setVisibility(View.GONE);
			}
		} else {
			// vRefresh can be null here because this callback can come before the views are found.
			if (isVisibleToUser) {
				// 如果可见
				if (items.isEmpty()) {
					isNoneFetched = false;
					fetchDatas(Refresh.REFRESH);
				}
			} else {
				// 如果不可见
				isNoneFetched = true;
				if (items.isEmpty()) {
					if (vRefresh != null) {
						vRefresh.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Carries the worker thread's result to onPostExecute: the parsed list or the caught
	 * exception.
	 */
	private class State {
		public Object data;
		public Exception e;
	}

	@Override
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	private final static String ACTION = "FLUSH";
}
