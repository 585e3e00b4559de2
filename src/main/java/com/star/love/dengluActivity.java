/*
 * Signs in with phone and password, or registers a new phone in three steps: request a
 * confirmation code, register with code and password, then pick a sex. One layout holds three
 * panels, and showStep shows one of them with a matching title. Every request goes through post,
 * which allows one at a time, and through the shared handler. The handler first deals with a -7
 * status and network errors, then branches on the request type. A successful login, or a sex
 * choice after registering, saves the user and replaces this screen with MainActivity.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.selrivo.controll.MyUtil;

/* 登录；注册新手机号（验证码 → 注册 → 选择性别） */
@SuppressLint("HandlerLeak")
public class dengluActivity extends MyBaseActivity implements OnClickListener {

	EditText e_phone, e_pwd, e_rphone, e_code, e_rpwd;
	LinearLayout l_login, l_register, l_sex;
	RelativeLayout r_Back;
	TextView tvTitle;
	/**
	 * 1 for man, 2 for woman. It is set on click and kept so the handler can store it once the
	 * server accepts it.
	 */
	int sex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.denglu);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init_view();
	}

	private void init_view() {
		r_Back = (RelativeLayout) findViewById(R.id.r_Back);
		r_Back.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		l_login = (LinearLayout) findViewById(R.id.l_login);
		l_register = (LinearLayout) findViewById(R.id.l_register);
		l_sex = (LinearLayout) findViewById(R.id.l_sex);

		e_phone = (EditText) findViewById(R.id.e_phone);
		e_pwd = (EditText) findViewById(R.id.e_pwd);
		e_rphone = (EditText) findViewById(R.id.e_rphone);
		e_code = (EditText) findViewById(R.id.e_code);
		e_rpwd = (EditText) findViewById(R.id.e_rpwd);

		findViewById(R.id.b_login).setOnClickListener(this);
		findViewById(R.id.t_register).setOnClickListener(this);
		findViewById(R.id.t_forget).setOnClickListener(this);
		findViewById(R.id.t_code).setOnClickListener(this);
		findViewById(R.id.b_register).setOnClickListener(this);
		findViewById(R.id.b_man).setOnClickListener(this);
		findViewById(R.id.b_woman).setOnClickListener(this);
	}

	/* 0 登录，1 注册，2 选择性别 */
	private void showStep(int step) {
		// Any step other than 0 or 1 gets the sex panel's title. The back arrow shows only while
		// registering.
		l_login.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
		l_register.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
		l_sex.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
		r_Back.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
		if (step == 0)
			tvTitle.setText("登录");
		else if (step == 1)
			tvTitle.setText("注册");
		else
			tvTitle.setText("选择性别");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			// The back arrow returns from registration to the login panel; text already entered
			// stays in the boxes.
			showStep(0);
			break;
		case R.id.t_register:
			showStep(1);
			break;
		case R.id.t_forget:
			startActivity(new Intent(mContext, wangjimimaActivity.class));
			break;
		case R.id.b_login: {
			String phone = e_phone.getText().toString().trim();
			String pwd = e_pwd.getText().toString().trim();
			if (phone.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (pwd.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("pwd", pwd);
			// The stored clientId is sent with both login and registration.
			params.put("clientId", myglobal.readHistory("clientId"));
			post(MyHttpConnection.PhoneLogin, params);
			break;
		}
		case R.id.t_code: {
			String phone = e_rphone.getText().toString().trim();
			if (phone.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			// Only the phone is needed here; a reply of 1 just confirms the code was sent.
			post(MyHttpConnection.GetConfirmCode, params);
			break;
		}
		case R.id.b_register: {
			String phone = e_rphone.getText().toString().trim();
			String code = e_code.getText().toString().trim();
			String pwd = e_rpwd.getText().toString().trim();
			if (phone.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (code.equals("")) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (pwd.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("code", code);
			params.put("pwd", pwd);
			params.put("clientId", myglobal.readHistory("clientId"));
			post(MyHttpConnection.registerPhone, params);
			break;
		}
		case R.id.b_man:
		case R.id.b_woman: {
			sex = v.getId() == R.id.b_man ? 1 : 2;
			RequestParams params = new RequestParams();
			params.put("sex", String.valueOf(sex));
			post(MyHttpConnection.setSex, params);
			break;
		}
		}
	}

	private void post(int type, RequestParams params) {
		// While a request is in flight, later taps do nothing until the handler clears the flag.
		if (getThread_flag())
			return;
		setThread_flag(true);
		MyHttpConnection con = new MyHttpConnection();
		con.post(mContext, type, params, handler);
		prog = ProgressDialog.show(this, "", "请稍等!", true);
		prog.setCancelable(true);
	}

	/* 登录成功：保存用户，打开主页 */
	private void loginDone() {
		// Saves the user held in myglobal, then opens the main screen and finishes this one, so
		// back does not return to login.
		MyUtil.saveUserBaseInfo(mContext);
		myglobal.first = "1";
		startActivity(new Intent(mContext, MainActivity.class));
		finish();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			setThread_flag(false);
			// This handler returns on -7 before any request type is looked at.
			if (myglobal.status.equals("-7")) {
				Intent theIntent = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
				return;
			}
			// Network and content errors are handled the same way for all four request types and
			// end processing here.
			if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
				Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				return;
			}
			if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
				Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (type) {
			case MyHttpConnection.PhoneLogin:
				if (content.equals("1"))
					loginDone();
				else
					Toast.makeText(mContext, "手机号或密码不对。", Toast.LENGTH_SHORT).show();
				break;
			case MyHttpConnection.GetConfirmCode:
				if (content.equals("1"))
					Toast.makeText(mContext, "验证码已发送。", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, "操作失败。", Toast.LENGTH_SHORT).show();
				break;
			case MyHttpConnection.registerPhone:
				// A reply of 1 moves on to choosing a sex, -3 means a wrong confirmation code, and
				// anything else is a general failure.
				if (content.equals("1"))
					showStep(2);
				else if (content.equals("-3"))
					Toast.makeText(mContext, "验证码不对。", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, "注册失败。", Toast.LENGTH_SHORT).show();
				break;
			case MyHttpConnection.setSex:
				if (content.equals("1")) {
					// The sex is stored on the user only after the server accepted it; then the
					// same path as a login follows.
					myglobal.user.setsex(sex);
					loginDone();
				} else
					Toast.makeText(mContext, "操作失败。", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the registration or sex panel returns to login instead of leaving. Skipping
		// super keeps the key from closing the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
				&& l_login.getVisibility() != View.VISIBLE) {
			showStep(0);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
