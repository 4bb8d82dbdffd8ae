/*
 * Shows a column's video list and plays a tapped item in an installed video app.
 * setUserVisibleHint reads COLUMN_ID and fetches from the network when a visible page has no
 * items, while init fetches, allowing the cached response, for a page that was hidden earlier.
 * fetchDatas runs at most one AsyncTask at a time that downloads or reads the cached JSON and
 * replaces the shared items list on the main thread.
 */
package com.prilerex.zytzb.ui.nfragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasavik.adapters.VideoListAdapter;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Normal;
import com.quasavik.utils.AnalysisUtils;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpUtils2;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.NetworkUtils;
import com.quasavik.utils.SharedUtil;
import com.quasavik.views.RefreshLayout;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prilerex.zytzb.R;
import com.prilerex.zytzb.ui.NewsFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoNewsFragment extends NewsFragment implements AdapterView.OnItemClickListener,
        RefreshLayout.OnRefreshListener {

    private ListView listView;
    private VideoListAdapter adapter;
    /**
     * Created once and only refilled in place, so the adapter and the click handler always see the
     * same instance.
     */
    private List<Normal> items;
    private String columnId;

    private RefreshLayout refreshLayout;
    private View vRefresh;
    /**
     * True after the page is hidden without being cleared; the next init then fetches using the
     * cache when possible.
     */
    private boolean isNoneFetched;
    /**
     * Kept so that a running fetch blocks a new one and so onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, State> task;

    public VideoNewsFragment() {
        items = new ArrayList<Normal>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_layout_video, container, false);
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
        refreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageUtils.getInstance(), true, false));
    }

    @Override
    public void init() {
        adapter = new VideoListAdapter(getActivity(), items);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The list is hidden whenever a change leaves items empty.
                int visibility = items.size() > 0 ? View.VISIBLE : View.GONE;
                listView.setVisibility(visibility);
            }
        });
        listView.setAdapter(adapter);
        if (isJustCleared()) {
            vRefresh.setVisibility(View.GONE);
        } else {
            vRefresh.setVisibility(View.VISIBLE);
            // A page hidden before its views existed fetches now, allowing the stored response.
            if (isNoneFetched) {
                fetchDatas(Refresh.COULD_CACHE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Normal item = items.get(i);
        String playUrl = Urls.video(item.path, item.articleId, item.firstMedia().file);
        Intent play = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(playUrl);
        play.setDataAndType(uri, "video/*");
        PackageManager pm = getActivity().getPackageManager();
        // If no installed app handles the intent, the tap does nothing and no analysis is
        // requested.
        if (play.resolveActivity(pm) != null) {
            // The Article is set on the list item itself, carrying only the update time and title
            // for the MEDIA report.
            item.article = new Article();
            item.article.updateTime = item.updateTime;
            item.article.title = item.title;
            new AnalysisUtils(getActivity()).requestArticleAnalysis(item.article, AnalysisUtils.ArticleAnalysisType.MEDIA);
            startActivity(play);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always downloads; while a fetch runs this call does nothing and that
        // task ends the animation.
        fetchDatas(Refresh.REFRESH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancel, onPostExecute is not called, so views of a destroyed fragment are not
        // touched.
        if (task != null) {
            task.cancel(true);
        }
    }

    private void fetchDatas(final VideoNewsFragment.Refresh refresh) {
        // Only a RUNNING task blocks a new fetch; a finished one is replaced.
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
                        // COULD_CACHE uses the stored response and downloads only when it is
                        // empty; REFRESH always downloads.
                        if (refresh == Refresh.COULD_CACHE) {
                            // The key is the URL before its first '?', so "a?t=1" and "a?t=2"
                            // share the key "a".
                            response = SharedUtil.getString(url.split("\\?")[0]);
                            if (TextUtils.isEmpty(response)) {
                                response = HttpUtils2.doGet(url);
                            }
                        } else {
                            response = HttpUtils2.doGet(url);
                        }
                        state.data = GsonUtils.parse(response);
                        // Written only after parsing succeeds, so an unparsable body never
                        // overwrites the cache.
                        SharedUtil.putString(url.split("\\?")[0], response);
                    } catch (Exception e) {
                        state.e = e;
                    }
                    return state;
                }

                @Override
                protected void onPostExecute(State state) {
                    if (state.e == null) {
                        items.clear();
                        // Items are replaced rather than appended, so the list shows only the
                        // latest response.
                        items.addAll((List<Normal>) state.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The no-network tip is shown only for the page in view.
                        if (getUserVisibleHint()) {
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                NetworkUtils.noneNetWorkTip(getActivity());
                            }
                        }
                    }
                    refreshLayout.onRefreshComplete();
                    // A hidden page keeps vRefresh shown while its list is empty.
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
        // getArguments() must be non-null; this can run before findViews, hence the null checks on
        // vRefresh.
        columnId = getArguments().getString("COLUMN_ID");
        if (isJustCleared()) {
            isNoneFetched = false;
            if (vRefresh != null) {
                vRefresh.setVisibility(View.GONE);
            }
        } else {
            if (isVisibleToUser) {
                // A page that already has items is not refetched on becoming visible.
                if (items.isEmpty()) {
                    isNoneFetched = false;
                    fetchDatas(Refresh.REFRESH);
                }
            } else {
                isNoneFetched = true;
                if (items.isEmpty() && vRefresh != null) {
                    vRefresh.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Tells fetchDatas whether the stored response may be used.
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
