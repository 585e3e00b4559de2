/*
 * Shows the VIP service screen, whose back control closes it and whose send button opens
 * vipPayActivity. While alive, the instance is stored in myglobal.vipService, and onDestroy clears
 * that field only if it still points here. The public handler reads type, state and content from
 * the message's Bundle and first dismisses any progress dialog. If myglobal.status is "-7", it
 * ignores the result, clears the thread flag and sends a local login broadcast. Otherwise, for
 * verifyIDCard results, it shows an error toast or, on success, finishes.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;

@SuppressLint({ "HandlerLeak" })
public class vipServiceActivity extends MyBaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.vip_first);
		myglobal.vipService=this;
		init_view();
	}

	private void init_view() {
		RelativeLayout r_btn = (RelativeLayout) findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);
		Button b_send = (Button) findViewById(R.id.b_send);
		b_send.setOnClickListener(this);

		((TextView) findViewById(R.id.tvTitle)).setText(" VIP 会员服务");
	}

	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.b_send: // vip 会员服务
			it = new Intent(mContext, vipPayActivity.class);
			startActivity(it);
			break;
		}
	}

	public Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			Intent it;
			// A status of "-7" takes precedence over the message type, so the result in the Bundle
			// is dropped entirely.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				it = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
			} else {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}

				switch (type) {
				case MyHttpConnection.verifyIDCard:
					setThread_flag(false);
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。",
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK && content.equals("1")) {
						Toast.makeText(mContext, "成功。",
								Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				}

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				// Back finishes directly and skips the base class key handling.
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check stops an older instance being destroyed from clearing a newer
		// instance's registration.
		if (myglobal.vipService == this)
			myglobal.vipService = null;
	}
}
