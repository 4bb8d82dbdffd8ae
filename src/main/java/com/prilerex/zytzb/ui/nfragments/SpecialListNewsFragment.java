/*
 * Lists special-topic columns with pull-to-refresh and opens the tapped column's article list. A
 * single AsyncTask at a time loads the JSON from the SharedUtil cache or from Urls.source(),
 * parses it into Column objects and swaps them into items on the UI thread. isNoneFetched, set
 * while the tab is hidden, makes init load from cache once the views exist.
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

import com.quasavik.adapters.SpecialListAdapter;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Column;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpUtils2;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.NetworkUtils;
import com.quasavik.utils.SharedUtil;
import com.quasavik.views.RefreshLayout;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prilerex.zytzb.R;
import com.prilerex.zytzb.ui.NewsFragment;
import com.prilerex.zytzb.ui.SpecialArticleListActivity;

import java.util.ArrayList;
import java.util.List;

public class SpecialListNewsFragment extends NewsFragment implements AdapterView.OnItemClickListener, RefreshLayout.OnRefreshListener {
	private View vRefresh;
	private RefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * Same list instance the adapter holds; only clear and addAll change it.
	 */
	private List<Column> items = new ArrayList<Column>();
	private SpecialListAdapter adapter;

	private boolean isNoneFetched;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_layout_special, container, false);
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
		adapter = new SpecialListAdapter(getActivity(), items);
		// Hides the list when the adapter has no rows, leaving the refresh view alone on screen.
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
		// Sends both the tapped row index and its Column to the list screen.
		Intent intent = new Intent(getActivity(), SpecialArticleListActivity.class);
		intent.putExtra("POSITION", position);
		intent.putExtra("DATA", items.get(position));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		fetchDatas(Refresh.REFRESH);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with interrupt keeps onPostExecute from running after the views are gone.
		if (task != null) {
			task.cancel(true);
		}
	}

	private AsyncTask<Void, Void, State> task;

	private enum Refresh {
		REFRESH, COULD_CACHE
	}

	private void fetchDatas(final Refresh refresh) {
		// No new load starts while one is running, so pulls during a load are dropped.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new AsyncTask<Void, Void, State>() {

				protected void onPreExecute() {

				};

				protected State doInBackground(Void... params) {
					State state = new State();
					try {
						String url = Urls.source();
						String json;
						if (refresh == Refresh.COULD_CACHE) {
							// The cache key is the URL up to its first '?'. COULD_CACHE goes to
							// the network only when that entry is empty.
							json = SharedUtil.getString(url.split("\\?")[0]);
							if (TextUtils.isEmpty(json)) {
								json = HttpUtils2.doGet(url);
							}
						} else {
							json = HttpUtils2.doGet(url);
						}
						// The cache is written only after parseBilingualNews succeeds, so a bad
						// response is not stored.
						state.data = GsonUtils.parseBilingualNews(json);
						SharedUtil.putString(url.split("\\?")[0], json);
					} catch (Exception e) {
						state.e = e;
					}
					return state;
				}

				protected void onPostExecute(State state) {
					// Failed loads keep the current rows; a tip is shown only if the tab is
					// visible and the device reports no network.
					if (state.e == null) {
						items.clear();
						items.addAll((List<Column>) state.data);
						adapter.notifyDataSetChanged();
					} else {
						if (getUserVisibleHint() && !NetworkUtils.isNetworkAvailable(getActivity())) {
							NetworkUtils.noneNetWorkTip(getActivity());
						}
					}
					refreshLayout.onRefreshComplete();

					// A visible tab always hides the spinner; a hidden one keeps it while the list
					// is empty.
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
			// The null checks on vRefresh cover calls that arrive before findViews has run.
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
	 * Passes the parsed list or the caught exception from the worker thread to onPostExecute.
	 */
	private class State {
		public Object data;
		public Exception e;
	}

	@Override
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}
}
