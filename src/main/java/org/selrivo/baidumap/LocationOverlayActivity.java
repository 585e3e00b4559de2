/*
 * Reads isMy, latitude and longitude from the Intent that started it, and shows the matching title
 * and the coordinates as text.
 */
package org.selrivo.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;
import com.star.love.R;

/**
 * 显示聊天里发送的位置(没有地图 SDK，只显示经纬度)
 */
public class LocationOverlayActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_overlay);

		Intent it = getIntent();
		boolean isMy = it.getBooleanExtra("isMy", false);
		// Missing extras default to 0, so a launch without coordinates shows 0.0 for both values.
		double latitude = it.getDoubleExtra("latitude", 0);
		double longitude = it.getDoubleExtra("longitude", 0);

		((TextView) findViewById(R.id.tvTitle)).setText(isMy ? "我的位置" : "对方的位置");
		((TextView) findViewById(R.id.tvLocation)).setText("纬度 " + latitude + "\n经度 " + longitude);
	}
}
