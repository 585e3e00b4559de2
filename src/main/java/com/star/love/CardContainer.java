/*
 * Touch handling goes through track, from both onInterceptTouchEvent and onTouchEvent. A down
 * event resets the tracker, moving past the touch slop starts a drag that translates the top
 * child, and up either removes that child or snaps it back. The container intercepts only once a
 * drag has started, which lets taps reach the card's children, and while MyUtil.touch_f is set
 * dispatchTouchEvent consumes everything.
 */
package com.star.love;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.selrivo.controll.MyUtil;

/**
 * 偶遇的卡片叠：适配器的第0项在最上面，拖动并甩出（或拖出较远）就移除最上面的卡片，
 * 然后用剩下的卡片数回调OnSizeChangeListener。点击照常传给卡片里的控件。
 */
public class CardContainer extends FrameLayout {

	public interface OnSizeChangeListener {
		void onSizeChange(int count);
	}

	private OnSizeChangeListener mSizeChangeLst;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY;
	private boolean mDragging = false;
	private final int mTouchSlop;
	private final int mMinFling;

	public CardContainer(Context context) {
		this(context, null);
	}

	public CardContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		// The fling threshold is four times the system minimum, so slow drags do not throw cards
		// away.
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOnSizeChangeLst(OnSizeChangeListener lst) {
		mSizeChangeLst = lst;
	}

	public void setAdapter(ListAdapter adapter) {
		removeAllViews();
		// Views are added from last to first, so item 0 is added last and drawn on top, and each
		// view is built new with no convertView.
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			addView(adapter.getView(i, null, this), new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 收藏请求进行中不接受触摸
		if (MyUtil.touch_f)
			return true;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		// The gesture is taken only after a drag has begun, and until then the children receive
		// the events.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		// The stream is claimed whenever a card exists, so the later MOVE and UP events arrive
		// here.
		return getChildCount() > 0;
	}

	private void track(MotionEvent ev) {
		View top = getChildAt(getChildCount() - 1);
		if (top == null)
			return;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (mVelocityTracker == null)
				mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.clear();
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
		}
		// Events can arrive before any DOWN has been seen, and without a tracker they are ignored.
		if (mVelocityTracker == null)
			return;
		mVelocityTracker.addMovement(ev);
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// For example, with a slop of 16 px, moving to (10, 14) gives hypot ≈ 17.2, which is
			// over 16 and starts the drag.
			if (!mDragging && Math.hypot(dx, dy) > mTouchSlop)
				mDragging = true;
			if (mDragging) {
				top.setTranslationX(dx);
				top.setTranslationY(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is measured in pixels per second.
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = mVelocityTracker.getXVelocity();
			float vy = mVelocityTracker.getYVelocity();
			// For example, in a container 600 px wide, a slow drag of 250 px to the right is over
			// 600/3 = 200, so the card is removed.
			if (mDragging && (Math.abs(vx) > mMinFling || Math.abs(vy) > mMinFling
					|| Math.abs(dx) > getWidth() / 3 || Math.abs(dy) > getHeight() / 3)) {
				removeView(top);
				if (mSizeChangeLst != null)
					mSizeChangeLst.onSizeChange(getChildCount());
			} else {
				top.setTranslationX(0);
				top.setTranslationY(0);
			}
			mDragging = false;
			break;
		// A cancelled gesture always puts the card back in place.
		case MotionEvent.ACTION_CANCEL:
			top.setTranslationX(0);
			top.setTranslationY(0);
			mDragging = false;
			break;
		}
	}
}
