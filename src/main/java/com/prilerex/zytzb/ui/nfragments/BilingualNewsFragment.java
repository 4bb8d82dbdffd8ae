/*
 * Shows a column's bilingual news as a list in a tab, and loads it only when needed.
 * setUserVisibleHint reads the column id from the arguments. If the tab becomes visible with an
 * empty list, it starts a network fetch. If the tab is hidden, it marks a fetch as pending, and
 * init later runs that fetch with the cache allowed. fetchDatas runs one AsyncTask at a time,
 * fills the shared items list and notifies the adapter, whose observer hides the ListView while
 * the list is empty. Tapping a row copies the article into a Save and opens a photo, web or
 * article detail screen.
 */
package com.prilerex.zytzb.ui.nfragments;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasavik.adapters.BilingualListAdapter;
import com.quasavik.constants.ColumnGroup;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Normal;
import com.quasavik.entries.NormalResult;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description: 双语新闻
 */
public class BilingualNewsFragment extends NewsFragment implements
		AdapterView.OnItemClickListener, RefreshLayout.OnRefreshListener {

	/**
	 * REFRESH always goes to the network. COULD_CACHE first uses the stored response for the URL
	 * and falls back to the network only when that response is empty.
	 */
	private enum Refresh {
		REFRESH, COULD_CACHE
	}

	/**
	 * Loading view for a tab with no items. It is hidden once a fetch finishes while the tab is
	 * visible, or once a fetch yields items.
	 */
	private View vRefresh;

	/**
	 * 加载更多的ListView
	 */
	private ListView listView;
	/**
	 * 刷新获得布局
	 */
	private RefreshLayout refreshLayout;

	/**
	 * 封装对象的集合
	 */
	private List<Normal> items = new ArrayList<Normal>();
	/**
	 * 适配器
	 */
	private BilingualListAdapter adapter;

	/**
	 * 是否获取
	 */
	private boolean isNoneFetched;
	/**
	 * 网络加载的线程
	 */
	private AsyncTask<Void, Void, State> task;
	/**
	 * 栏目的id
	 */
	private String columnId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_layout_top10, container,
				false);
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
		listView.setOnScrollListener(new PauseOnScrollListener(ImageUtils
				.getInstance(), true, false));
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void init() {

		// The adapter wraps the same items list that fetchDatas and adapterData replace, so every
		// change must be followed by notifyDataSetChanged.
		adapter = new BilingualListAdapter(getActivity(), items);

		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				int v = items.size() > 0 ? View.VISIBLE : View.GONE;
				listView.setVisibility(v);
			}
		});

		listView.setAdapter(adapter);

		// A just-cleared tab shows no loading view and fetches nothing. Otherwise, a fetch
		// deferred while the tab was hidden runs now and may use the cached copy.
		if (isJustCleared()) {
			vRefresh.setVisibility(View.GONE);
		} else {
			vRefresh.setVisibility(View.VISIBLE);
			if (isNoneFetched) {
				fetchDatas(Refresh.COULD_CACHE);
			}
		}

	}

	/**
	 * Replaces the whole list with the parsed articles rather than appending to it.
	 */
	public void adapterData(String data) {
		items.clear();
		items.addAll(parse(data));
		adapter.notifyDataSetChanged();
	}

	/**
	 * 解析原始数据
	 */
	public List<Normal> parse(String data) {
		List<Normal> items = new ArrayList<Normal>();

		// The response keeps its articles in a map, so the values are copied into a list and
		// sorted by Normal's own ordering. A response with no articles map makes values() throw.
		NormalResult result = GsonUtils.instance.fromJson(data, NormalResult.class);
		Map<String, Normal> articles = result.articles;
		Collection<Normal> values = articles.values();
		Iterator<Normal> iterator = values.iterator();
		while (iterator.hasNext()) {
			Normal normal = iterator.next();
			items.add(normal);
		}
		Collections.sort(items);
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses position directly as the index into items, matching the adapter's rows one to one.
		Normal item = items.get(position);

		Save save = new Save();
		save.articleId = item.articleId;
		save.path = item.path;
		save.columnId = item.columnId;
		save.feature = item.feature;
		save.author = item.author;
		save.source = item.source;
		save.updateTime = item.updateTime;
		save.recommendTemplate = item.recommendTemplate;
		save.thumbnails = item.thumbnails;
		save.title = item.title;
		save.titleB = item.titleB;
		save.content = item.content;
		save.contentB = item.contentB;
		save.specialId = item.specialId;
		save.contentMode = item.contentMode;
		save.relatedArticles = item.relatedArticles;
		save.pictures = item.pictures;
		save.description = item.description;

		save.article = new Article();
		save.article.title = item.title;
		save.article.shareUrl = item.shareUrl;
		save.article.articleId = item.articleId;
		save.article.pictures = item.pictures;
		save.article.updateTime = item.updateTime;

		Intent detail = new Intent();
		detail.putExtra("DATA", save);
		// Photo-group columns and contentMode 2 open the photo viewer, contentMode 6 opens the web
		// view, and anything else opens the article screen. The photo check comes first, so a
		// PHOTO-group item with contentMode 6 still opens the photo viewer.
		String group = ColumnGroup.get(item.columnId);
		if ("PHOTO".equals(group) || item.contentMode == 2) {
			detail.setClass(getActivity(), PhotoDetailForSingleActivity.class);
		} else if(item.contentMode == 6){
			detail.setClass(getActivity(), WebUrlActivity.class);
		}else {
			detail.setClass(getActivity(), ArticleDetailActivity.class);
		}
		startActivity(detail);
	}

	@Override
	public void onRefresh() {
		fetchDatas(Refresh.REFRESH);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the task means its onPostExecute does not run after the fragment is
		// destroyed.
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Carries either the parsed list or the caught exception from the background thread to
	 * onPostExecute.
	 */
	private class State {
		public Exception e;
		public Object data;
	}

	/**
	 * 加载数据
	 */
	private void fetchDatas(final Refresh refresh) {
		// Only one fetch runs at a time. A call made while a task is running is dropped, not
		// queued, and that task's result is the one shown.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new AsyncTask<Void, Void, State>() {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected State doInBackground(Void... params) {
					State state = new State();
					try {
						String url = Urls.newsByColumnId(columnId);
						String data;
						if (refresh == Refresh.COULD_CACHE) {
							// The cache key is the URL without its query string, so "a/b?x=1" is
							// read from and stored under "a/b".
							data = SharedUtil.getString(url.split("\\?")[0]);
							if (TextUtils.isEmpty(data)) {
								data = HttpUtils2.doGet(url);
							}
						} else {
							data = HttpUtils2.doGet(url);
						}

						state.data = GsonUtils.parse(data);
						// The raw response is stored only after it parsed, so a failed parse keeps
						// the old cached copy. A response read from the cache is written back
						// unchanged.
						SharedUtil.putString(url.split("\\?")[0], data);
					} catch (Exception e) {
						state.e = e;
					}
					return state;
				}

				// Runs on the UI thread. On success it replaces the list. On failure it keeps the
				// old items, and shows a no-network tip only when the tab is visible and the
				// device is offline.
				protected void onPostExecute(State state) {
					if (state.e == null) {
						items.clear();
						items.addAll((List<Normal>) state.data);
						adapter.notifyDataSetChanged();
					} else {
						if (getUserVisibleHint()) {
							if (!NetworkUtils.isNetworkAvailable(getActivity())) {
								NetworkUtils.noneNetWorkTip(getActivity());
							}
						}
					}
					// The pull indicator is ended on every result. The loading view is hidden if
					// the tab is visible, or if it is hidden but items exist.
					refreshLayout.onRefreshComplete();
					if (getUserVisibleHint()) {
						vRefresh.setVisibility(View.GONE);
					} else {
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
		// May run before the views exist, which is why vRefresh is null-checked. columnId is
		// re-read on every call so that later fetches use the current argument.
		super.setUserVisibleHint(isVisibleToUser);
		Bundle arguments = getArguments();
		columnId = arguments.getString("COLUMN_ID");
		if (isJustCleared() == true) {
			isNoneFetched = false;
			if (vRefresh != null) {
				vRefresh.setVisibility(View.GONE);
			}
		} else {
			if (isVisibleToUser) {
				if (items.isEmpty()) {
					isNoneFetched = false;
					fetchDatas(Refresh.REFRESH);
				}
			} else {
				// A hidden tab records a pending fetch, which init runs once the views are ready.
				isNoneFetched = true;
				if (items.isEmpty() && vRefresh != null) {
					vRefresh.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}
}
