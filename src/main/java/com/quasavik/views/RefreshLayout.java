/*
 * Pull-to-refresh container: a white frame with an inflated header and a list whose content is
 * scrolled down by the pull distance, while an arrow frame, a fading white cover and finally a
 * spinner show progress toward a fixed threshold. onInterceptTouchEvent claims a downward vertical
 * drag only when the list sits at its top, and onTouchEvent then turns the drag into listOffset,
 * which updateScrollPosition applies. On release it either retracts or settles at maxHeight and
 * calls onRefresh, and the owner calls onRefreshComplete afterwards to retract and reset the
 * header. Animation steps run on handler and share listOffset, progress and state.
 */
package com.quasavik.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class RefreshLayout extends FrameLayout {

	/**
	 * Null while idle; UPDATING from the move that reaches maxHeight until onRefreshComplete has
	 * retracted to zero.
	 */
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

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设为白色
		setBackgroundColor(Color.WHITE);
		// The header is added here, before onFinishInflate runs, so the lookups there search it
		// together with any XML-declared children.
		refreshLayout = View.inflate(context, R.layout.layout_refresh, null);
		// 加入布局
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
		ivAlphaCover = (ImageView) findViewById(R.id.ivAlphaCover);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(Font.georgia(getContext()));
	}

	// 获取ListView
	public ListView getListView() {
		return listView;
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
	 * Pull distance in pixels, kept at zero or above; progress is this value over maxHeight, so
	 * 1.0 is the threshold and anything above 1 is an overpull.
	 */
	private int listOffset;

	private ListView listView;
	private TextView tvTitle;
	private ImageView ivImage;
	private ImageView ivAlphaCover;

	// 最大高度
	private final float maxHeight = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());

	// 动画速度
	private final int animSpeed = 20;

	// 拦截事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While any pull remains, new gestures are not taken over here and reach the list first.
		if (listOffset > 0)
			// listView刷新中则不需再拦截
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
			// Only a downward drag with the first item flush at the top is claimed; a mainly
			// horizontal drag or an empty list never is.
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

	public boolean isVideoMode;
	public int tRefresh;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels retract or settle steps still pending, so the finger resumes from the
			// current offset.
			handler.removeCallbacksAndMessages(null);
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (state == State.UPDATING) {
				// On release while updating: below half the height it snaps back, and exactly full
				// stays put and fires onRefresh. Between half and full it animates down to
				// maxHeight; above full it animates up to maxHeight. onRefresh fires when the
				// animation lands. A zero offset does nothing.
				if (progress < 0.5 || progress == 1.0f) {
					// 低于50%则自然回弹，恰为1.0则保持不动
					if (progress > 0 && progress < 0.5) {
						onRefreshComplete();
					} else if (progress == 1.0f && callback != null) {
						callback.onRefresh();
					}
					break;
				}
				if (progress < 1.0f) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 下移20px
							listOffset = (int) Math.min(maxHeight,
									listOffset + animSpeed);
							updateScrollPosition();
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
							updateScrollPosition();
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
			// The delta is taken since the previous move, because downY is reset below; a 40px
			// finger move adds 20px to the offset.
			int moveY = (int) (event.getRawY() - downY);
			// ListView偏移量，也就是控件高度，为简化处理进行1/2偏移
			listOffset = Math.max(0, listOffset + moveY / 2);
			updateScrollPosition();
			if (listOffset == 0) {
				// 禁止下拉到超出顶部
				ret = false;
				break;
			}
			progress = listOffset / maxHeight;
			// The frame index is (int)(11 * progress): progress 0.5 shows frame 5, and the highest
			// frame reached here is 10, just before the spinner takes over.
			if (state != State.UPDATING && progress >= 0 && progress < 1) {
				// 刷新中不变化箭头
				ivImage.setImageResource(resId[(int) (11 * progress)]);
			}

			if (progress >= 1.0f && state != State.UPDATING) {
				// 进入刷新功能
				state = State.UPDATING;
				tvTitle.setText("加载中");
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

	// 通知Refresh完毕，Refresh回复
	public void onRefreshComplete() {
		// Steps the offset down 20px every 5ms, then clears state and restores the title, arrow
		// and animation; an offset of 90 goes 70, 50, 30, 10, 0.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listOffset = Math.max(0, listOffset - animSpeed);
				updateScrollPosition();
				if (listOffset > 0)
					// 5ms后再调用
					handler.postDelayed(this, 5);
				else {
					state = null;
					tvTitle.setText("下拉刷新");
					ivImage.setImageResource(resId[0]);
					ivImage.clearAnimation();
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	// 更新滑动位置
	public void updateScrollPosition() {
		// A negative scroll shifts the list content down inside the list view; recomputing
		// progress here keeps it current during animation steps.
		listView.scrollTo(0, -listOffset);
		progress = listOffset / maxHeight;
		if (ivAlphaCover != null) {
			alphaHandler.post(alphaRunnable);
		}

	}

	private Handler alphaHandler = new Handler();
	private AlphaRunnable alphaRunnable = new AlphaRunnable();

	/**
	 * Fades the white cover from opaque at progress 0 to clear at 1, setting alpha only when
	 * progress enters a new twelfth: progress 0.5 is bucket 6 with alpha 127, and an overpull
	 * clamps alpha to 0.
	 */
	private final class AlphaRunnable implements Runnable {

		// 动画帧数
		private final int frame = resId.length;
		private int curframe;

		private ColorDrawable colorDrawable = new ColorDrawable(Color.argb(255,
				255, 255, 255));

		@Override
		public void run() {
			int cf = (int) (progress * frame);
			if (cf != curframe) {
				float alpha = 255 - progress * 255;
				if (alpha > 255) {
					alpha = 255;
				}
				if (alpha < 0) {
					alpha = 0;
				}
				colorDrawable.setAlpha((int) alpha);
				ivAlphaCover.setImageDrawable(colorDrawable);
				curframe = cf;
			}
		}
	}

}
