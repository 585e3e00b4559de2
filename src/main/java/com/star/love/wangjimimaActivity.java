/*
 * Runs a two-step password reset for a phone number: the first step asks the server to send a
 * verification code and then checks the code, and the second step sets a new password. The code
 * button starts a 90-second countdown that timer_handler drives with messages posted once a
 * second. The confirm button decides which request to post from phone_code. `handler` receives
 * each server reply, moves phone_code from "1" to "2", and swaps l_first for l_second once the
 * code is accepted.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;

@SuppressLint("HandlerLeak")
public class wangjimimaActivity extends MyBaseActivity implements
		OnClickListener {

	EditText e_phone, e_pwd;
	EditText e_test, e_pwdok;
	LinearLayout l_first, l_second;
	TextView t_testcount, tbtn_bangding;
	/**
	 * A message code that timer_handler switches on, not a delay; the delay between ticks is
	 * TIMER_INTERVAL, in milliseconds.
	 */
	private static final int REFRESH_TIME = 1000;
	public static final long TIMER_INTERVAL = 1000;
	String e_name = "", Custid = "";
	/**
	 * True while a code request's countdown is running, so further taps on the code button post no
	 * new request; it is reset once the countdown ends.
	 */
	boolean test_f = false;
	private boolean isOn = false;
	/**
	 * Seconds left on the code button's countdown; it starts from and is reset to 90.
	 */
	int remainSeconds = 90;
	boolean isRefresh = false;
	/**
	 * Which step the confirm button performs: "1" verifies the code, and "2" sets the new password
	 * after the server accepts the code.
	 */
	String phone_code = "1";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pwd_serch);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init_view();
	}

	/**
	 * Both step layouts are looked up here so that the verifySerial reply can hide l_first and
	 * show l_second without finding them again.
	 */
	private void init_view() {
		RelativeLayout r_btn = (RelativeLayout) findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);
		l_first = (LinearLayout) findViewById(R.id.l_first);
		l_second = (LinearLayout) findViewById(R.id.l_second);

		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText("忘记密码");
		t_testcount = (TextView) findViewById(R.id.tbtn_test);
		t_testcount.setOnClickListener(this);
		tbtn_bangding = (TextView) findViewById(R.id.tbtn_bangding);
		tbtn_bangding.setOnClickListener(this);
		e_phone = (EditText) findViewById(R.id.e_phone);
		e_pwd = (EditText) findViewById(R.id.e_pwd);
		e_test = (EditText) findViewById(R.id.e_test);
		e_pwdok = (EditText) findViewById(R.id.e_pwdok);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending tick that sees isOn false resets the counter and schedules no further tick, so
		// this stops the countdown loop.
		isOn = false;
	}

	/*******************************************************************************
	 * Function : 程序负责一秒更新一次显示
	 *******************************************************************************/
	private Handler timer_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick either resets the button (countdown off) or shows the time and schedules
			// the next tick one TIMER_INTERVAL later, so the loop ends only after something clears
			// isOn.
			switch (msg.what) {
			case REFRESH_TIME: {
				// Clearing isOn through the network-error paths lands here, which lets the user
				// request a code again.
				if (!isOn) {
					t_testcount.setText("获取验证号");
					remainSeconds = 90;
					test_f = false;
				} else {
					if (isRefresh)
						showRemainTime();
					Message msg1 = Message.obtain();
					msg1.what = REFRESH_TIME;
					timer_handler.sendMessageDelayed(msg1, TIMER_INTERVAL);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Shows the current value and then decrements it. After a tap the button reads "90秒" and
	 * remainSeconds becomes 89; about 89 ticks later it reads "1秒" with 0 left. The next tick
	 * clears isOn, and the tick after that resets the button.
	 */
	private void showRemainTime() {
		if (remainSeconds == 0) {
			isOn = false;
		} else
			t_testcount.setText((remainSeconds--) + "秒");
	}

	@Override
	public void onClick(View v) {
		String e_phonenum;
		switch (v.getId()) {
		case R.id.r_Back: {
			myglobal.page_f = false;
			finish();
			break;
		}
		// The countdown starts before the server answers, and a failed request stops it through
		// `handler`.
		case R.id.tbtn_test: {
			e_phonenum = e_phone.getText().toString().trim();

			if (e_phonenum.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				test_f = false;
				break;
			}
			if (!test_f) {
				test_f = true;
				// This is called before isOn is set so the first value appears at once instead of
				// one second later.
				showRemainTime();
				isOn = true;
				isRefresh = true;
				Message msg1 = Message.obtain();
				msg1.what = REFRESH_TIME;
				timer_handler.sendMessageDelayed(msg1, TIMER_INTERVAL);
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("phone", e_phonenum);
				con.post(mContext, MyHttpConnection.GetConfirmCode, params, handler);
			}
			break;
		}
		// The trimmed phone is sent in both steps, so the number must stay the same between
		// verifying the code and setting the password.
		case R.id.tbtn_bangding: {
			String e_phon = e_phone.getText().toString().trim();
			String e_password = e_pwd.getText().toString().trim();
			if (phone_code.equals("1")) {
				if (e_phon.equals("")) {
					Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
					break;
				}
				if (e_test.getText().toString().equals("")) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					break;
				}
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("phone", e_phon);
				params.put("code", e_test.getText().toString());
				con.post(mContext, MyHttpConnection.verifySerial, params, handler);
			} else if (phone_code.equals("2")) {
				if (e_password.equals("")) {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					break;
				}

				if (e_pwdok.getText().toString().equals("")) {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					break;
				}
				// Both password fields must hold exactly the same text; only e_pwd is trimmed
				// before this comparison.
				if (!e_pwdok.getText().toString().equals(e_password)) {
					Toast.makeText(this, "密码是不准确的。", Toast.LENGTH_SHORT).show();
					break;
				}
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("phone", e_phon);
				params.put("pwd", e_password);
				con.post(mContext, MyHttpConnection.setNewPwd, params, handler);
			}
			break;
		}
		}
	}
	/**
	 * Reads type (which request), state (network outcome) and content from the message's Bundle. A
	 * status of "-7" in myglobal takes precedence over the request type.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// Whatever request this reply belongs to, this path closes the progress dialog, clears
			// the thread flag and sends a local broadcast with the "com.star.love.action.Talogin"
			// action.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						theIntent);
			} else {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				switch (type) {
				case MyHttpConnection.GetConfirmCode:
					setThread_flag(false);

					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
						isOn = false; // 停止倒计时，可以再获取验证号
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT)
								.show();
						isOn = false;
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						// For this request, content, not myglobal.status, decides the step; a "1"
						// keeps the screen on the verification step.
						if (content.equals("1")) {
							phone_code = "1";
						}
					}
					break;
				case MyHttpConnection.verifySerial:
					setThread_flag(false);
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT)
								.show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						// An accepted code switches to the password step and renames the confirm
						// button, so its next tap posts setNewPwd.
						if (myglobal.status.equals("1")) {
							phone_code = "2";
							l_first.setVisibility(View.GONE);
							l_second.setVisibility(View.VISIBLE);
							tbtn_bangding.setText("确认");
						} else if (myglobal.status.equals("-3")) {
							Toast.makeText(mContext, "验证码不对。",
									Toast.LENGTH_SHORT).show();
						} else if (myglobal.status.equals("-4")) {
							Toast.makeText(mContext, "该用户不在。",
									Toast.LENGTH_SHORT).show();
						} 
					}
					break;
				case MyHttpConnection.setNewPwd:
					setThread_flag(false);
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT)
								.show();
					} else if (state == MyHttpConnection.NET_RESULT_OK) {
						if (myglobal.status.equals("1")) {
							Toast.makeText(mContext, "操作成功。", Toast.LENGTH_SHORT)
									.show();
							finish();
						} else  {
							Toast.makeText(mContext, "操作失败。", Toast.LENGTH_SHORT)
							.show();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as the r_Back button: it clears myglobal.page_f before closing the screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			myglobal.page_f = false;
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


}
