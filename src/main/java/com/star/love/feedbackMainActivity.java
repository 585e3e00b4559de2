/*
 * Shows a screen where the user types either a suggestion or a report and posts it to the server.
 * The mode comes from the "call_type" extra: "0" is a suggestion and any other value is a report,
 * which also sends selectedMemberIdx. The send button sets the base class busy flag, queues the
 * post through MyHttpConnection and shows a progress dialog. The reply reaches handler, which
 * dismisses the dialog, clears the flag and, if the reply content is "1", closes the screen.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;

@SuppressLint("HandlerLeak")
public class feedbackMainActivity extends MyBaseActivity implements OnClickListener {

	EditText etContent;
	/**
	 * "0" selects suggestion mode in both init_view and onClick; any other value selects report
	 * mode.
	 */
	String call_type = "";
	/**
	 * Sent as "coupleID", and only in report mode.
	 */
	String selectedMemberIdx = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.feedback_main);

		Intent it = getIntent();
		// Both extras are read before init_view runs, because init_view branches on call_type.
		call_type = it.getStringExtra("call_type");
		selectedMemberIdx = it.getStringExtra("selectedMemberIdx");

		init_view();
	}

	private void init_view() {

		RelativeLayout r_btn = (RelativeLayout) findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);

		Button b_send = (Button) findViewById(R.id.b_send);
		b_send.setOnClickListener(this);

		etContent = (EditText) findViewById(R.id.etContent);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		if (call_type.equals("0")) {
			tvTitle.setText("我的想法");
			etContent.setHint("写下您对针针的建议...");

		} else {
			tvTitle.setText("举报");
			etContent.setHint("写下举报内容");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.b_send:
			// Taps are ignored while a request is pending. The flag is set before the empty-text
			// checks, so each early return must reset it, or later taps would stay blocked.
			if (getThread_flag() == false) {
				setThread_flag(true);
				RequestParams params = new RequestParams();
				// The text is added before validation; when it is empty the params are simply
				// dropped.
				params.put("content", etContent.getText().toString());
				if (call_type.equals("0")) {
					if (etContent.getText().toString().equals("") == true) {
						Toast.makeText(this, "请输入建议内容", Toast.LENGTH_SHORT).show();
						setThread_flag(false);
						return;
					}
					MyHttpConnection con = new MyHttpConnection();
					con.post(feedbackMainActivity.this, MyHttpConnection.sendFeedback, params, handler);

				} else {
					if (etContent.getText().toString().equals("") == true) {
						Toast.makeText(this, "请输入举报内容", Toast.LENGTH_SHORT).show();
						setThread_flag(false);
						return;
					}
					params.put("coupleID", selectedMemberIdx);
					MyHttpConnection con = new MyHttpConnection();
					con.post(feedbackMainActivity.this, MyHttpConnection.jubaoCouple, params, handler);
				}
				// The dialog opens after the post is queued, and handler dismisses it. Cancelling
				// it does not clear the busy flag; only handler does.
				prog = ProgressDialog.show(this, "", "请稍等!", true);
				prog.setCancelable(true);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Bundle keys: "type" is the request code given to post, "state" is the network result and
	 * "content" is the reply body.
	 */
	public Handler handler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			// When the global status is "-7", the dialog and flag are reset and a local
			// "com.star.love.action.Talogin" broadcast is sent instead of handling the result.
			if (myglobal.status.equals("-7") == true) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent = new Intent(
						"com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);

			} else {

				if (prog != null) {
					prog.dismiss();
					prog = null;
				}

				switch (type) {

				case MyHttpConnection.sendFeedback:
				case MyHttpConnection.jubaoCouple:

					setThread_flag(false);

					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(
								mContext,
								"不能收取数据。",
								Toast.LENGTH_SHORT).show();
					} else {

						if (state == MyHttpConnection.NET_RESULT_OK) {
							// Only a body of "1" counts as success; any other body with an OK
							// state leaves the screen open with no message.
							if (content.equals("1")) {
								Toast.makeText(mContext, "操作成功。",
										Toast.LENGTH_SHORT).show();
								// In suggestion mode, the screen in myglobal.examMainActivity is
								// also finished, if it is set.
								if (call_type.equals("0")) {
									if (myglobal.examMainActivity != null) {
										myglobal.examMainActivity.finish();
									}
								}
								finish();
							}
						}
					}
					break;

				}

			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
