/*
 * Shows a paged, pull-to-refresh list of coupleList entries fetched with the getFriendByFriend
 * request. The server data is taken from the shared myglobal.arrayFriendList: the handler copies
 * it into the adapter's list and then clears it. Pulling down reloads page "0" and replaces the
 * list, and pulling up asks for the next page and appends it. Tapping a nickname sends
 * getCoupleIntroPage and, on success, opens UserDetailActivity. The base class busy flag lets only
 * one request run at a time, and every handler path that ends a list request clears it.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.coupleList;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class friendMainActivity extends MyBaseActivity implements OnClickListener {

	PullToRefreshListView lvList;
	ListView actualListView;
	ItemAdapter adapter = null;
	/**
	 * Number of the last page loaded. It is raised before a pull-up request, put back on failure
	 * and reset to 0 by a successful reload.
	 */
	int page_no = 0;
	/**
	 * Marks the pending list request as a page-0 reload, so the handler replaces the list instead
	 * of appending to it.
	 */
	boolean refresh_start = false;
	/**
	 * Updated from myglobal.isMore1 on each successful list reply; while it is false, pull-up only
	 * ends the refresh animation.
	 */
	boolean isMore = true;
	/**
	 * The same instance is handed to ItemAdapter, so any change here must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<coupleList> arrayFriendList = new ArrayList<coupleList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.general_list);

		RelativeLayout r_btn = (RelativeLayout) findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("朋友的朋友");

		lvList = (PullToRefreshListView) findViewById(R.id.lvList);

		actualListView = lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);
		lvList.setMode(Mode.BOTH); // 拖动模式

		// On a fresh start, entries already in the shared list are moved in and the shared list is
		// cleared, so a later append cannot add them twice. After a recreation, the list starts
		// empty.
		if (savedInstanceState == null) {
			arrayFriendList.clear();
			arrayFriendList.addAll(myglobal.arrayFriendList);
			myglobal.arrayFriendList.clear();
		}

		adapter = new ItemAdapter(mContext, arrayFriendList);
		actualListView.setAdapter(adapter);

		// onResume runs right after this and calls show_FriendList again if the list is empty. The
		// busy flag set here turns that second call into a plain postRefreshComplete.
		show_FriendList();

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				show_FriendList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (isMore == true) {
					if (getThread_flag() == false) {
						setThread_flag(true);

						// Example: with page_no at 2, the request asks for page "3"; a failed
						// reply puts page_no back to 2.
						page_no++;
						myglobal.param1 = Integer.toString(page_no);
						MyHttpConnection con = new MyHttpConnection();
						RequestParams params = new RequestParams();
						// bRefresh is false for an appended page here and true for a reload in
						// show_FriendList.
						con.bRefresh = false;
						params.put("page", Integer.toString(page_no));
						params.put("sex",
								String.valueOf(myglobal.user.getsex()));
						con.post(mContext, MyHttpConnection.getFriendByFriend, params, handler);
					} else {
						MyUtil.postRefreshComplete(lvList);
					}
				} else {
					MyUtil.postRefreshComplete(lvList);
				}
			}
		});

		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				final int realPosition = position - 1;
				if (realPosition < 0) {
				} else {
					if (realPosition >= arrayFriendList.size()) {
					}
				}
			}
		});

	}

	/**
	 * Reloads from page "0". If a request is already pending, it only stops the pull indicator, so
	 * that request is not doubled.
	 */
	private void show_FriendList() {
		if (getThread_flag() == true) {
			MyUtil.postRefreshComplete(lvList);
		} else {
			refresh_start = true;
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			con.bRefresh = true;
			params.put("page", "0");
			params.put("sex", String.valueOf(myglobal.user.getsex()));
			con.post(mContext, MyHttpConnection.getFriendByFriend, params, handler);
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		}
	}

	public Handler handler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			if (myglobal.status.equals("-7") == true) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				// On this path, the pull indicator must also be stopped, since the result switch
				// is skipped.
				lvList.onRefreshComplete();
				Intent theIntent = new Intent(
						"com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);

			} else {

				if (prog != null) {
					prog.dismiss();
					prog = null;
				}

				switch (type) {

				case MyHttpConnection.getFriendByFriend:

					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
						// A failed pull-up undoes its page increment. A failed reload leaves
						// page_no unchanged, because it was never raised.
						if (refresh_start == false)
							page_no--;
						refresh_start = false;
						lvList.onRefreshComplete();
						setThread_flag(false);
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(
								mContext,
								"不能收取数据。",
								Toast.LENGTH_SHORT).show();
						if (refresh_start == false)
							page_no--;
						refresh_start = false;
						lvList.onRefreshComplete();
						setThread_flag(false);
					} else {

						if (state == MyHttpConnection.NET_RESULT_OK) {
							isMore = myglobal.isMore1;
							lvList.onRefreshComplete();
							// Reload result: the list is replaced and page_no set back to 0.
							// Otherwise the new page is appended, e.g. 20 rows plus 20 gives 40.
							if (refresh_start == true) {
								arrayFriendList.clear();
								arrayFriendList.addAll(myglobal.arrayFriendList);
								myglobal.arrayFriendList.clear();
								refresh_start = false;
								page_no = 0;
							} else {
								arrayFriendList
										.addAll(myglobal.arrayFriendList);
								myglobal.arrayFriendList.clear();
							}

							// The busy flag is cleared only after the list and adapter are in
							// step.
							adapter.notifyDataSetChanged();
							setThread_flag(false);
						}
					}
					break;

				// Reply to a nickname tap. myglobal.tempId already holds the tapped user's ID, and
				// the detail screen opens only when the reply body is "1".
				case MyHttpConnection.getCoupleIntroPage:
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
							if (content.equals("1")) {
								Intent it = new Intent(mContext,
										UserDetailActivity.class);
								startActivity(it);
							}
						}
					}
					break;

				}

			}
		}

	};

	/**
	 * Reads the activity's list by reference, so rows always show its current contents.
	 */
	public class ItemAdapter extends BaseAdapter {

		private ArrayList<coupleList> items;

		public ItemAdapter(Context context, ArrayList<coupleList> objects) {
			super();
			this.items = objects;

		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public coupleList getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PersonViewHolder viewHolder;

			// Rows are inflated once and then reused; the holder stored in the tag skips repeated
			// findViewById lookups.
			if (v == null) { 
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_friend, null);
				viewHolder = new PersonViewHolder();
				viewHolder.t_nickName = (TextView) v.findViewById(R.id.t_nickName);
				viewHolder.l_nickName = (LinearLayout) v.findViewById(R.id.l_nickName);
				v.setTag(viewHolder);
			} else {
				viewHolder = (PersonViewHolder) v.getTag();
			}

			final coupleList item = items.get(position);

			if (item != null) {
				
				// An empty nickname is shown as the placeholder "[未定]".
				if (item.getnickName().equals("") == true) {
					viewHolder.t_nickName.setText("[未定]");
				} else {
					viewHolder.t_nickName.setText(item.getnickName());
				}
				
				// The row index is stored as a string tag, and the listener is set again on each
				// bind, so a reused row reports its current position.
				viewHolder.l_nickName.setTag(Integer.toString(position));
				viewHolder.l_nickName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = MyUtil.getIntFromString((String)v.getTag());
						if (getThread_flag() == false) {
							setThread_flag(true);
							// The tapped user's ID is kept in the global before the request goes
							// out.
							myglobal.tempId = String.valueOf(arrayFriendList.get(position).getuserID());
							MyHttpConnection con = new MyHttpConnection();
							RequestParams params = new RequestParams();						
							params.put("coupleID", String.valueOf(arrayFriendList.get(position).getuserID()));
							con.post(mContext, MyHttpConnection.getCoupleIntroPage, params, handler);
							prog = ProgressDialog.show(mContext, "", "请稍等!", true);
							prog.setCancelable(true);
						}
					}
				});

			}

			return v;
		}
	}

	public class PersonViewHolder {
		TextView t_nickName;
		LinearLayout l_nickName;
	}

	/**
	 * Empties both the shared global list and this screen's list, so stale entries are not shown
	 * again on the next visit.
	 */
	private void call_clear() {
		myglobal.arrayFriendList.clear();
		if (arrayFriendList != null) {
			arrayFriendList.clear();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			// The lists are cleared before finishing, so the shared list does not keep stale data.
			call_clear();
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		
		// Reloads only when nothing is shown, such as after a recreation that started with an
		// empty list.
		if (arrayFriendList == null || arrayFriendList.size() == 0) {
			show_FriendList();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
