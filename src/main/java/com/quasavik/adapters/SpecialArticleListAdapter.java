/*
 * Binds Normal article entries to list rows and picks each layout from the item's
 * recommendTemplate. The layouts are a single picture, a row of up to three pictures, or a text
 * row with a thumbnail on the right; the thumbnail row also serves headline, video and
 * out-of-range templates. Each builder reuses convertView when given one and fills the title,
 * special marker, update time, feature and column name, hiding any field the item lacks so that
 * reused rows carry nothing over. The picture and three-image rows size their image views in a
 * one-time pre-draw listener once layout has given them a width, and then load each image through
 * ImageUtils.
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
import com.quasavik.entries.Normal;
import com.quasavik.entries.Picture;
import com.quasavik.utils.DateUtils;
import com.quasavik.utils.Font;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.ThumbnailsUtil;
import com.prilerex.zytzb.R;

import java.util.List;

public class SpecialArticleListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept by reference, and positions index straight into it.
     */
    private List<Normal> items;

    public SpecialArticleListAdapter(Context context, List<Normal> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the current order of the list.
        return position;
    }

    /**
     * The template value is used directly as the view type. ListView needs it to be from 0 to
     * COUNT - 1, so a value outside that range is shown as RIGHT_IMG.
     */
    @Override
    public int getItemViewType(int position) {
        int template = items.get(position).recommendTemplate;
        return template >= 0 && template < NormalTemplate.COUNT ? template : NormalTemplate.RIGHT_IMG;
    }

    @Override
    public int getViewTypeCount() {
        // This matches NormalTemplate.COUNT, so every type that getItemViewType returns after
        // clamping, 0 to 4, is valid.
        return NormalTemplate.COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // HEAD_LINE, VIDEO and anything unmatched use the right-image row.
        switch (getItemViewType(position)) {
            case NormalTemplate.RIGHT_IMG:
                view = adapterRightImgView(position, convertView);
                break;
            case NormalTemplate.PHOTO:
                view = adapterPhotoView(position, convertView);
                break;
            case NormalTemplate.IMG_ARRAY:
                view = adapterImgArrayView(position, convertView);
                break;
            case NormalTemplate.HEAD_LINE:
            case NormalTemplate.VIDEO:
            default:
                view = adapterRightImgView(position, convertView);
                break;
        }
        return view;
    }

    /**
     * Fills the three-image row, reusing convertView if one is passed in.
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

        final Normal item = items.get(position);

        tvTitle.setText(item.title);
        // Any non-null specialId shows the marker, whatever its value.
        vIsSpecial.setVisibility(item.specialId != null ? View.VISIBLE : View.GONE);
        // Three zeros are appended as text, so an updateTime of 12 is parsed as "12000".
        tvUpdateTime.setText(DateUtils.parse(item.updateTime + "000"));

        if (item.feature != null) {
            tvFeature.setText(item.feature);
            tvFeature.setVisibility(View.VISIBLE);
        } else {
            tvFeature.setVisibility(View.GONE);
        }

        // When ColumnGroup.get has no name, the source label is hidden rather than left with old
        // text.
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
                // The cap of three matches the three image views, so at most three listeners are
                // added.
                if (i == 3) {
                    break;
                }
                final int fi = i;
                ivImages[fi].getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself before sizing, so it runs once.
                        ivImages[fi].getViewTreeObserver().removeOnPreDrawListener(this);

                        // The width can be read here because the pre-draw pass comes after layout.
                        float scale = ivImages[fi].getWidth() / pictures.get(fi).width;
                        ViewGroup.LayoutParams ivParams = ivImages[fi].getLayoutParams();
                        ivParams.width = (int) (pictures.get(fi).width * scale);
                        ivParams.height = (int) (pictures.get(fi).height * scale);
                        ivImages[fi].setLayoutParams(ivParams);
                        // The URL joins the item's path and article id with this picture's file.
                        ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, pictures.get(fi).file), ivImages[fi]);
                        return true;
                    }
                });
            }
        }
        // Image views past the item's pictures are cleared, so a recycled row keeps none of its
        // earlier item's images.
        for (int i = pictures == null ? 0 : pictures.size(); i < 3; i++) {
            ImageUtils.getInstance().displayImage(null, ivImages[i]);
        }
        return convertView;
    }

    /**
     * Binds the right-thumbnail row; unlike the other two builders, it loads the thumbnail at once
     * without resizing its view.
     */
    private View adapterRightImgView(int position, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_news_lv_item_img_right, null);
        }
        final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        View vIsSpecial = convertView.findViewById(R.id.vIsSpecial);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView tvSource = (TextView) convertView.findViewById(R.id.tvSource);
        TextView tvFeature = (TextView) convertView.findViewById(R.id.tvFeature);
        TextView tvUpdateTime = (TextView) convertView.findViewById(R.id.tvUpdateTime);

        tvTitle.setTypeface(Font.georgia(context));

        final Normal item = items.get(position);
        // A null title becomes an empty string, so a reused row doesn't keep the earlier title.
        tvTitle.setText(item.title != null ? item.title : "");
        vIsSpecial.setVisibility(item.specialId != null ? View.VISIBLE : View.GONE);
        if (item == null) return convertView;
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

        // The thumbnail's parent is shown or hidden as a whole, so the entire image area goes when
        // there is no thumbnail.
        ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(item.thumbnails, 2, item.articleId);
        if (thumbnail != null) {
            ((View) ivImage.getParent()).setVisibility(View.VISIBLE);
            ImageUtils.getInstance().displayImage(Urls.image(item.path, item.articleId, thumbnail.file), ivImage);
        } else {
            ((View) ivImage.getParent()).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Binds the single-picture row from the item's first picture.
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

        final Normal item = items.get(position);

        // Same null-title guard as the right-image row.
        tvTitle.setText(item.title != null ? item.title : "");
        vIsSpecial.setVisibility(item.specialId != null ? View.VISIBLE : View.GONE);

        if (item == null) return convertView;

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

        // With a picture, the view is sized to its width in a one-shot pre-draw listener and then
        // loaded.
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
        } else {
            // With no picture, the view is cleared so a reused row doesn't show the previous
            // item's photo.
            ImageUtils.getInstance().displayImage(null, ivImage);
        }
        return convertView;
    }

    /**
     * Template codes that double as view types; getItemViewType maps anything outside 0 to COUNT -
     * 1 to RIGHT_IMG.
     */
    public static class NormalTemplate {
        public static final int COUNT = 5;
        public static final int HEAD_LINE = 0;
        public static final int RIGHT_IMG = 1;
        public static final int PHOTO = 2;
        public static final int IMG_ARRAY = 3;
        public static final int VIDEO = 4;
    }
}
