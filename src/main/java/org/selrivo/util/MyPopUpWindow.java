/*
 * A PopupWindow that can be built in two ways: around a caller's view, or by inflating a fixed
 * menu layout whose three items report clicks to the host Activity. Both ways make the popup
 * touchable and let touches outside it dismiss it. The show methods choose either the default
 * animation or none.
 */
package org.selrivo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.star.love.R;

public class MyPopUpWindow extends PopupWindow {
	private final Context mCntx;

	private int type;

	/**
	 * The view is shown at wrap-content size, and the popup is made focusable, so it takes key
	 * events such as back.
	 */
	public MyPopUpWindow(Context cntx, View v, int type) {
		super(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mCntx = cntx;
		setEvent(type);
	}

	public MyPopUpWindow(Context cntx, int type) {
		super(cntx);
		mCntx = cntx;
		// 设置SelectPicPopupWindow的View
		setView(type);

		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	public static MyPopUpWindow MyPopUp;

	public static MyPopUpWindow Instance() {
		return MyPopUp;
	}

	private void setEvent(int type) {

		// 设置SelectPicPopupWindow弹出窗体可点击
		setTouchable(true);

		// 设置SelectPicPopupWindow弹出窗体可聚焦
		setFocusable(true);

		this.setOutsideTouchable(true);

		// 点back键和其他地方使其消失
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	private void setView(int type) {
		// mCntx must be an Activity, or this cast throws ClassCastException.
		LayoutInflater mInflater = ((Activity) mCntx).getLayoutInflater();
		final View popview = mInflater.inflate(R.layout.lyt_popup_down, null);

		// 宿主Activity需实现View.OnClickListener
		try {
			((View) popview.findViewById(R.id.tvTaPage))
					.setOnClickListener((View.OnClickListener) mCntx);
			((View) popview.findViewById(R.id.tvClear))
					.setOnClickListener((View.OnClickListener) mCntx);
			((View) popview.findViewById(R.id.tvReport))
					.setOnClickListener((View.OnClickListener) mCntx);

		} catch (Exception e) {
		}

		// This runs even when the listener wiring above failed, because those exceptions are
		// swallowed; the menu still shows, though its items may not respond.
		this.setContentView(popview);
	}

	public void showAsDropDown(View parent, int posX, int posY,
			boolean isPlayAmimnator) {

		// A second call while the popup is showing is ignored instead of moving it to a new
		// anchor.
		if (isShowing())
			return;

		try {

			// -1 selects the default animation, and 0 turns animation off.
			super.setAnimationStyle(isPlayAmimnator ? -1 : 0);

			super.showAsDropDown(parent, posX, posY);
		} catch (Exception e) {

		}

	}

	/**
	 * Unlike showAsDropDown, this neither checks isShowing nor catches exceptions.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y,
			boolean isPlayAmimnator) {
		super.setAnimationStyle(isPlayAmimnator ? -1 : 0);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void update(View anchor, int xoff, int yoff, int width, int height) {
		super.update(anchor, xoff, yoff, width, height);
	}

}
