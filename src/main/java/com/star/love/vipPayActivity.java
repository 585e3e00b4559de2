/*
 * Payment screen whose pay button calls Billing.pay with the channel picked by the radio button.
 * When the call returns true, it shows a success toast and finishes both this screen and the
 * activity stored in myglobal.vipService. When it returns false, it shows a failure toast and
 * stays open.
 */
package com.star.love;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import com.selrivo.base.MyBaseActivity;
import com.star.billing.Billing;

/* 开通会员：微信支付 / 支付宝 */
public class vipPayActivity extends MyBaseActivity implements View.OnClickListener {

	RadioButton rb_weixin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_pay);
		findViewById(R.id.r_Back).setOnClickListener(this);
		findViewById(R.id.b_pay).setOnClickListener(this);
		rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.b_pay:
			if (Billing.pay(rb_weixin.isChecked() ? Billing.WEIXIN : Billing.ZHIFUBAO)) {
				Toast.makeText(mContext, "支付成功。", Toast.LENGTH_SHORT).show();
				// vipService is null when nothing registered it, and this check skips it in that
				// case.
				if (myglobal.vipService != null)
					myglobal.vipService.finish();
				finish();
			} else {
				Toast.makeText(mContext, "支付失败。", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
