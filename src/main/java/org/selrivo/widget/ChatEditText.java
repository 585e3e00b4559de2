/*
 * An EditText that lets its owner take the back key before the input method sees it, and that
 * tells a Handler supplied by the owner about pastes made from the text context menu, so emoticon
 * codes in the pasted text can be shown again. Back keys are taken only while the processing flag
 * is on and a listener is set. Cut and copy hooks are empty overridable points.
 */
package org.selrivo.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

public class ChatEditText extends EditText {

	private final Context context;
	OnBackPressListener mOnBackPressListener;
	private Handler mHandler = null;
	boolean isProcessingBack = false;

	public interface OnBackPressListener {
		boolean onBackPressed();
	}

	public ChatEditText(Context context) {
		super(context);
		this.context = context;
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChatEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setOnBackPressListener(OnBackPressListener onBackPressListener) {
		this.mOnBackPressListener = onBackPressListener;
	}

	public boolean isProcessingBack() {
		return this.isProcessingBack;
	}

	public void setProcessingBack(boolean isProcessingBack) {
		this.isProcessingBack = isProcessingBack;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The superclass runs the menu action first, so the paste hook already sees the pasted
		// text; its consumed result is returned unchanged.
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id) {
		case android.R.id.cut:
			onTextCut();
			break;
		case android.R.id.copy:
			onTextCopy();
			break;
		case android.R.id.paste:
			onTextPaste();
			break;
		}
		return consumed;
	}

	public void onTextCut() {
	}

	public void onTextCopy() {
	}

	public void onTextPaste() {
		// With no handler set, a paste triggers nothing beyond the default behaviour.
		if (mHandler != null) {
			// 粘贴后通知重新解析表情
			MyUtil.gotoHandler(MyHttpConnection.PasteRefresh, MyHttpConnection.NET_RESULT_OK, "", mHandler);
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	// 在输入法之前监听back键
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// All three conditions must hold; the listener's return value then decides whether the
		// back event is consumed here or passed on.
		if (this.isProcessingBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& this.mOnBackPressListener != null) { // 如果已在应答back，则进入
			return this.mOnBackPressListener.onBackPressed(); // 返回吞事件值
		}
		return super.dispatchKeyEvent(event); // 返回父类事件处理值
	}

}
