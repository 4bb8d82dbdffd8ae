/*
 * Binds a list of Save entries to list rows that show a title, a special marker, an update time,
 * feature text, a column name and a thumbnail, with share and delete buttons on each row. getView
 * picks a row builder from getItemViewType, which returns RIGHT_IMG for every position, so each
 * row is built by adapterRightImgView. The photo and three-image builders repeat the same text
 * binding with other layouts. Image boxes are sized in a one-time pre-draw listener, because a
 * view's width is known only after layout. Button taps pass through OnShareClick and OnDeleteClick
 * to the OnSavedListSelected listener, which must be set before rows are bound for their buttons
 * to report anything.
 */
package com.quasavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavik.constants.ColumnGroup;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Picture;
import com.quasavik.entries.Save;
import com.quasavik.utils.DateUtils;
import com.quasavik.utils.Font;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.ThumbnailsUtil;
import com.prilerex.zytzb.R;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class SavedListAdapter extends BaseAdapter {
    /**
     * Receiver for share and delete taps; it may stay null, and then the click handlers do
     * nothing.
     */
    private OnSavedListSelected onSavedListSelected;

    /**
     * Takes effect only for rows bound after this call, because each click handler copies the
     * listener when its row is built.
     */
    public void setOnSavedListSelected(OnSavedListSelected onSavedListSelected) {
        this.onSavedListSelected = onSavedListSelected;
    }

    private Context context;
    /**
     * The caller's list reference is stored, not a copy, and every position is read straight from
     * it.
     */
    private List<Save> items;

    public SavedListAdapter(Context context, List<Save> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Save getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids follow the current order and change when items are
     * added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position reports RIGHT_IMG, so getView always reaches adapterRightImgView.
     */
    @Override
    public int getItemViewType(int position) {
        return RecommendTemplate.RIGHT_IMG;
    }

    /**
     * Five types, numbered 0 to 4, are declared so the list view keeps a recycling pool for each
     * template; the type returned above, 1, lies in that range.
     */
    @Override
    public int getViewTypeCount() {
        return RecommendTemplate.COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // HEAD_LINE, VIDEO and any unknown type fall back to the right-image row.
        switch (getItemViewType(position)) {
            case RecommendTemplate.RIGHT_IMG:
                view = adapterRightImgView(position, convertView);
                break;
            case RecommendTemplate.PHOTO:
                view = adapterPhotoView(position, convertView);
                break;
            case RecommendTemplate.IMG_ARRAY:
                view = adapterImgArrayView(position, convertView);
                break;
            case RecommendTemplate.HEAD_LINE:
            case RecommendTemplate.VIDEO:
            default:
                view = adapterRightImgView(position, convertView);
                break;
        }
        return view;
    }

    /**
     * Fills a row with the text fields and up to three pictures, reusing convertView when the list
     * hands one back and inflating the layout otherwise.
     */
    private View adapterImgArrayView(int position, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_news_lv_item_img_array, null);
        }
        View vIsSpecial = convertView.findViewById(R.id.vIsSpecial);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView tvSource = (TextView) convertView.findViewById(R.id.tvSource);

        final ImageView ivImage0 = (ImageView) convertView.findViewById(R.id.ivImage0);
        final ImageView ivImage1 = (ImageView) convertView.findViewById(R.id.ivImage1);
        final ImageView ivImage2 = (ImageView) convertView.findViewById(R.id.ivImage2);

        final ImageView[] ivImages = new ImageView[]{
                ivImage0, ivImage1, ivImage2
        };

        TextView tvFeature = (TextView) convertView.findViewById(R.id.tvFeature);
        TextView tvUpdateTime = (TextView) convertView.findViewById(R.id.updateTime);

        final Save item = items.get(position);

        tvTitle.setText(item.title);
        // Any isSpecial above 0 shows the marker, and 0 or below hides it; both cases are set
        // because a reused row keeps its old visibility.
        vIsSpecial.setVisibility(item.isSpecial > 0 ? View.VISIBLE : View.GONE);
        // Appending the text "000" is the same as multiplying by 1000, so an updateTime of 12
        // reaches DateUtils.parse as "12000".
        tvUpdateTime.setText(DateUtils.parse(item.updateTime + "000"));

        // The hide branch matters as much as the show branch: without it, a reused row would keep
        // the previous item's feature label.
        if (item.feature != null) {
            tvFeature.setText(item.feature);
            tvFeature.setVisibility(View.VISIBLE);
        } else {
            tvFeature.setVisibility(View.GONE);
        }

        // ColumnGroup.get yields null for a column it has no name for, and the source label is
        // then hidden.
        String columnName = ColumnGroup.get(item.columnId);
        if (columnName != null) {
            tvSource.setText(columnName);
            tvSource.setVisibility(View.VISIBLE);
        } else {
            tvSource.setVisibility(View.GONE);
        }

        final List<Picture> pictures = item.pictures();
        if (pictures != null) {
            for (int i = 0; i < pictures.size(); i++) {
                // Only three image views exist, so with five pictures, views 0, 1 and 2 take
                // pictures 0 to 2 and the rest are skipped.
                if (i == 3) {
                    break;
                }

                // The listener runs after the loop has moved on, so it needs this fixed copy of
                // the index.
                final int fi = i;
                ivImages[fi].getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes the sizing run once for each
                        // registration instead of before every frame.
                        ivImages[fi].getViewTreeObserver().removeOnPreDrawListener(this);

                        // The laid-out width sets the scale, and both sides of the picture are
                        // multiplied by that same scale.
                        float scale = ivImages[fi].getWidth() / pictures.get(fi).width;
                        ViewGroup.LayoutParams ivParams = ivImages[fi].getLayoutParams();
                        ivParams.width = (int) (pictures.get(fi).width * scale);
                        ivParams.height = (int) (pictures.get(fi).height * scale);
                        ivImages[fi].setLayoutParams(ivParams);
                        // The URL is built from the item's path and article id plus this picture's
                        // file name.
                        ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, pictures.get(fi).file), ivImages[fi]);
                        // Returning true lets the current draw go ahead.
                        return true;
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Binds the saved-list row: it wires the share and delete buttons to this item and shows a
     * thumbnail whose box is resized to the view's width.
     */
    private View adapterRightImgView(final int position, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_saved_list_item, null);
        }
        final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        View vIsSpecial = convertView.findViewById(R.id.vIsSpecial);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView tvSource = (TextView) convertView.findViewById(R.id.tvSource);
        TextView tvFeature = (TextView) convertView.findViewById(R.id.tvFeature);
        TextView tvUpdateTime = (TextView) convertView.findViewById(R.id.tvUpdateTime);

        View btShare = convertView.findViewById(R.id.btShare);
        View btDel = convertView.findViewById(R.id.btDel);

        final Save item = getItem(position);

        // Each bind sets new handlers in place of the old ones, so a reused row reports the item
        // and position it now shows.
        btShare.setOnClickListener(new OnShareClick(item, onSavedListSelected, position));
        btDel.setOnClickListener(new OnDeleteClick(item, onSavedListSelected, position));

        tvTitle.setTypeface(Font.georgia(context));
        tvTitle.setText(item.title);
        vIsSpecial.setVisibility(item.isSpecial > 0 ? View.VISIBLE : View.GONE);
        // Uses the same three-zero append as the other builders, so an updateTime of 12 is parsed
        // as "12000".
        tvUpdateTime.setText(DateUtils.parse(item.updateTime + "000"));

        Log.d("test", item.updateTime + "000");
        if (item.feature != null) {
            tvFeature.setText(item.feature);
            tvFeature.setVisibility(View.VISIBLE);
        } else {
            tvFeature.setVisibility(View.GONE);
        }

        String columnName = ColumnGroup.get(item.columnId);
        if (columnName != null) {
            tvSource.setText(columnName);
            tvSource.setVisibility(View.VISIBLE);
        } else {
            tvSource.setVisibility(View.GONE);
        }

        // When ThumbnailsUtil finds no thumbnail, the image's parent view is hidden, so the whole
        // image area collapses and not just the image.
        final ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(item.thumbnails, 2, item.articleId);
        if (thumbnail != null) {
            ((View) ivImage.getParent()).setVisibility(View.VISIBLE);
            ivImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivImage.getViewTreeObserver().removeOnPreDrawListener(this);

                    // The float cast keeps the fraction: a 300 px wide view with a 600 by 400
                    // thumbnail gives scale 0.5 and a 300 by 200 box.
                    float scale = (float) ivImage.getWidth() / thumbnail.width;
                    ViewGroup.LayoutParams ivParams = ivImage.getLayoutParams();
                    ivParams.width = (int) (thumbnail.width * scale);
                    ivParams.height = (int) (thumbnail.height * scale);
                    ivImage.setLayoutParams(ivParams);
                    ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, thumbnail.file), ivImage);
                    return true;
                }
            });
        } else {
            ((View) ivImage.getParent()).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Binds a row with one large picture taken from the item's first picture, and sets the
     * typeface from Font.georgia on all four text views.
     */
    private View adapterPhotoView(int position, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_news_lv_item_photo, null);
        }
        final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        View vIsSpecial = convertView.findViewById(R.id.vIsSpecial);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView tvSource = (TextView) convertView.findViewById(R.id.tvSource);
        TextView tvFeature = (TextView) convertView.findViewById(R.id.tvFeature);
        TextView tvUpdateTime = (TextView) convertView.findViewById(R.id.tvUpdateTime);

        tvTitle.setTypeface(Font.georgia(context));
        tvSource.setTypeface(Font.georgia(context));
        tvFeature.setTypeface(Font.georgia(context));
        tvUpdateTime.setTypeface(Font.georgia(context));

        final Save item = items.get(position);

        tvTitle.setText(item.title);
        vIsSpecial.setVisibility(item.isSpecial > 0 ? View.VISIBLE : View.GONE);
        tvUpdateTime.setText(DateUtils.parse(item.updateTime + "000"));

        if (item.feature != null) {
            tvFeature.setText(item.feature);
            tvFeature.setVisibility(View.VISIBLE);
        } else {
            tvFeature.setVisibility(View.GONE);
        }

        String columnName = ColumnGroup.get(item.columnId);
        if (columnName != null) {
            tvSource.setText(columnName);
            tvSource.setVisibility(View.VISIBLE);
        } else {
            tvSource.setVisibility(View.GONE);
        }

        // Sizing and loading happen only when the item has a first picture; otherwise no listener
        // is added.
        final Picture picture = item.firstPicture();
        if (picture != null) {
            ivImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivImage.getViewTreeObserver().removeOnPreDrawListener(this);

                    float scale = ivImage.getWidth() / picture.width;
                    ViewGroup.LayoutParams ivParams = ivImage.getLayoutParams();
                    ivParams.width = (int) (picture.width * scale);
                    ivParams.height = (int) (picture.height * scale);
                    ivImage.setLayoutParams(ivParams);
                    ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, picture.file), ivImage);
                    return true;
                }
            });
        }

        return convertView;
    }

    /**
     * Row template codes that double as list view types, so each must lie in 0 to COUNT - 1.
     */
    public static class RecommendTemplate {
        public static final int COUNT = 5;
        public static final int HEAD_LINE = 0;
        public static final int RIGHT_IMG = 1;
        public static final int PHOTO = 2;
        public static final int IMG_ARRAY = 3;
        public static final int VIDEO = 4;
    }

    /**
     * Stores the item, the listener and the position captured at bind time, and passes a tap to
     * onShare only when a listener was set.
     */
    class OnShareClick implements View.OnClickListener {
        private Save save;
        private OnSavedListSelected onSavedListSelected;
        private int position;

        public OnShareClick(Save save, OnSavedListSelected onSavedListSelected, int position) {
            super();
            this.save = save;
            this.onSavedListSelected = onSavedListSelected;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onSavedListSelected != null) {
                onSavedListSelected.onShare(save, position);
            }
        }
    }

    /**
     * Captures the same values as OnShareClick but passes the tap to onDelete; the position is the
     * row's index when it was bound.
     */
    class OnDeleteClick implements View.OnClickListener {
        private Save save;
        private OnSavedListSelected onSavedListSelected;
        private int position;

        public OnDeleteClick(Save save, OnSavedListSelected onSavedListSelected, int position) {
            super();
            this.save = save;
            this.onSavedListSelected = onSavedListSelected;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onSavedListSelected != null) {
                onSavedListSelected.onDelete(save, position);
            }
        }
    }

    /**
     * Callback for the row buttons; both methods receive the tapped Save and the position its row
     * had when it was bound.
     */
    public interface OnSavedListSelected {
        void onShare(Save save, int position);

        void onDelete(Save save, int position);
    }
}
