/*
 * Sends a real name and ID card number for verification. When the server answers 1, it stores both
 * on the current user and saves the user's base info. Both fields must be non-empty before the
 * request is sent. Only one request runs at a time, guarded by the thread flag, which the handler
 * clears on every reply.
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
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

/* 实名认证：真实姓名 + 身份证号码 */
@SuppressLint("HandlerLeak")
public class cardMainActivity extends MyBaseActivity implements View.OnClickListener {

	EditText e_name, e_card;
	/**
	 * Kept in fields because the handler, running after the reply, stores these captured values on
	 * success rather than whatever the boxes hold by then.
	 */
	String realName = "", cardNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_main);
		findViewById(R.id.r_Back).setOnClickListener(this);
		findViewById(R.id.b_send).setOnClickListener(this);
		e_name = (EditText) findViewById(R.id.e_name);
		e_card = (EditText) findViewById(R.id.e_card);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.b_send:
			realName = e_name.getText().toString().trim();
			cardNo = e_card.getText().toString().trim();
			if (realName.equals("")) {
				Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			if (cardNo.equals("")) {
				Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
				break;
			}
			// A tap while a request is pending is ignored.
			if (!getThread_flag()) {
				setThread_flag(true);
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("realName", realName);
				params.put("cardNo", cardNo);
				con.post(mContext, MyHttpConnection.verifyIDCard, params, handler);
				prog = ProgressDialog.show(this, "", "请稍等!", true);
				prog.setCancelable(true);
			}
			break;
		}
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
			// A -7 status is passed on as a broadcast, and the reply itself is not shown.
			if (myglobal.status.equals("-7")) {
				Intent theIntent = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			} else if (type == 19) {
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
				} else if (content.equals("1")) {
					myglobal.user.setrealName(realName);
					myglobal.user.setcardNo(cardNo);
					MyUtil.saveUserBaseInfo(mContext);
					Toast.makeText(mContext, "成功。", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// Any content other than "1" is reported as an incorrect ID number.
					Toast.makeText(mContext, "身份证号码不正确。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
