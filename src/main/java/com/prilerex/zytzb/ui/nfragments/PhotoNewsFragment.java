/*
 * Shows one news column as a pull-to-refresh list of photo articles and flattens every article's
 * pictures into a single ordered list for a photo detail screen. fetchDatas runs an AsyncTask that
 * takes JSON from the SharedUtil cache or the network, parses it, stores it back, and hands the
 * result to onPostExecute on the UI thread. onPostExecute replaces items, notifies the adapter and
 * rebuilds pictures through fillPictures. setUserVisibleHint and init share isNoneFetched, so a
 * tab that was hidden before its views existed loads from cache once init runs. The vRefresh view
 * stays shown while the list has nothing to show.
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

import com.quasavik.adapters.PhotoListAdapter;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Normal;
import com.quasavik.entries.Picture;
import com.quasavik.entries.Save;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpUtils2;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.NetworkUtils;
import com.quasavik.utils.SharedUtil;
import com.quasavik.views.RefreshLayout;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prilerex.zytzb.R;
import com.prilerex.zytzb.ui.NewsFragment;
import com.prilerex.zytzb.ui.PhotoDetailActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoNewsFragment extends NewsFragment implements AdapterView.OnItemClickListener,
		RefreshLayout.OnRefreshListener {
	private View vRefresh;
	private RefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * Backing list shared with the adapter, so it is changed in place with clear and addAll and
	 * never replaced; the adapter keeps this same reference.
	 */
	private List<Normal> items = new ArrayList<Normal>();
	private PhotoListAdapter adapter;
	private String columnId;

	/**
	 * Set to true when the fragment is hidden. init then loads with COULD_CACHE, so stored JSON is
	 * used before the network.
	 */
	private boolean isNoneFetched;
	/**
	 * Flat list of every picture in every item, in list order, rebuilt by fillPictures after each
	 * successful load and sent whole to the detail screen.
	 */
	private LinkedList<Picture> pictures;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_layout_photo, container,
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
		adapter = new PhotoListAdapter(getActivity(), items);
		// Hides the ListView whenever the adapter reports zero items, so an empty list leaves only
		// vRefresh on screen.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				int v = items.size() > 0 ? View.VISIBLE : View.GONE;
				listView.setVisibility(v);
			}
		});
		listView.setAdapter(adapter);
		// When isJustCleared is true, the spinner is hidden and no load starts; otherwise the
		// spinner shows until a load finishes.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Converts the row index into an index within the flat pictures list by adding up the
		// picture counts of all earlier rows. Example: rows holding 3, 2 and 4 pictures, with row
		// 2 tapped, give 3 + 2 = 5, which is the first picture of that row.
		int aPosition = 0;
		for (int i = 0; i < position; i++) {
			aPosition = aPosition + items.get(i).pictures().size();
		}
		Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);
		intent.putExtra("DATA", pictures);
		intent.putExtra("POSITION", aPosition);
		startActivity(intent);
	}

	/**
	 * Copies each item into a Save record, then tags every picture with its row, its index in the
	 * row, the row size and a running overall index. The overall index is the same value
	 * onItemClick computes, so both must walk items in the same order.
	 */
	public void fillPictures() {
		pictures = new LinkedList<Picture>();
		int globalPosition = 0;
		// 先转换成记录的保存格式
		List<Save> datas = new ArrayList<Save>();
		for (Normal r : items) {
			Save save = new Save();

			save.articleId = r.articleId;
			save.path = r.path;
			save.columnId = r.columnId;
			save.feature = r.feature;
			save.author = r.author;
			save.updateTime = r.updateTime;
			save.pictures = r.pictures;
			save.recommendTemplate = r.recommendTemplate;
			save.source = r.source;
			save.thumbnails = r.thumbnails;
			save.title = r.title;

			save.article = new Article();
			save.article.title = r.title;
			save.article.shareUrl = r.shareUrl;
			save.article.articleId = r.articleId;
			save.article.pictures = r.pictures;
			save.article.updateTime = r.updateTime;
			save.contentMode = r.contentMode;

			datas.add(save);
		}
		// Worked tags for rows of 2 and 3 pictures: the second row's pictures get category
		// position 1, in-category positions 0 to 2, page size 3 and total positions 2 to 4.
		for (int i = 0; i < datas.size(); i++) {
			Save row = datas.get(i);
			List<Picture> pictures = row.pictures();
			int size = pictures.size();
			for (int j = 0; j < size; j++) {
				Picture picture = pictures.get(j);
				picture.setCurrentCategoryPageSize(size);
				picture.setCurrentCategoryPosition(i);
				picture.setCurrentPositionInCategory(j);
				picture.setCurrentPositionInTotalCategory(globalPosition);
				picture.articlePath = row.path;
				picture.articleId = row.articleId;
				picture.save = row;

				this.pictures.add(picture);
				globalPosition++;
			}
		}
	}

	@Override
	public void onRefresh() {
		fetchDatas(Refresh.REFRESH);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the network call on the background thread; onPostExecute is
		// then not called, so views that are gone are not touched.
		if (task != null) {
			task.cancel(true);
		}
	}

	private AsyncTask<Void, Void, State> task;

	/**
	 * REFRESH always reads from the network. COULD_CACHE uses the stored JSON and reads from the
	 * network only when that is empty.
	 */
	private enum Refresh {
		REFRESH, COULD_CACHE
	}

	private void fetchDatas(final Refresh refresh) {
		// Starts a new load only when no task is running, so a pull-to-refresh during a load is
		// dropped. A finished task object is replaced.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new AsyncTask<Void, Void, State>() {

				protected void onPreExecute() {

				};

				protected State doInBackground(Void... params) {
					State state = new State();
					try {
						String url = Urls.newsByColumnId(columnId);
						Log.d("webview", url);
						String json;
						if (refresh == Refresh.COULD_CACHE) {
							// The cache key is the URL up to its first '?', so URLs that differ
							// only in query parameters share one cache entry.
							json = SharedUtil.getString(url.split("\\?")[0]);
							if (TextUtils.isEmpty(json)) {
								json = HttpUtils2.doGet(url);
							}
						} else {
							json = HttpUtils2.doGet(url);
						}
						// Parses first and then stores the JSON, so text that fails to parse
						// throws before it is cached. JSON read from the cache is written back
						// unchanged.
						state.data = GsonUtils.parse(json);
						SharedUtil.putString(url.split("\\?")[0], json);
					} catch (Exception e) {
						// Any failure, from the network or the parser, is carried to the UI thread
						// instead of being thrown on the worker thread.
						state.e = e;
					}
					return state;
				}

				protected void onPostExecute(State state) {
					if (state.e == null) {
						// The old contents are cleared only after a successful load; on failure
						// the rows already shown stay as they are.
						items.clear();
						items.addAll((List<Normal>) state.data);
						adapter.notifyDataSetChanged();
						fillPictures();
					} else {
						// A no-network tip appears only when the fragment is visible and the
						// device reports no network. Other errors are silent.
						if (getUserVisibleHint()
								&& !NetworkUtils
										.isNetworkAvailable(getActivity())) {
							NetworkUtils.noneNetWorkTip(getActivity());
						}
					}
					refreshLayout.onRefreshComplete();

					// A visible fragment always hides the spinner. A hidden one hides it only if
					// there are rows, so an empty hidden tab still shows it when swiped to.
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
		Bundle arguments = getArguments();
		// Reads the column from the arguments on each call. getArguments() must not be null,
		// because this runs before the null checks below.
		columnId = arguments.getString("COLUMN_ID");
		if (isJustCleared()) {
			isNoneFetched = false;
			if (vRefresh != null) {
				vRefresh.setVisibility(View.GONE);
			}
		} else {
			// vRefresh is null-checked because this callback can arrive before onCreateView and
			// findViews have run.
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
	 * Holds what the worker thread returns: the parsed list, or the exception that stopped the
	 * load.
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
