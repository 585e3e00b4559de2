/*
 * A header or footer TextView simply turns visible while refreshing, unlike the library class,
 * which slides animated loading layouts in and out by scrolling.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 代替 Android-PullToRefresh 库 (com.handmark.pulltorefresh.library) 的 PullToRefreshBase。
 * 竖直的 LinearLayout：提示“正在刷新...”的页头、列表、提示“正在加载...”的页脚。
 * 列表已在顶端时手指下拉超过阈值再松开，调“下拉”监听；模式为 BOTH 时在底端上拉，调“上拉”监听。
 * 刷新中直到 onRefreshComplete() 才能再刷新。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * Only two modes exist here, while the library's Mode also offers DISABLED, PULL_FROM_END and
	 * MANUAL_REFRESH_ONLY.
	 */
	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	public static interface OnRefreshListener<V extends AbsListView> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends AbsListView> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mPullThreshold;

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mScrollingWhileRefreshing = false;
	private boolean mRefreshing = false;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private float mDownY;
	private boolean mBeingDragged = false;
	private boolean mPullFromStart;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeader = createHint(context, "正在刷新...");
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mFooter = createHint(context, "正在加载...");
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/* 包在里面的列表，用 XML 里的属性创建 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView createHint(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshing = allowScrollingWhileRefreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Hides both hints at once, whereas the library scrolls its loading view back out with an
	 * animation.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	private boolean isReadyForPull(boolean fromStart) {
		if (fromStart)
			return !mRefreshableView.canScrollList(-1);
		return mMode == Mode.BOTH && !mRefreshableView.canScrollList(1);
	}

	/* 手指移动时：在顶端向下或在底端向上超过 touch slop 即开始拖动 */
	private void checkDragStart(float y) {
		float dy = y - mDownY;
		if (dy > mTouchSlop && isReadyForPull(true)) {
			mBeingDragged = true;
			mPullFromStart = true;
		} else if (dy < -mTouchSlop && isReadyForPull(false)) {
			mBeingDragged = true;
			mPullFromStart = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing && !mScrollingWhileRefreshing)
			return true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && !mBeingDragged)
				checkDragStart(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing && !mScrollingWhileRefreshing)
			return true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && !mBeingDragged)
				checkDragStart(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				float dy = event.getY() - mDownY;
				if (!mRefreshing && (mPullFromStart ? dy : -dy) >= mPullThreshold)
					startRefresh(mPullFromStart);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			return true;
		}
		return false;
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}
}
