/*
 * A themed dialog whose content depends on its type string. "date_picker" shows five number
 * pickers for year, month, day, hour and half-hour minute, while "update" and "update_already"
 * show version-update text. "waiting_box" skips all view setup in onCreate. Constructors store the
 * context, OK listener, type and optional content or initial picker values, and onCreate wires the
 * views when the dialog is first shown. The public np1 to np5 fields expose the pickers to outside
 * code.
 */
package com.star.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.love.R;
import com.selrivo.controll.MyUtil;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class TransQuestionDialog1 extends Dialog implements android.view.View.OnClickListener {
	public final static int WAITING_DEF = 0;
	public final static int WAITING_UPLOAD = 1;
	public final static int WAITING_DEL = 2;
	public NumberPicker np1;
	public NumberPicker np2;
	public NumberPicker np3;
	public NumberPicker np4;
	public NumberPicker np5;
	/**
	 * Leaves type as an empty string and mOkListener null, so onCreate builds the base layout with
	 * no type-specific branch and the OK button gets a null listener.
	 */
	public TransQuestionDialog1(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	LinearLayout secNp;
	TextView tvDlgTitle;
	TextView tvDlgContent;
	ImageView ivDlgAlert;
	ImageView ivDlgSepLine;
	Context mContext = null;
	Button btnOk = null;
	Button btnCancel = null;
	String type = "";
	String title = "";
	String content = "";
	private View.OnClickListener mOkListener = null;

	public TransQuestionDialog1(Context context, int theme, String type,
			android.view.View.OnClickListener mOkListener) {
		super(context, theme);
		this.mContext = context;
		this.mOkListener = mOkListener;
		this.type = type;
	}

	public TransQuestionDialog1(Context context, String type, String content,
			android.view.View.OnClickListener mOkListener) {
		this(context, R.style.NpTheme_Light, type, mOkListener);
		this.content = content;
	}

	int curValue1;
	int curValue2;
	int curValue3;
	int curValue4;
	int curValue5;

	/**
	 * When any values are given, at least five are required, in the order year, month, day, hour
	 * and minute; fewer throws ArrayIndexOutOfBoundsException. With none, all five stay 0.
	 */
	public TransQuestionDialog1(Context context, String type,
			android.view.View.OnClickListener mOkListener, int... curValue) {
		this(context, R.style.NpTheme_Light, type, mOkListener);
		if (curValue != null && curValue.length != 0) {
			this.curValue1 = curValue[0];
			this.curValue2 = curValue[1];
			this.curValue3 = curValue[2];
			this.curValue4 = curValue[3];
			this.curValue5 = curValue[4];
		}
	}

	public void dismiss() {
		super.dismiss();
	}

	public void show() throws WindowManager.BadTokenException {
		super.show();
	}
	/**
	 * Shows first, then looks up tvWaitingContent, which is found only if the current layout
	 * contains it. Any waitingType other than WAITING_DEL or WAITING_UPLOAD gets the same text as
	 * WAITING_DEF.
	 */
	public void show(int waitingType) throws WindowManager.BadTokenException, IllegalStateException {
		super.show();
		TextView tvWaitingContent = (TextView) this.findViewById(R.id.tvWaitingContent);
		if (tvWaitingContent != null) {
			if (waitingType == WAITING_DEF) {
				tvWaitingContent.setText("请稍等...");
			} else if (waitingType == WAITING_DEL) {
				tvWaitingContent.setText("删除中...");	
			} else if (waitingType == WAITING_UPLOAD) {
				tvWaitingContent.setText("正在上传, 请稍等...");	
			} else {
				tvWaitingContent.setText("请稍等...");	
			}

		}
	}

	public String getType() {
		if(type == null)
			return "";
		return type;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The actual layout is defined in dlg_base.xml
		if (!type.equals("waiting_box")) {
			// Only non-waiting types reach here, and type must be non-null because equals is
			// called on it directly. The window dims what is behind it to half strength.
			WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
			lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lpWindow.dimAmount = 0.5f;
			this.getWindow().setAttributes(lpWindow);
			
			this.setContentView(R.layout.dlg_base);
			
			tvDlgTitle = (TextView) findViewById(R.id.tv_title);
			tvDlgContent = (TextView) findViewById(R.id.tv_content);
			ivDlgAlert = (ImageView) findViewById(R.id.ivDlgAlert);
			ivDlgSepLine = (ImageView) findViewById(R.id.ivDlgSepLine);


			// Cancel always routes to onClick, which dismisses; OK goes to the caller's listener
			// unless a branch below rebinds it.
			btnCancel = (Button) this.findViewById(R.id.btn_cancel_alert);
			btnCancel.setOnClickListener(this);

			btnOk = (Button) this.findViewById(R.id.btn_ok_alert);
			btnOk.setOnClickListener(mOkListener);

			secNp = (LinearLayout) this.findViewById(R.id.secDatePicker);
			secNp.setVisibility(View.GONE);

			ivDlgAlert.setVisibility(View.GONE);

			if (type.equals("date_picker")) {
				secNp.setVisibility(View.VISIBLE);
				tvDlgContent.setVisibility(View.GONE);

				np1 = (NumberPicker) findViewById(R.id.yearPicker);
				// Year and month changes both recompute the day picker's maximum, so moving to a
				// shorter month narrows the day range. Each listener reads the other picker, which
				// is assigned before the dialog can take input.
				np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						int maxDay = MyUtil.getMaxDayInMonth(
								newVal, np2.getValue());
						np3.setMaxValue(maxDay);
					}
				});
				np2 = (NumberPicker) findViewById(R.id.monthPicker);
				np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						int maxDay = MyUtil.getMaxDayInMonth(
								np1.getValue(), newVal);
						np3.setMaxValue(maxDay);
					}
				});
				np3 = (NumberPicker) findViewById(R.id.dayPicker);
				np4 = (NumberPicker) findViewById(R.id.hourPicker);
				np4.setFormatter(new NumberPicker.Formatter() {
					public String format(int value) {
						return String.format("%02d", value);
					}
				});
				np5 = (NumberPicker) findViewById(R.id.minutePicker);
				// Minutes are held as a half-hour index: the range below is 0 to 1 and the
				// formatter multiplies by 30, so 0 displays "00" and 1 displays "30".
				np5.setFormatter(new NumberPicker.Formatter() {
					public String format(int value) {
						return String.format("%02d", value * 30);
					}
				});

				// 初始化年，月，日，小时，分钟
				int year = Calendar.getInstance().get(Calendar.YEAR);

				np1.setMinValue(year - 50);
				np1.setMaxValue(year + 100);
				np1.setValue(curValue1);
				np2.setMinValue(1);
				np2.setMaxValue(12);
				np2.setValue(curValue2);
				np3.setMinValue(1);
				np3.setMaxValue(MyUtil.getMaxDayInMonth(curValue1, curValue2));
				np3.setValue(curValue3);
				np4.setMinValue(0);
				np4.setMaxValue(23);
				np4.setValue(curValue4);
				np5.setMinValue(0);
				np5.setMaxValue(1);
				// An incoming minute becomes the half-hour index by integer division, so 45
				// becomes 1 (shown as 30) and 29 becomes 0.
				np5.setValue(curValue5 / 30);

				tvDlgTitle.setText("选择生日");
				btnOk.setText("保存");
				btnCancel.setText("取消");
				btnCancel.setVisibility(View.VISIBLE);
				btnOk.setBackgroundResource(R.drawable.round_alert_bottom_right);
			}

			else if (type.equals("update_already")) {
				tvDlgTitle.setText("版本更新");
				tvDlgContent.setText(content);
				btnCancel.setVisibility(View.GONE);
				btnOk.setText("关闭");
				// OK is rebound to this dialog here, so it only dismisses and the caller's
				// listener is not invoked.
				btnOk.setOnClickListener(this);
			} else if (type.equals("update")) {
				tvDlgTitle.setText("版本更新");
				tvDlgContent.setText(String.format("检测到新版本 %s ,建议升级.", content));
				btnCancel.setVisibility(View.VISIBLE);
				btnCancel.setText("以后更新");
				btnOk.setText("立即升级");
				btnOk.setBackgroundResource(R.drawable.round_alert_bottom_right);
				btnOk.setOnClickListener(mOkListener);
			}

		} 
	}

	/**
	 * Pins the window to the given gravity at full screen width and content height, and lets a
	 * touch outside the dialog cancel it.
	 */
	private void setDlgCanceledOut(int gravity) {
		getWindow().setGravity(gravity);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;// 全屏宽度
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Same placement as setDlgCanceledOut, but only calls setCancelable(true) instead of enabling
	 * outside-touch cancelling.
	 */
	private void setDlgCancelable(int gravity) {
		getWindow().setGravity(gravity);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;// 全屏宽度
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		setCancelable(true);
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Both buttons just dismiss; this runs only for buttons whose listener was set to this dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok_alert:
			dismiss();
			break;
		case R.id.btn_cancel_alert:
			dismiss();
			break;
		default:
			break;
		}
	}
	
}
