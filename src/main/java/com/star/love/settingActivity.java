/*
 * Shows four message-reminder switches and a logout button. Each switch reads its state from a
 * history key of its own and, when clicked, sends the new value through ChatUtil and writes it
 * back to that key. Logout posts a request. Once the server answers 1, it clears the login and the
 * switches, resets the badge count and broadcasts a close before opening the login screen.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.selrivo.util.ChatUtil;

/* 设置：四个消息提醒开关，退出登录 */
@SuppressLint("HandlerLeak")
public class settingActivity extends MyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		init_view();
	}

	private void init_view() {
		findViewById(R.id.r_Back).setOnClickListener(this);
		findViewById(R.id.b_logout).setOnClickListener(this);
		init_check(R.id.c_sound, "msgSound");
		init_check(R.id.c_cycle, "msgCycle");
		init_check(R.id.c_zan, "msgZan");
		init_check(R.id.c_suo, "msgSuo");
	}

	private void init_check(int id, String key) {
		CheckBox c = (CheckBox) findViewById(id);
		// Only a stored "1" shows as checked.
		c.setChecked(myglobal.readHistory(key).equals("1"));
		// The key travels as the view's tag, so one click case serves all four boxes.
		c.setTag(key);
		c.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.c_sound:
		case R.id.c_cycle:
		case R.id.c_zan:
		case R.id.c_suo: {
			String key = (String) v.getTag();
			// By the time the click listener runs, the box has already toggled, so isChecked gives
			// the new state.
			String value = ((CheckBox) v).isChecked() ? "1" : "0";
			// Sends the value keyed by the user id before updating the local copy.
			ChatUtil.getInstance().updatePrivate(String.valueOf(myglobal.user.getuserID()), key, value);
			myglobal.saveHistory(key, value);
			break;
		}
		case R.id.b_logout:
			if (!getThread_flag()) {
				setThread_flag(true);
				MyHttpConnection con = new MyHttpConnection();
				// The logout request carries no parameters.
				con.post(mContext, MyHttpConnection.userLogout, null, handler);
				prog = ProgressDialog.show(this, "", "请稍等!", true);
				prog.setCancelable(true);
			}
			break;
		}
	}

	/* 同 MainActivity 的 set_user / call_close：清除登录，关闭主页，打开登录页 */
	private void logout() {
		// The login info is cleared and the switches forced off before the broadcast and the new
		// screen, so both are already reset when the login screen starts.
		MyUtil.clearLoginInfo(this);
		myglobal.saveHistory("msgCycle", "0");
		myglobal.saveHistory("msgZan", "0");
		myglobal.saveHistory("msgSuo", "0");
		myglobal.saveHistory("msgSound", "0");
		ShortcutBadger.applyCount(mContext, 0);
		myglobal.logout = true;
		myglobal.saveHistory("AllClose", "1");
		// Receivers of SET_CLOSE find the logout flag and AllClose already set.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.star.love.action.SET_CLOSE"));
		startActivity(new Intent(mContext, dengluActivity.class));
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
			if (myglobal.status.equals("-7")) {
				Intent theIntent = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			} else if (type == 5) {
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
				} else if (content.equals("1")) {
					logout();
				} else {
					Toast.makeText(mContext, "操作失败。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
