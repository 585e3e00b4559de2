/*
 * Shows four intro images in a ViewPager and opens MainActivity when the arrow on the last image
 * is tapped. The page views are inflated once into `pages`, and the adapter adds and removes those
 * same views by position. Tapping the arrow shows a progress dialog and records screen metrics in
 * MyGlobal. A background thread then waits 500 ms and posts TASK_WAIT to `handler`, which closes
 * the dialog, starts MainActivity with call_type 0 and finishes this screen.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;

import java.util.Vector;

@SuppressLint("HandlerLeak")
public class welcome_activity extends MyBaseActivity implements OnClickListener {

	Context mContext;
	MyGlobal global = null;
	private ViewPager mPager;
	boolean bFirst = false;
	/**
	 * Holds the prebuilt page views in display order; PagerAdapterClass reads them by index, so
	 * its count has to match how many are added here.
	 */
	Vector<View> pages = new Vector<View>();
	ProgressDialog prog = null;

	int clickedX = 0;
	/**
	 * Tracks the selected page index; it is updated from onPageSelected.
	 */
	int curPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		mContext = this;
		global = (MyGlobal) getApplication();

		InitView();
	}

	private void InitView() {
		mPager = (ViewPager) findViewById(R.id.pager);
		// The adapter is set before `pages` is filled, but it reads `pages` only when the pager
		// builds its pages.
		mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				curPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each page uses the same page_intro layout with a different background; i_next is hidden
		// on every page except the fourth.
		View v1 = vi.inflate(R.layout.page_intro, null);
		ImageView img_center = (ImageView) v1.findViewById(R.id.img_center);
		ImageView i_next = (ImageView) v1.findViewById(R.id.i_next);
		i_next.setVisibility(View.GONE);
		img_center.setBackgroundResource(R.drawable.wc1);
		pages.add(v1);

		View v2 = vi.inflate(R.layout.page_intro, null);
		img_center = (ImageView) v2.findViewById(R.id.img_center);
		img_center.setBackgroundResource(R.drawable.wc2);
		i_next = (ImageView) v2.findViewById(R.id.i_next);
		i_next.setVisibility(View.GONE);
		pages.add(v2);
		
		View v3 = vi.inflate(R.layout.page_intro, null);
		img_center = (ImageView) v3.findViewById(R.id.img_center);
		img_center.setBackgroundResource(R.drawable.wc3);
		i_next = (ImageView) v3.findViewById(R.id.i_next);
		i_next.setVisibility(View.GONE);
		pages.add(v3);

		View v4 = vi.inflate(R.layout.page_intro, null);
		img_center = (ImageView) v4.findViewById(R.id.img_center);
		img_center.setBackgroundResource(R.drawable.wc41);
		i_next = (ImageView) v4.findViewById(R.id.i_next);
		i_next.setVisibility(View.VISIBLE);
		i_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is kept in `prog` so that `handler` can dismiss it before this
				// activity finishes.
				prog = ProgressDialog.show(welcome_activity.this, "",
						welcome_activity.this.getResources().getString(
								R.string.title_waiting), true);
				GetMainPageData();
			}
		});
		pages.add(v4);

		bFirst = true;
		mPager.setVisibility(View.VISIBLE);
	}

	private static final int TASK_WAIT = 2;

	/**
	 * Screen metrics are stored on the main thread before the wait starts, so they are set before
	 * MainActivity is launched.
	 */
	private void firstTask() {
		setDisPlayMetrics();
		new Thread() {
			public void run() {
				try {
					// If the sleep is interrupted, the exception is printed and the message is
					// still sent, so navigation still happens.
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("type", TASK_WAIT);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void GetMainPageData() {
		firstTask();
	}

	/**
	 * Created on the main thread, so the message from the worker thread is handled there and can
	 * safely start an activity. A Bundle without "type" reads as 0, which matches no case.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			int type = msg.getData().getInt("type");

			switch (type) {
			case TASK_WAIT:
				if (prog != null) {
					prog.dismiss();
				}
				Intent it = new Intent(mContext, MainActivity.class);
				it.putExtra("call_type", 0);
				startActivity(it);
				finish();
				break;
			}
		}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	private class PagerAdapterClass extends PagerAdapter {
		public PagerAdapterClass(Context context) {
		}

		@Override
		public int getCount() {
			// This fixed count must equal the number of views added to `pages`, or get() will
			// index past the end.
			return 4;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Returns the view itself as the page key; this lets isViewFromObject use identity,
			// and destroyItem remove the same view.
			View page = pages.get(position);
			((ViewGroup) container).addView(page);
			return page;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, so pages are rebuilt from `pages` instead of
			// restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * Writes the display's pixel width, height and density into static MyGlobal fields that other
	 * code can read.
	 */
	private void setDisPlayMetrics() {
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		MyGlobal.SCR_WIDTH = dMetrics.widthPixels;
		MyGlobal.SCR_HEIGHT = dMetrics.heightPixels;
		MyGlobal.SCR_DENSITY = dMetrics.density;
	}

	/**
	 * Returns true if either the Wi-Fi or the mobile network reports a connection; a null
	 * NetworkInfo for a type counts as not connected.
	 */
	public boolean checkInternetStatus() {
		boolean bConnected = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = ni != null && ni.isConnected();
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConn = ni != null && ni.isConnected();

		if (isWifiConn || isMobileConn)
			bConnected = true;
		return bConnected;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
