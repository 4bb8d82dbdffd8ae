/*
 * Shows a column's news in a pull-to-refresh list: pulling down reloads the first page and pulling
 * up adds later pages. fetchDatas loads the first page in an AsyncTask and replaces the shared
 * items list; onResume starts it until the page has paused once, and a pull-down starts it at any
 * time. Pulling up appends further pages through asynchronous HTTP callbacks. One URL builder
 * serves pages below 3 and another serves page 3 onward, while the string field pagnation tracks
 * the page to request next. Results are followed by an adapter notify, and the adapter's observer
 * hides the list while it is empty. Tapping a row, or arriving through a view intent, opens a
 * detail screen with a Save that carries the article.
 */
package com.prilerex.zytzb.ui.nfragments;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasavik.adapters.NormalListAdapter;
import com.quasavik.constants.ColumnGroup;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Normal;
import com.quasavik.entries.Save;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpClientUtils;
import com.quasavik.utils.HttpUtils2;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.NetworkUtils;
import com.quasavik.utils.SharedUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prilerex.zytzb.R;
import com.prilerex.zytzb.newsdetail.mode.weburl.ui.WebUrlActivity;
import com.prilerex.zytzb.ui.ArticleDetailActivity;
import com.prilerex.zytzb.ui.NewsFragment;
import com.prilerex.zytzb.ui.PhotoDetailForSingleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 普通新闻
 */
public class NormalNewsFragment extends NewsFragment implements
        AdapterView.OnItemClickListener {

    private final String TAG = "content";
    /**
     * 自定义刷新布局
     */
    private PullToRefreshListView listView;

    /**
     * 封装对象的集合
     */
    private List<Normal> items = new ArrayList<Normal>();
    /**
     * 适配器
     */
    private NormalListAdapter adapter;

    /**
     * 是否获取
     */
    private boolean isNoneFetched;

    /**
     * 标记 页面是否已暂停过
     */
    private Boolean exitFlag = false;

    /**
     * fetchDatas reads the cache only for COULD_CACHE. Every other value, including PAGINATION,
     * goes straight to the network.
     */
    private enum Refresh {
        REFRESH, COULD_CACHE, PAGINATION
    }

    /**
     * 网络任务AsyncTask
     */
    private AsyncTask<Void, Void, State> task;
    /**
     * id
     */
    private String columnId;
    /**
     * 分页的页数
     */
    private String pagnation = "1";

    /**
     * 加载完成
     */
    private static final int SUCCESS = 0;
    /**
     * 加载异常
     */
    private static final int FAILURE = -1;

    /**
     * Rebuilt by CollectionMyNormalList_Position from the list passed to it, holding the items its
     * filter keeps.
     */
    private List<Normal> Myitems;

    /**
     * Rebuilt by CollectionMyNormalList_NoPosition from the list passed to it, holding the items
     * its filter keeps.
     */
    private List<Normal> Myitems_NoPosition;
    /**
     * 消息处理器
     */
    private Handler taskHandler = new Handler() {
        // A SUCCESS message ends the pull indicator. Messages with any other code do nothing.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    Log.d("handle", "break handler");
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_normal_layout,
                container, false);
    }

    @Override
    public void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    @Override
    public void registerEvents() {
        // BOTH turns on both the header, used for reloading, and the footer, used for the next
        // page. onRefresh tells the two apart by which one is shown.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new PauseOnScrollListener(ImageUtils.getInstance(), true, false));

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            /**
             * 下拉刷新 / 上拉加载更多
             */
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // A pull-down reloads from the network, then sets the page counter back to "1" so
                // that pull-ups start over. The fetch itself never reads pagnation.
                if (refreshView.isShownHeader()) {
                    listView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                    listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                    listView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                    fetchDatas(Refresh.REFRESH);
                    pagnation = "1";
                }

                /**
                 * 上拉加载更多
                 */
                if (refreshView.isShownFooter()) {
                    listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                    listView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    listView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                    // Starting at "1", the first two successful pull-ups go through loadMoreData
                    // with pages 1 and 2 and leave pagnation at "3". From then on
                    // loadMoreDataOther is used. A failed request leaves pagnation unchanged, so
                    // the next pull retries the same page.
                    if (Integer.valueOf(pagnation) < 3) {
                        loadMoreData();
                    } else {
                        loadMoreDataOther();
                    }
                }
            }
        });
    }

    /**
     * 加载更多数据，其他页
     */
    private void loadMoreDataOther() {
        // Requests page pagnation through the second URL builder, and treats an empty page as the
        // end of the column.
        HttpClientUtils.get(Urls.LoadMoreDataOther(columnId,
                        pagnation),
                null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String json) {
                        State state = new State();
                        state.data = GsonUtils.parse(json);
                        //不是最后一页才进去
                        if (GsonUtils.parse(json).size() > 0) {
                            items.addAll((List<Normal>) state.data);
                            listView.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                            // The counter is kept as a string and moves up by one only after a
                            // page has been appended, for example from "3" to "4".
                            Integer p = Integer.valueOf(pagnation);
                            Log.d("integer", p + "");
                            int next = p + 1;
                            Log.d("integer++", p + "");
                            pagnation = String.valueOf(next);
                            Log.d("pagnation", pagnation);
                        } else {
                            // An empty page is taken as the last one. The counter stays where it
                            // is and the footer is finished through onTrueRefreshComplete, so a
                            // later pull asks for the same page again.
                            listView.onTrueRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        listView.onRefreshComplete();
                        error.printStackTrace();
                    }
                });
        Log.d("break", "break");
    }

    /**
     * 加载更多数据第二页 1-2
     */
    private void loadMoreData() {
        // Used for pages below 3. Unlike loadMoreDataOther, it appends whatever comes back and
        // always advances the counter on success, even when the page is empty.
        HttpClientUtils.get(Urls.LoadMoreData(columnId,
                        pagnation),
                null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String json) {
                        State state = new State();
                        state.data = GsonUtils.parse(json);
                        items.addAll((List<Normal>) state.data);
                        listView.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                        Integer p = Integer.valueOf(pagnation);
                        Log.d("integer", p + "");
                        int next = p + 1;
                        Log.d("integer++", p + "");
                        pagnation = String.valueOf(next);
                        Log.d("pagnation", pagnation);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failed request only ends the indicator. Both items and pagnation stay
                        // as they were.
                        listView.onRefreshComplete();
                        error.printStackTrace();
                    }
                });
    }

    @Override
    public void init() {

        // The observer hides the whole pull-to-refresh view while items is empty and shows it
        // again once any item arrives.
        adapter = new NormalListAdapter(getActivity(), items);

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int v = items.size() > 0 ? View.VISIBLE : View.GONE;
                listView.setVisibility(v);
            }
        });

        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position -1 为了解决标题，使我们的id正确
        Normal item = items.get(position - 1);

        // Copies the item's fields into a Save for the detail screen. The article set from
        // item.article is replaced a few lines later by a new Article built from the item's title,
        // share URL, id, pictures and update time.
        Save save = new Save();
        save.articleId = item.articleId;
        save.path = item.path;
        save.columnId = item.columnId;
        save.feature = item.feature;
        save.author = item.author;
        save.source = item.source;
        save.article = item.article;
        save.updateTime = item.updateTime;
        save.publishTime = item.publishTime;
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

        // Log throws when the content is null, so the catch logs a fallback message instead.
        // Navigation below runs either way.
        try {
            Log.d(TAG, save.content);
        } catch (Exception e) {
            Log.d(TAG, "save.content is null");
            e.printStackTrace();
        }

        Intent detail = new Intent();
        detail.putExtra("DATA", save);
        // Photo-group columns and contentMode 2 open the photo viewer, contentMode 6 opens the web
        // view, and anything else opens the article screen. The photo check comes first.
        String group = ColumnGroup.get(item.columnId);
        if ("PHOTO".equals(group) || item.contentMode == 2) {
            detail.setClass(getActivity(), PhotoDetailForSingleActivity.class);
        } else if (item.contentMode == 6) {
            detail.setClass(getActivity(), WebUrlActivity.class);
        } else {
            detail.setClass(getActivity(), ArticleDetailActivity.class);
        }
        startActivity(detail);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("onResume", "--------NN-----onResume--------1");

        // Only a resume before this page's first pause reloads, later resumes keep the current
        // list, and onDestroy clears the flag again.
        if (!exitFlag) {
            fetchDatas(Refresh.REFRESH);
            Log.v("onResume", "--------NN-----onResume--------2");
        }

        // A deep link (ACTION_VIEW with data) opens its article once: the data is cleared after the
        // detail screen is started, so later resumes and the other column pages open none.
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Log.v("onResume", "--------NN-----onResume--------3");
            Uri data = getActivity().getIntent().getData();
            if (data != null) {
                Log.v("onResume", "--------NN-----onResume--------4");
                // The ColumnId query parameter fills save.columnId, and ArticlePath fills
                // save.path.
                String ColumnId = data.getQueryParameter("ColumnId");
                String ArticlePath = data.getQueryParameter("ArticlePath");

                Log.d("action", ColumnId + ArticlePath);

                // The deep-link Save carries only the column id and path, and always opens the
                // article screen whatever the content mode.
                Intent Mainintent = new Intent();
                Save Mainsave = new Save();
                Mainsave.columnId = ColumnId;
                Mainsave.path = ArticlePath;
                Mainintent.putExtra("DATA", Mainsave);
                Mainintent.setClass(getActivity(), ArticleDetailActivity.class);
                startActivity(Mainintent);
                intent.setData(null);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        exitFlag = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the task means its onPostExecute does not run against a destroyed view.
        if (task != null) {
            task.cancel(true);
        }
        exitFlag = false;
    }

    /**
     * Carries either the parsed list or the caught exception from doInBackground to onPostExecute.
     */
    private class State {
        public Exception e;
        public Object data;
    }

    private void fetchDatas(final Refresh refresh) {
        // Only one fetch runs at a time. A call made while a task is running is dropped, so that
        // task's result is the one shown.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new AsyncTask<Void, Void, State>() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected State doInBackground(Void... params) {
                    State state = null;

                    if (true) {
                        state = new State();
                        try {
                            // Without a column id no request is made. Both data and e then stay
                            // null, and onPostExecute leaves the list and the pull indicator as
                            // they are.
                            if (columnId != null) {
                                Log.d("NormalNews--columnId", columnId);
                                Log.d("doin", "-------------momingqimiao--------");
                                String url = Urls.newsByColumnId(columnId);
                                Log.d("webview", url);
                                String data;
                                if (refresh == Refresh.COULD_CACHE) {
                                    // The cache key is the URL without its query string, so
                                    // "a/b?x=1" is read from and stored under "a/b".
                                    data = SharedUtil.getString(url.split("\\?")[0]);
                                    if (TextUtils.isEmpty(data)) {
                                        data = HttpUtils2.doGet(url);
                                    }
                                } else {
                                    data = HttpUtils2.doGet(url);
                                }

                                state.data = GsonUtils.parse(data);
                                // The raw response is stored only after it parsed, so a failed
                                // parse keeps the old cached copy.
                                SharedUtil.putString(url.split("\\?")[0], data);
                            }
                        } catch (Exception e) {
                            state.e = e;
                        }

                    } else {

                        try {
                            Log.d("doin", "-------------momingqimiao--------");
                            if (columnId != null) {
                                Log.d("NormalNews--columnId", columnId);
                                String url = Urls.newsByColumnId(columnId);
                                Log.d("NormalNews--webview", url);
                                String data;
                                if (refresh == Refresh.COULD_CACHE) {
                                    data = SharedUtil.getString(url.split("\\?")[0]);
                                    if (TextUtils.isEmpty(data)) {
                                        data = HttpUtils2.doGet(url);
                                    }
                                } else {
                                    data = HttpUtils2.doGet(url);
                                }

                                state.data = GsonUtils.parse(data);
                                SharedUtil.putString(url.split("\\?")[0], data);
                            }
                        } catch (Exception e) {
                            state.e = e;
                        }
                    }

                    return state;

                }

                protected void onPostExecute(State state) {
                    // A successful result replaces the whole list, which drops any pages appended
                    // by pull-up, and then ends the indicator.
                    if (state.e == null) {
                        Log.d("NormalNews_onPostExe", "" + state);
                        if (state.data != null) {
                            Log.d("NormalNews_onPostExe", "" + state.data);
                            items.clear();
                            items.addAll((List<Normal>) state.data);
                            Log.i("items", "" + items.size());
                            listView.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.d("NormalNews_onPostExe", "" + state.e);
                        // On error the current items stay. The no-network tip appears only while
                        // the tab is visible and the device reports no connection.
                        if (getUserVisibleHint()) {
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                NetworkUtils.noneNetWorkTip(getActivity());
                            }
                        }
                        listView.onRefreshComplete();
                    }

                }

            };
            task.execute();
        }

    }

    // 把没有Position 数组
    private void CollectionMyNormalList_NoPosition(List<Normal> items) {
        // Starts a fresh list on every call, so any earlier contents are dropped.
        Myitems_NoPosition = new ArrayList<Normal>();
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf((items.get(i)).position) == null)
                Myitems_NoPosition.add(items.get(i));
        }

    }

    // 有Position数组
    private void CollectionMyNormalList_Position(List<Normal> items) {
        // Starts a fresh list on every call, so any earlier contents are dropped.
        Myitems = new ArrayList<Normal>();
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf((items.get(i)).position) != null)
                Myitems.add(items.get(i));
        }

    }

    /**
     * Notice that this may be called before the fragment has been attached to
     * an activity or has had its view hierarchy created. It can be used, for
     * example, to enable lazy loading of a tab fragment contents only when it
     * is being displayed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only re-reads columnId from the arguments. In this class, loading is started by onResume
        // and by the refresh listener, not by a change in visibility.
        super.setUserVisibleHint(isVisibleToUser);
        Bundle arguments = getArguments();
        columnId = arguments.getString("COLUMN_ID");
    }

    @Override
    public void refreshList() {
        // Redraws the rows from the current items without fetching anything.
        adapter.notifyDataSetChanged();
    }
}
