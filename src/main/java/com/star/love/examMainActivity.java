/*
 * Screen with a back button and a send button, where send opens feedbackMainActivity with
 * call_type "0". It stores itself in the inherited myglobal.examMainActivity so that other screens
 * can reach it.
 */
package com.star.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selrivo.base.MyBaseActivity;

/* 意见反馈：打开 feedbackMainActivity（call_type "0"），建议发出后它关闭本页 */
public class examMainActivity extends MyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exam_main);
		myglobal.examMainActivity = this;
		findViewById(R.id.r_Back).setOnClickListener(this);
		findViewById(R.id.b_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.b_send:
			Intent it = new Intent(mContext, feedbackMainActivity.class);
			it.putExtra("call_type", "0");
			startActivity(it);
			break;
		}
	}
}
