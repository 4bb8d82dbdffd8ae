/*
 * Shows one special column: a header image with the column title, then the column's articles as
 * rows, grouped under category headers when the feed defines categories. The Column comes from the
 * launching intent. The article JSON is read from SharedUtil under the column id when it is stored
 * there; otherwise it is fetched over HTTP, applied, and then stored. parse fills groupKeys and
 * listMap and sets isCategories, which adapterJson reads right after to choose between headed
 * groups and the single DEFAULT list. Each row opens ArticleDetailActivity with a Save built from
 * its item, and finish detaches the scroll view's children before closing.
 */
package com.prilerex.zytzb.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasavik.base.BaseSwipeBackActivity;
import com.quasavik.constants.ColumnGroup;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.entries.Category;
import com.quasavik.entries.Column;
import com.quasavik.entries.MapKey;
import com.quasavik.entries.Normal;
import com.quasavik.entries.Picture;
import com.quasavik.entries.Save;
import com.quasavik.entries.SpecialArticleListResult;
import com.quasavik.utils.DateUtils;
import com.quasavik.utils.Font;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpClientUtils;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.SharedUtil;
import com.quasavik.utils.ThumbnailsUtil;
import com.quasavik.views.MyScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prilerex.zytzb.R;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpecialArticleListActivity extends BaseSwipeBackActivity {

    private View btBack;
    /**
     * Loading indicator, visible while JSON is being applied from the cache or fetched from the
     * network.
     */
    private View vRefresh;
    /**
     * Holds the header from adapterSpecialView first, then group headers and rows in the order
     * adapterJson adds them.
     */
    private LinearLayout itemsLayout;
    private TextView tvTitle;

    private MyScrollView scrollView;
    private ViewGroup groupLayout;
    private TextView tvGroupTitle;

    /**
     * Group keys, one per distinct group string, sorted by parse after all articles are grouped.
     */
    private List<MapKey> groupKeys = new ArrayList<MapKey>();
    /**
     * Group string to its articles. The key is "DEFAULT" when the feed has no categories,
     * otherwise a category title, or "" for articles whose category is unknown or untitled.
     */
    private Map<String, List<Normal>> listMap = new HashMap<String, List<Normal>>();
    /**
     * Group header views added in category mode, kept so finish can clear them.
     */
    private List<View> groupViews = new ArrayList<View>();

    /**
     * Column taken from the intent; its columnId is the cache key, and it is also used in the
     * request URL and the header image URL.
     */
    private Column column;
    /**
     * Position passed by the caller; here it only decides whether the header badge shows.
     */
    private int position;
    /**
     * Set by parse and read by adapterJson, so it is only meaningful after a parse.
     */
    private boolean isCategories;

    @Override
    public void findViews() {
        setContentView(R.layout.activity_special_article_list);

        btBack = findViewById(R.id.btBack);
        vRefresh = findViewById(R.id.vRefresh);
        itemsLayout = (LinearLayout) findViewById(R.id.itemsLayout);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        groupLayout = (ViewGroup) findViewById(R.id.groupLayout);
        // Searched inside groupLayout only, so this finds that layout's own tvTitle and not the
        // page title found above under the same id.
        tvGroupTitle = (TextView) groupLayout.findViewById(R.id.tvTitle);
    }

    @Override
    public void registeredEvents() {
        // The activity is the listener, so taps on the back button arrive in onClick.
        btBack.setOnClickListener(this);
    }

    @Override
    public void init() {
        // swipe back from the left edge
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // getSerializableExtra returns null when "DATA" is absent, and the next line dereferences
        // it, so callers must pass a Column under that key.
        column = (Column) getIntent().getSerializableExtra("DATA");
        tvTitle.setText(column.title);
        position = getIntent().getIntExtra("POSITION", 0);
        // The header goes in before any rows, so it stays on top even when the rows arrive later
        // from the network callback.
        itemsLayout.addView(adapterSpecialView(position, column));
        // use the cached list if there is one, otherwise load it
        String json = SharedUtil.getString(column.columnId, null);
        if (json != null) {
            vRefresh.setVisibility(View.VISIBLE);
            // Parses and builds all rows synchronously on this thread before the indicator is
            // hidden again.
            adapterJson(json);
            vRefresh.setVisibility(View.GONE);
        } else {
            String oldUrlPath = Urls.newsByColumnId(column.columnId).split("\\?")[0];
            // The handler is created on the main thread, and loopj delivers its callbacks there,
            // so they can touch views directly.
            HttpClientUtils.get("com.quasavik", Urls.newsByColumnId(column.columnId), null,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            vRefresh.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(int statusCode, String json) {

                            // The response is stored under columnId once it has parsed, so the
                            // next open of this column takes the cached branch.
                            adapterJson(json);
                            SharedUtil.putString(column.columnId, json);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {

                        }

                        @Override
                        public void onFinish() {
                            vRefresh.setVisibility(View.GONE);
                        }
                    });
        }

    }

    /**
     * Turns one JSON response into views appended to itemsLayout. It relies on parse running
     * first, because isCategories is only set there.
     */
    public void adapterJson(String json) {
        parse(json, groupKeys, listMap);
        if (isCategories) {// 有分类
            for (MapKey groupKey : groupKeys) {
                View groupView = getGroupView(groupKey);
                itemsLayout.addView(groupView);
                groupViews.add(groupView);
                // Each key in groupKeys was created in parse together with a list stored under the
                // same string, so a list exists for every group.
                List<Normal> list = listMap.get(groupKey.name);
                // 添加图文样式
                for (int i = 0; i < list.size(); i++) {
                    // The divider is shown under every row but the last of its group; with three
                    // items, rows 0 and 1 get one and row 2 does not.
                    View convertView = getItemView(list.get(i), (i == list.size() - 1 ? false : true));
                    if (convertView != null) {
                        itemsLayout.addView(convertView);
                    }
                }
            }
        } else {
            // Null only when the articles map was empty, because parse creates this list when it
            // meets the first article.
            List<Normal> list = listMap.get("DEFAULT");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    View convertView = getItemView(list.get(i), i != list.size() - 1);
                    if (convertView != null) {
                        itemsLayout.addView(convertView);
                    }
                }
            }
        }
    }

    /**
     * Inflates a fresh header row per group, titled with the group's name.
     */
    public View getGroupView(MapKey groupKey) {
        View convertView = View.inflate(this, R.layout.activity_special_article_list_group, null);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(groupKey.name);
        return convertView;
    }

    /**
     * Builds the row with the right-hand thumbnail and attaches a click that opens the article
     * detail screen.
     */
    public View getItemView(final Normal item, boolean showLine) {
        View convertView = adapterRightImgView(item, showLine);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the list item's fields into a Save, which is passed as the "DATA" extra;
                // putExtra only accepts it because Save is Serializable or Parcelable.
                Save save = new Save();
                save.articleId = item.articleId;
                save.path = item.path;
                save.columnId = item.columnId;
                save.feature = item.feature;
                save.author = item.author;
                save.updateTime = item.updateTime;
                save.pictures = item.pictures;
                save.recommendTemplate = item.recommendTemplate;
                save.source = item.source;
                save.thumbnails = item.thumbnails;
                save.title = item.title;
                save.article = item.article;
                save.specialId = item.specialId;
                save.description = item.description;

                // Replaces the article copied just above with a new Article filled from the item's
                // own fields, so the detail screen always gets the title, share URL, id, pictures
                // and update time.
                save.article = new Article();
                save.article.title = item.title;
                save.article.shareUrl = item.shareUrl;
                save.article.articleId =item.articleId;
                save.article.pictures =item.pictures;
                save.article.updateTime =item.updateTime;
                Intent detail = new Intent(SpecialArticleListActivity.this, ArticleDetailActivity.class);
                detail.putExtra("DATA", save);
                startActivity(detail);
            }
        });
        return convertView;
    }


    /**
     * Multi-image row layout: up to three pictures, each sized to its own aspect ratio once its
     * view has been measured.
     */
    private View adapterImgArrayView(final Normal item) {
        View convertView = View.inflate(this, R.layout.fragment_news_lv_item_img_array, null);
        View vIsSpecial = convertView.findViewById(R.id.vIsSpecial);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView tvSource = (TextView) convertView.findViewById(R.id.tvSource);
        final ImageView ivImage0 = (ImageView) convertView.findViewById(R.id.ivImage0);
        final ImageView ivImage1 = (ImageView) convertView.findViewById(R.id.ivImage1);
        final ImageView ivImage2 = (ImageView) convertView.findViewById(R.id.ivImage2);
        final ImageView[] ivImages = {ivImage0, ivImage1, ivImage2};
        TextView tvFeature = (TextView) convertView.findViewById(R.id.tvFeature);
        TextView tvUpdateTime = (TextView) convertView.findViewById(R.id.updateTime);
        tvTitle.setText(item.title);
        // The special marker shows only for items that carry a specialId.
        vIsSpecial.setVisibility(item.specialId == null ? View.GONE : View.VISIBLE);
        // updateTime is in seconds
        tvUpdateTime.setText(DateUtils.parse(item.updateTime + "000"));
        if (item.feature != null) {
            tvFeature.setText(item.feature);
            tvFeature.setVisibility(View.VISIBLE);
        } else {
            tvFeature.setVisibility(View.GONE);
        }
        String source = ColumnGroup.get(item.columnId);
        if (source != null) {
            tvSource.setText(source);
            tvSource.setVisibility(View.VISIBLE);
        } else {
            tvSource.setVisibility(View.GONE);
        }

        // Each picture index maps to the image view at the same index.
        final List<Picture> pictures = item.pictures();
        if (pictures != null) {
            for (int i = 0; i <pictures.size(); i++) {
                final int fi = i;
                // A pre-draw listener is used because the image view has no width until it is laid
                // out.
                ivImages[fi].getViewTreeObserver()
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Removed first, so the layout pass requested by setLayoutParams
                                // does not run this listener again.
                                ivImages[fi].getViewTreeObserver().removeOnPreDrawListener(this);
                                // The view width is divided by the picture width, and that factor
                                // is applied to both the width and the height so the picture's
                                // proportions are kept.
                                float scale = ivImages[fi].getWidth() / pictures.get(fi).width;
                                ViewGroup.LayoutParams ivParams = ivImages[fi].getLayoutParams();
                                ivParams.width = (int) (pictures.get(fi).width * scale);
                                ivParams.height = (int) (pictures.get(fi).height * scale);
                                ivImages[fi].setLayoutParams(ivParams);
                                ImageUtils.getInstance().displayImage(
                                        Urls.image(item.path, item.articleId, pictures.get(fi).file), ivImages[fi]);
                                return true;
                            }
                        });
                // at most three image views
                if (i == 2) {
                    break;
                }
            }
        }
        return convertView;
    }

    /**
     * Builds a list row with title, time, feature, source and an optional thumbnail, plus a
     * divider controlled by splitLine.
     */
    private View adapterRightImgView(final Normal item, boolean splitLine) {
        View convertView = View.inflate(this, R.layout.activity_special_article_list_item, null);
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        View vIsSpecial = convertView.findViewById(R.id.vIsSpecial);

        View vSplitLine = convertView.findViewById(R.id.vSplitLine);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(Font.georgia(this));
        TextView tvSource = (TextView) convertView.findViewById(R.id.tvSource);
        TextView tvFeature = (TextView) convertView.findViewById(R.id.tvFeature);
        TextView tvUpdateTime = (TextView) convertView.findViewById(R.id.tvUpdateTime);


        // A null title is shown as empty text rather than passed to setText.
        tvTitle.setText(item.title != null ? item.title : "");
        // The special marker is always hidden in this row layout, whatever specialId holds.
        vIsSpecial.setVisibility(View.GONE);
        if (splitLine)
            vSplitLine.setVisibility(View.VISIBLE);
        else
            vSplitLine.setVisibility(View.GONE);
        if (item != null) {
            // The seconds value becomes milliseconds by appending three zeros as text, e.g.
            // 1400000000 becomes "1400000000000", before DateUtils formats it.
            tvUpdateTime.setText(DateUtils.parse(item.updateTime + "000"));
            if (item.feature != null) {
                tvFeature.setText(item.feature);
                tvFeature.setVisibility(View.VISIBLE);
            } else {
                tvFeature.setVisibility(View.GONE);
            }
            String source = ColumnGroup.get(item.columnId);
            if (source != null) {
                tvSource.setText(source);
                tvSource.setVisibility(View.VISIBLE);
            } else {
                tvSource.setVisibility(View.GONE);
            }
            // When no thumbnail is returned, the image's parent container is hidden, so the row
            // shows text only.
            ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(item.thumbnails, 2, item.articleId);
            if (thumbnail != null) {
                ((View) ivImage.getParent()).setVisibility(View.VISIBLE);
                ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, thumbnail.file), ivImage);
            } else {
                ((View) ivImage.getParent()).setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Fills the given collections from the JSON and sets isCategories. Articles keep the iteration
     * order of the articles map within each group, and the groups themselves are ordered by
     * sorting their keys.
     */
    public void parse(String json, List<MapKey> groupKeys, Map<String, List<Normal>> listMap) {
        SpecialArticleListResult result = GsonUtils.instance.fromJson(json, SpecialArticleListResult.class);

        // Articles are the values of a map in the result, and their keys are not used.
        Iterator<Normal> iterator = result.articles.values().iterator();
        if (result.categories == null) {
            isCategories = false;
            while (iterator.hasNext()) {
                // Without categories every article lands in one list, so exactly one MapKey is
                // created, and only if at least one article exists.
                String key = "DEFAULT";
                Normal normal = iterator.next();
                List<Normal> list = listMap.get(key);
                if (list == null) {
                    list = new ArrayList<Normal>();
                    listMap.put(key, list);
                    groupKeys.add(new MapKey(key));
                }
                list.add(normal);
            }
        } else {
            isCategories = true;
            while (iterator.hasNext()) {
                Normal normal = iterator.next();
                // Category lookup uses the article's categoryId. A missing category or one without
                // a title falls back to key "" and position 0.
                Category category = result.categories.get(normal.categoryId);
                String key = "";
                int position = 0;
                if (category != null && category.title != null) {
                    key = category.title;
                    position = category.position;
                }
                List<Normal> list = listMap.get(key);
                // The first article of a group creates its list and its MapKey with that
                // category's position; later ones only append. For example, two articles in a
                // category titled "A" at position 2 and one with an unknown category yield the
                // groups "A" (2) and "" (0).
                if (list == null) {
                    list = new ArrayList<Normal>();
                    listMap.put(key, list);
                    groupKeys.add(new MapKey(key, position));
                }
                list.add(normal);
            }
        }

        // Ordering comes from MapKey's compareTo, applied after all groups exist.
        Collections.sort(groupKeys);
    }

    /**
     * Header view: the column title in Georgia plus the column image, sized to the header's fixed
     * proportions.
     */
    private View adapterSpecialView(int position, final Column column) {
        View convertView = View.inflate(this, R.layout.activity_special_article_list_top, null);
        final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        View ivJiaoBiao = convertView.findViewById(R.id.ivJiaoBiao);
        // The corner badge shows only when the caller passed position 0, which is also the default
        // when "POSITION" is missing.
        ivJiaoBiao.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        tvTitle.setText(column.title);
        tvTitle.setTypeface(Font.georgia(this));
        ivImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removed before resizing, so the layout triggered by setLayoutParams does not run
                // it a second time.
                ivImage.getViewTreeObserver().removeOnPreDrawListener(this);
                // keep the 570x326 aspect ratio of the header image
                float scale = ivImage.getWidth() / 570f;
                ViewGroup.LayoutParams ivParams = ivImage.getLayoutParams();
                ivParams.width = (int) (570 * scale);
                ivParams.height = (int) (326 * scale);
                ivImage.setLayoutParams(ivParams);
                // The image is requested only after the size is set, so it loads into the final
                // bounds.
                ImageUtils.getInstance().displayImage(Urls.specialImgHD(column.columnId), ivImage);
                // Returning true lets the current frame draw.
                return true;
            }
        });
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.btBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Any exception while detaching views is printed and swallowed, so super.finish below
        // always runs.
        try{
            scrollView.removeAllViews();
            groupViews.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.finish();
    }
}
