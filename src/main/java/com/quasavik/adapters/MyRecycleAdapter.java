/*
 * Binds Save records to RecyclerView rows that show title, update time, source and an optional
 * thumbnail, and forwards row clicks to a MyItemClickListener. The listener is handed to each
 * ViewHolder when the holder is created. setOnItemClickListener must therefore be called before
 * the RecyclerView creates holders, because holders made earlier keep the listener they were
 * given.
 */
package com.quasavik.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavik.constants.Urls;
import com.quasavik.entries.Picture;
import com.quasavik.entries.Save;
import com.quasavik.listener.MyItemClickListener;
import com.quasavik.utils.DateUtils;
import com.quasavik.utils.ImageUtils;
import com.quasavik.utils.ThumbnailsUtil;
import com.prilerex.zytzb.R;

import java.util.List;

public class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.ViewHolder> {
	private MyItemClickListener mItemClickListener;
	private List<Save> list;
	private List<Picture> pictures;

	public MyRecycleAdapter(List<Save> list,List<Picture> pictures) {
		this.list = list;
		this.pictures = pictures;
	}

	// 更新适配器中的数据
	public void setAdapterData(List<Save> list) {
		// Only swaps the reference; getItemCount reads the new list at once, but the caller must
		// notify the adapter for rows to be rebound.
		this.list = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against parent with attachToRoot false, so layout params come from the parent
		// while the RecyclerView does the attaching.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_recycleview_item, parent, false);
		return new ViewHolder(view, mItemClickListener);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.mTvTitle.setText(list.get(position).title);
		// Appending "000" to the number's text multiplies it by 1000, e.g. 1500000000 becomes
		// "1500000000000", before DateUtils.parse reads it.
		holder.mTvUpdateTime.setText(DateUtils.parse(list.get(position).updateTime + "000"));
		holder.mTvSource.setText(list.get(position).source);

		final ThumbnailsUtil.Thumbnail thumbnail = ThumbnailsUtil.get(list.get(position).thumbnails, 2, list.get(position).articleId);

		// The image's parent container is shown or hidden on every bind, because a recycled holder
		// keeps the visibility from its last item.
		if (thumbnail != null) {
			((View) holder.mImage.getParent()).setVisibility(View.VISIBLE);
			ImageUtils.getInstance().displayImage(Urls.image(list.get(position).path, list.get(position).articleId, thumbnail.file), holder.mImage);
		} else {
			((View) holder.mImage.getParent()).setVisibility(View.GONE);
		}
	}

	public void setOnItemClickListener(MyItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView mTvTitle;
		public TextView mTvUpdateTime;
		public TextView mTvSource;
		public ImageView mImage;
		private MyItemClickListener mListener;

		public ViewHolder(View view, MyItemClickListener mItemClickListener) {
			super(view);
			mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
			mTvUpdateTime = (TextView) view.findViewById(R.id.tvUpdateTime);
			mTvSource = (TextView) view.findViewById(R.id.tvSource);
			mImage = (ImageView) view.findViewById(R.id.ivImage);
			this.mListener = mItemClickListener;
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Clicks are dropped when no listener was given at creation; otherwise the holder's
			// position is passed along.
			if (mListener != null) {
				mListener.onItemClick(v, getPosition());
			}
		}
	}
}
