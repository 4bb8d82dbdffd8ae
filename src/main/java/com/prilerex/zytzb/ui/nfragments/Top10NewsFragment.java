/*
 * Shows a column's top-ten news list and opens a detail screen for a tapped item.
 * setUserVisibleHint reads the COLUMN_ID argument and starts fetchDatas when the page becomes
 * visible with no items; init attaches the adapter and, for a page that was hidden earlier,
 * fetches allowing the cached response. fetchDatas runs at most one AsyncTask at a time; it
 * downloads or reads the cached JSON, stores it under the URL without its query, and on the main
 * thread replaces the shared items list and notifies the adapter. A tap copies the chosen item
 * into a Save and picks a photo, web or article screen.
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

import com.quasavik.adapters.Top10ListAdapter;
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
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prilerex.zytzb.R;
import com.prilerex.zytzb.newsdetail.mode.weburl.ui.WebUrlActivity;
import com.prilerex.zytzb.ui.ArticleDetailActivity;
import com.prilerex.zytzb.ui.NewsFragment;
import com.prilerex.zytzb.ui.PhotoDetailForSingleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Top10 新闻列表，继承自：NewsFragment
 * <p/>
 * 参数：COLUMN_ID
 */
public class Top10NewsFragment extends NewsFragment implements AdapterView.OnItemClickListener,
        RefreshLayout.OnRefreshListener {

    public static final String TAG = Top10NewsFragment.class.getName();

    private ListView listView;
    private Top10ListAdapter adapter;
    /**
     * Backing list handed to the adapter; it is created once in the constructor and only refilled
     * in place, so the adapter always sees the same instance.
     */
    private List<Normal> items;
    private String columnId;
    private RefreshLayout refreshLayout;
    private View vRefresh;
    /**
     * Set true when the page is hidden and not just cleared, so the next init fetches; set back to
     * false when a visible fetch starts or the page is cleared.
     */
    private boolean isNoneFetched;
    /**
     * Kept so that a second fetch is skipped while this one runs, and so onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, State> task;

    public Top10NewsFragment() {
        items = new ArrayList<Normal>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_layout_top10, container, false);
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
        // findViews must already have run, because listView and vRefresh are used directly here.
        adapter = new Top10ListAdapter(getActivity(), items);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Hides the whole list whenever a change leaves it empty, for example after a
                // fetch returns no articles.
                int visibility = items.size() > 0 ? View.VISIBLE : View.GONE;
                listView.setVisibility(visibility);
            }
        });
        listView.setAdapter(adapter);
        if (isJustCleared()) {
            vRefresh.setVisibility(View.GONE);
        } else {
            vRefresh.setVisibility(View.VISIBLE);
            // A page hidden before its views existed fetches now, and may use the stored response
            // instead of a network call.
            if (isNoneFetched) {
                fetchDatas(Refresh.COULD_CACHE);
            }
        }
    }

    public void adapterData(String response) {
        items.clear();
        items.addAll(parse(response));
        adapter.notifyDataSetChanged();
    }


    /**
     * Malformed JSON falls back to an empty NormalResult, so the result is an empty list rather
     * than an exception.
     */
    public List<Normal> parse(String response) {
        NormalResult result;
        try {
            result = GsonUtils.instance.fromJson(response, NormalResult.class);
        } catch (JsonSyntaxException e) {
            result = new NormalResult();
        }
        List<Normal> items = new ArrayList<Normal>();
        if (result.articles != null) {
            items.addAll(result.articles.values());
        }
        // Sorted by Normal's natural ordering, because the values of the articles map come in no
        // set order.
        Collections.sort(items);
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes items directly, which matches the rows because the adapter holds
        // this same list.
        Normal item = items.get(i);
        // The detail screen gets the item as a Save under the DATA extra, plus an Article holding
        // the title, share URL, id, pictures and update time.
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
        String group = ColumnGroup.get(item.columnId);
        // The photo test is checked first: an item in a PHOTO column with contentMode 6 still
        // opens the photo screen, only other items with contentMode 6 open the web view, and the
        // rest open the article screen.
        if ("PHOTO".equals(group) || item.contentMode == 2) {
            detail.setClass(getActivity(), PhotoDetailForSingleActivity.class);
        } else {
            if (item.contentMode == 6) {
                detail.setClass(getActivity(), WebUrlActivity.class);
            } else {
                detail.setClass(getActivity(), ArticleDetailActivity.class);
            }
        }
        startActivity(detail);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always goes to the network; if a fetch is already running this call does
        // nothing and that task ends the refresh animation.
        fetchDatas(Refresh.REFRESH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // A cancelled AsyncTask does not call onPostExecute, so views of a destroyed fragment
            // are not touched.
            task.cancel(true);
        }
    }

    private void fetchDatas(final Top10NewsFragment.Refresh refresh) {
        // A PENDING or FINISHED task is replaced by a new one; only a RUNNING one blocks the
        // fetch.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new AsyncTask<Void, Void, State>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected State doInBackground(Void... voids) {
                    State state = new State();
                    try {
                        String url = Urls.newsByColumnId(columnId);
                        String response;
                        // COULD_CACHE prefers the stored response and downloads only when nothing
                        // is stored; REFRESH always downloads.
                        if (refresh == Refresh.COULD_CACHE) {
                            // The cache key is the URL before its first '?', so "a?t=1" and
                            // "a?t=2" share the key "a".
                            response = SharedUtil.getString(url.split("\\?")[0]);
                            if (TextUtils.isEmpty(response)) {
                                response = HttpUtils2.doGet(url);
                            }
                        } else {
                            response = HttpUtils2.doGet(url);
                        }
                        state.data = GsonUtils.parse(response);
                        // Stored only after parsing succeeds, so a body that fails to parse never
                        // replaces the cached copy.
                        SharedUtil.putString(url.split("\\?")[0], response);
                    } catch (Exception e) {
                        // Any network or parsing failure is passed to onPostExecute instead of
                        // thrown, leaving items unchanged.
                        state.e = e;
                    }
                    return state;
                }

                @Override
                protected void onPostExecute(State state) {
                    if (state.e == null) {
                        items.clear();
                        // Items are replaced, not appended, so the list always mirrors the latest
                        // successful response.
                        items.addAll((List<Normal>) state.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The no-network tip appears only for the page the user is looking at.
                        if (getUserVisibleHint()) {
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                NetworkUtils.noneNetWorkTip(getActivity());
                            }
                        }
                    }
                    refreshLayout.onRefreshComplete();
                    // A visible page always hides vRefresh; a hidden page keeps it shown while its
                    // list is still empty.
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
        super.setUserVisibleHint(isVisibleToUser);
        // Read on every call; getArguments() must be non-null here, and this can run before
        // findViews, so vRefresh is null-checked below.
        columnId = getArguments().getString("COLUMN_ID");
        if (isJustCleared()) {
            isNoneFetched = false;
            if (vRefresh != null) {
                vRefresh.setVisibility(View.GONE);
            }
        } else {
            if (isVisibleToUser) {
                // A page that already has items is not refetched when it becomes visible again.
                if (items.isEmpty()) {
                    isNoneFetched = false;
                    fetchDatas(Refresh.REFRESH);
                }
            } else {
                // Marks that the next init should fetch, using the cached response if one exists.
                isNoneFetched = true;
                if (items.isEmpty() && vRefresh != null) {
                    vRefresh.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Tells fetchDatas whether it may use the stored response.
     */
    private static enum Refresh {
        REFRESH, COULD_CACHE
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();

    }

    /**
     * Carries a fetch result to the main thread; data is read only when e is null.
     */
    private class State {
        public Object data;
        public Exception e;
    }

}
