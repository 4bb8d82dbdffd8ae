/*
 * Pull-to-refresh container that moves its list down by re-laying it out rather than scrolling its
 * content: each offset change calls requestLayout, and onLayout puts the list's top edge at
 * listOffset. A downward vertical drag is claimed only when the list is at its top, the drag adds
 * half its distance to the offset, and reaching maxHeight switches the header to a spinner. On
 * release it retracts or settles at maxHeight and calls the listener, after which the owner calls
 * onRefreshComplete to retract and reset the header.
 */
package com.quasavik.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavik.utils.Font;
import com.prilerex.zytzb.R;

public class RefreshLayoutSelf extends FrameLayout {

	// 状态
	private State state;

	// 回调函数
	private OnRefreshListener callback;

	private enum State {

		// 刷新中的状态
		UPDATING
	}

	// 下拉刷新监听
	public interface OnRefreshListener {

		// 刷新
		void onRefresh();

	}

	public RefreshLayoutSelf(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setBackgroundColor(Color.WHITE);
		refreshLayout = View.inflate(context, R.layout.layout_refresh, null);
		//加入布局
		addView(refreshLayout);
	}

	// 置入回调函数
	public void setOnRefreshListener(OnRefreshListener callback) {
		this.callback = callback;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (ListView) findViewById(R.id.listView);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(Font.georgia(getContext()));
	}

	// 箭头资源
	private int[] resId = { R.drawable.progress_00, R.drawable.progress_01,
			R.drawable.progress_02, R.drawable.progress_03,
			R.drawable.progress_04, R.drawable.progress_05,
			R.drawable.progress_06, R.drawable.progress_07,
			R.drawable.progress_08, R.drawable.progress_09,
			R.drawable.progress_10, R.drawable.progress_11 };
	// 进度比例和ListView偏移量
	private float progress;
	/**
	 * Pull distance in pixels, never negative; onLayout uses it as the list's top edge.
	 */
	private int listOffset;

	private ListView listView;
	private TextView tvTitle;
	private ImageView ivImage;

	private final float maxHeight = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());

	// 动画速度
	private final int animSpeed = 20;

	// 拦截事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While any offset is left, new gestures are not taken over here.
		if (listOffset > 0)
			//listView刷新中则不需再拦截
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) (event.getRawX() - downX);
			int moveY = (int) (event.getRawY() - downY);
			if (Math.abs(moveX) > Math.abs(moveY))
				// 横向滑动
				return false;
			// Only a downward, mainly vertical drag with the first item flush at the top is
			// intercepted; with no child views it never is.
			if (moveY > 0) {
				View firstChild = listView.getChildAt(0);
				if (firstChild == null)
					// 子项为0
					return false;
				// 需要检测是否顶部
				if (listView.getFirstVisiblePosition() == 0
						&& firstChild.getTop() == 0) {
					// 返回true表示拦截事件并交由父控件处理
					return true;
				}
			}
			break;
		}
		return false;
	}

	// 触摸动作
	private float downX, downY;
	private Handler handler = new Handler();
	private View refreshLayout;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any retract or settle steps so the new drag starts from the current offset.
			handler.removeCallbacksAndMessages(null);
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (state == State.UPDATING) {
				// Below half it snaps back and at exactly full it stays and calls onRefresh. Between
				// half and full, or above full, it animates to maxHeight and then calls onRefresh.
				if (progress < 0.5 || progress == 1.0f) {
					// 低于50%则自然回弹，恰为1.0则保持不动
					if (progress > 0 && progress < 0.5) {
						onRefreshComplete();
					} else if (progress == 1.0f && callback != null) {
						callback.onRefresh();
					}
					break;
				}
				// Each step moves 20px toward maxHeight every 5ms and re-lays out; progress is not
				// recomputed during these steps and keeps the value from the last move.
				if (progress < 1.0f) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 下移20px
							listOffset = (int) Math.min(maxHeight, listOffset
									+ animSpeed);
							requestLayout();
							if (listOffset < maxHeight)
								// 5ms后再调用
								handler.postDelayed(this, 5);
							else if (callback != null)
								callback.onRefresh();
						}
					});
				} else if (progress > 1.0f) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 上移20px
							listOffset = (int) Math.max(maxHeight, listOffset
									- animSpeed);
							requestLayout();
							if (listOffset > maxHeight)
								// 5ms后再调用
								handler.postDelayed(this, 5);
							else if (callback != null)
								callback.onRefresh();
						}
					});
				}
			} else {
				// 未进入刷新状态，ListView矫正为0
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is taken from the previous move, since downY is reset below; a 30px move
			// adds (int)(30 / 2) = 15px.
			int moveY = (int) (event.getRawY() - downY);
			int l = listView.getLeft();
			int t = listView.getTop();
			int r = listView.getRight();
			int b = listView.getBottom();
			// ListView偏移量，也就是控件高度，为简化处理进行1/2偏移
			listOffset = Math.max(0, listOffset + moveY / 2);
			requestLayout();
			if (listOffset == 0) {
				// 禁止下拉到超出顶部
				ret = false;
				break;
			}
			progress = listOffset / maxHeight;
			// The arrow frame is (int)(11 * progress): an offset at 30% of maxHeight shows frame
			// 3, and index 11 is not reached here because progress below 1 tops out at 10.
			if (state != State.UPDATING && progress >= 0 && progress < 1) {
				// 刷新中不变化箭头
				ivImage.setImageResource(resId[(int) (11 * progress)]);
			}

			// The switch to UPDATING happens once per pull and swaps the arrow for a rotating
			// indicator.
			if (progress >= 1.0f && state != State.UPDATING) {
				// 进入刷新功能
				state = State.UPDATING;
				tvTitle.setText("Updating");
				ivImage.setImageResource(R.drawable.progress);
				Animation anim = AnimationUtils.loadAnimation(getContext(),
						R.drawable.rotate_progress);
				ivImage.startAnimation(anim);
			}
			downY = event.getRawY();
			// 控制下滑的速度
			break;
		}
		return ret;
	}

	public void onRefreshComplete() {
		// Retracts 20px per step every 5ms through requestLayout, then clears state and restores
		// the title and the first arrow frame; an offset of 50 goes 30, 10, 0.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listOffset = Math.max(0, listOffset - animSpeed);
				requestLayout();
				if (listOffset > 0)
					// 5ms后再调用
					handler.postDelayed(this, 5);
				else {
					state = null;
					tvTitle.setText("Pull to refresh");
					ivImage.setImageResource(resId[0]);
					ivImage.clearAnimation();
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 刷新头铺满，ListView按偏移量下移
		refreshLayout.layout(0, 0, r - l, b - t);
		// The top edge follows listOffset while the bottom stays at the layout's bottom, so the
		// list gets shorter as it is pulled.
		listView.layout(0, listOffset, r - l, b - t);
	}

}
