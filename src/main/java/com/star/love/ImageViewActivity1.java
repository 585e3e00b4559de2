/*
 * A full-screen image browser. onCreate reads the image list, start position and call type from
 * the intent, builds a ScalableGalleryItemAdapter1 in "image" or "member" mode, selects the start
 * position and shows a "current / total" counter. Selection changes update the counter, and the
 * selected position is saved across recreation. HideThread and the handler can hide the top bar
 * after a delay, and touches and item clicks call delayHideControls.
 */
package com.star.love;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.gallery.ScalableGallery;
import com.selrivo.gallery.ScalableGalleryItemAdapter1;

import java.util.ArrayList;

public class ImageViewActivity1 extends MyBaseActivity implements View.OnClickListener {
	public static final int IMAGE_FILE = 0;
	public static final int IMAGE_PORTRAIT = 1;
	public static final int IMAGE_TINGHEKAN = 2;
	public static final int IMAGE_XIAZAI = 3;

	Context mContext;

	String img_path = "";
	public final static int HIDE_TOPBAR = 200;
	TextView textIndex;
	LinearLayout topLayout;

	ScalableGallery gallery = null;
	HideThread thread = null;

	ArrayList<String> arrImgName;
	String memberName = "";
	String img_pos = "";
	String call_typeimg = "";
	boolean bFlag = false;
	private ScalableGalleryItemAdapter1 mAdapter;

	MyGlobal myglobal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_view1);
		mContext = this;

		myglobal = (MyGlobal) getApplicationContext();

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		textIndex = (TextView) findViewById(R.id.textIndex);
		topLayout = (LinearLayout) findViewById(R.id.topLayout);

		Intent it = this.getIntent();
		arrImgName = it.getStringArrayListExtra("arrImgName");
		// The "img_pos" and "call_type" extras are required: toString on a missing extra throws,
		// and img_pos must parse as an integer.
		img_pos = it.getStringExtra("img_pos").toString();
		call_typeimg = it.getStringExtra("call_type").toString();
		Select_Position = Integer.parseInt(img_pos);

		// A position saved by onSaveInstanceState takes precedence over the intent's start
		// position.
		if (savedInstanceState != null) {
			Select_Position = savedInstanceState.getInt(STATE_POSITION);
		}

		gallery = (ScalableGallery) this.findViewById(R.id.gallery);
		gallery.parentActivity = this;

		updateBanner();

		gallery.setSelection(Select_Position);

		if (arrImgName.size() == 0) {
			textIndex.setText("0 / 0");
		} else {
			textIndex.setText(Integer.toString(current + 1) + " / "
					+ Integer.toString(arrImgName.size()));
			this.delayHideControls();
		}
		textIndex.setSelected(true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	int call_type;
	String memberIdx;
	int current;
	private static final String STATE_POSITION = "STATE_POSITION";
	int Select_Position;

	private void updateBanner() {
		ScalableGalleryItemAdapter1.parentActivity = this;
		// Call type "0" selects image mode and "1" member mode; any other value leaves mAdapter
		// null, and that null is set on the gallery.
		if (call_typeimg.equals("0")) {
			mAdapter = new ScalableGalleryItemAdapter1(mContext, "image",
					arrImgName);
		} else if (call_typeimg.equals("1")) {
			mAdapter = new ScalableGalleryItemAdapter1(mContext, "member",
					arrImgName);
		}
		gallery.setAdapter(mAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				delayHideControls();
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are zero-based, so selecting position 2 of five images shows "3 / 5".
				textIndex.setText(Integer.toString(position + 1) + " / "
						+ Integer.toString(arrImgName.size()));
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		// Only a finger lift calls delayHideControls; returning false leaves the event unconsumed.
		case MotionEvent.ACTION_UP:
			delayHideControls();
			break;
		}
		return false;
	}

	// Auto-hiding of the top bar is currently disabled.
	public void delayHideControls() {
		return;
	}

	class HideThread extends Thread {
		int mCount = 0;
		boolean bAlive = false;

		/**
		 * Sleeps 30 times for 100 ms, about three seconds, then posts HIDE_TOPBAR. An interrupt
		 * ends the wait early but still posts the hide.
		 */
		public void run() {
			bAlive = true;
			try {
				while (mCount < 30) {
					sleep(100);
					mCount++;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			bAlive = false;

			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", HIDE_TOPBAR);

			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created on the thread that builds the activity, so HideThread's message is handled there
	 * rather than on the worker thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");

			switch (type) {
			case HIDE_TOPBAR:
				topLayout.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, gallery.getSelectedItemPosition());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Refreshes the gallery items after a configuration change; skipped when no adapter was
	 * created.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
