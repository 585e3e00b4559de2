/*
 * The constructor decides the direction once, from the view's visibility and margin, and puts the
 * view at its start position, and each frame then sets the bottom margin by linear interpolation.
 * One instance therefore animates in only one direction.
 */
package com.selrivo.controll;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 底部弹出框的展开/收起动画：收起的（不可见或下边距为负）就展开，展开的就收起。
 * 用下边距在 -高度 与 0 之间移动，收起后设为 GONE。
 */
public class ExpandAnimation extends Animation {
	private View mView;
	private ViewGroup.MarginLayoutParams mParams;
	private int mFrom, mTo;
	private boolean mClosing;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mView = view;
		// The view's layout params must be MarginLayoutParams, or this cast throws.
		mParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		int height = view.getHeight();
		// Before the first layout the height is 0, so the view is measured at the parent's width
		// (or unconstrained if that is unknown) with no limit on height.
		if (height == 0) {
			View parent = (View) view.getParent();
			int w = parent == null ? 0 : parent.getWidth();
			view.measure(w > 0 ? View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}
		mClosing = view.getVisibility() == View.VISIBLE && mParams.bottomMargin >= 0;
		if (mClosing) {
			mFrom = mParams.bottomMargin;
			mTo = -height;
		} else {
			mFrom = -height;
			mTo = 0;
			// When opening, the view is first pushed fully down to -height and only then made
			// visible, so it starts off-screen instead of at its final place.
			mParams.bottomMargin = mFrom;
			view.setVisibility(View.VISIBLE);
			view.requestLayout();
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// For example, opening a view 200 px high at interpolatedTime 0.5 gives -200 + (0 - -200)
		// * 0.5 = -100.
		mParams.bottomMargin = mFrom + (int) ((mTo - mFrom) * interpolatedTime);
		mView.requestLayout();
		if (interpolatedTime >= 1.0f && mClosing)
			mView.setVisibility(View.GONE);
	}
}
