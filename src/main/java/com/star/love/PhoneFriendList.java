/*
 * Shows a paged list of FriendPhone items for the couple id held in myglobal.tempId. On first
 * creation it moves any preloaded items out of myglobal.arrayFriendPhone into its own list.
 * onResume sends a refresh request when that list is still empty, and scrolling near the end
 * requests the next page. Replies arrive in handler, which replaces the local list on a refresh or
 * appends to it otherwise, then empties the global list and clears the inherited thread flag, so
 * only one request runs at a time.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyListAdapter1;
import com.selrivo.items.FriendPhone;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class PhoneFriendList extends MyBaseActivity implements View.OnClickListener{
	ListView lvList;
	MyListAdapter1 adapter = null;
	/**
	 * Last page number requested by scrolling; a refresh reply resets it to 0, so the next scroll
	 * asks for page 1.
	 */
	int page_no = 0;
	/**
	 * Tells handler that a pending reply should replace the list rather than append to it.
	 */
	boolean refresh_start = false;
	/**
	 * Copied from myglobal.isMore1 on each OK reply; once false, scrolling requests no more pages.
	 */
	boolean isMore = true;
	ArrayList<FriendPhone> arrayFriendPhone = new ArrayList<FriendPhone>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phonefriend_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		lvList = (ListView)findViewById(R.id.lvList);
		ImageView i_close = (ImageView) findViewById(R.id.i_close);
		i_close.setOnClickListener(this);
		// Only a fresh start takes the preloaded global items; a recreated activity starts with an
		// empty list, and onResume then refreshes it.
		if(savedInstanceState==null){
			arrayFriendPhone.clear();
			arrayFriendPhone.addAll(myglobal.arrayFriendPhone);
			myglobal.arrayFriendPhone.clear();
		}
		adapter = new MyListAdapter1(this,"FriendPhone", arrayFriendPhone);
		lvList.setAdapter(adapter);
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {
					// Loads the next page once the last visible row is within three rows of the
					// end. Example: first 10, visible 8 and total 20 give 21 > 20, so a request is
					// sent.
					if ((firstVisibleItem + visibleItemCount + 3) > totalItemCount) {
						if (isMore) {
							if (!getThread_flag()) {
								setThread_flag(true);
								page_no++;
								MyHttpConnection con = new MyHttpConnection();
								RequestParams params = new RequestParams();
								con.bRefresh = false;
								params.put("page", Integer.toString(page_no));
								params.put("coupleID", myglobal.tempId);
								con.post(mContext, MyHttpConnection.getCommonFriendList, params, handler);
							}
						}
					}
				}
			}
		});
	}
	 /**
	  * Sends no page number and sets refresh_start, so handler replaces the current items with the
	  * reply.
	  */
	 private void  show_FriendPhone() {
		 if (!getThread_flag()) {
				refresh_start = true;
				setThread_flag(true);
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				con.bRefresh = true;
				params.put("coupleID", myglobal.tempId);
				con.post(mContext, MyHttpConnection.getCommonFriendList, params,
						handler);
			}
	 }
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.i_close:
		finish();
		break;
		}			
	}
	
	/**
	 * Empties both the global and the local list so that stale items are not carried into the next
	 * screen that reads the global list.
	 */
	private void call_clear(){
		myglobal.arrayFriendPhone.clear();
		if(arrayFriendPhone != null)
			arrayFriendPhone.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back clears both lists before finishing, unlike the close button, which only
			// finishes.
			call_clear();
			this.finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}
	
	@Override
	protected void onResume() {
		// Refreshes only when the list is empty, so returning to a filled list keeps its items and
		// scroll position.
		if (arrayFriendPhone == null || arrayFriendPhone.size() == 0) 
			show_FriendPhone();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	 public Handler handler = new Handler() {
	    @SuppressLint("HandlerLeak")
		@Override
	    public void handleMessage(Message msg) {
	      int type = msg.getData().getInt("type");
	      int state = msg.getData().getInt("state");
	      String content = msg.getData().getString("content");
	      // While the global status is "-7", any reply becomes a Talogin broadcast and the list is
	      // left unchanged.
	      if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent =new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		   } else {
	    	  if (prog != null) {
					prog.dismiss();
					prog = null;
				}
		      switch (type) {
		      	case MyHttpConnection.getCommonFriendList:
	      		// On either error state, refresh_start and the thread flag are reset so that the
	      		// next scroll or resume can send a request again.
	      		if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext, "网络错误请检查网络设置。",
							Toast.LENGTH_SHORT).show();
					refresh_start = false;
					setThread_flag(false);
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, "不能收取数据。",
							Toast.LENGTH_SHORT).show();
					refresh_start = false;
					setThread_flag(false);
				} else if (state == MyHttpConnection.NET_RESULT_OK) {
					isMore = myglobal.isMore1;
		    		// 刷新
					if (refresh_start) {
						arrayFriendPhone.clear();
						arrayFriendPhone.addAll(myglobal.arrayFriendPhone);
						myglobal.arrayFriendPhone.clear();
						refresh_start = false;
						page_no = 0;
					} else {// 添加
						arrayFriendPhone.addAll(myglobal.arrayFriendPhone);
						myglobal.arrayFriendPhone.clear();
					}
					adapter.notifyDataSetChanged();
					setThread_flag(false);
				}
		      }  
	   }
	 }
};
}
