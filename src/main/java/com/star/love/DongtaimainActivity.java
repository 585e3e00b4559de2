/*
 * Shows a paged feed of posts in a pull-to-refresh list. Page loads go out through
 * MyHttpConnection, and their results come back as messages on handler. Pull-down reloads page 0
 * through show_TalkList and pull-up asks for the next page; the shared thread flag allows only one
 * list request at a time. On success, handler moves the fetched items from myglobal.arrayTalkList
 * into the local arrayTalkList, replacing it on a reload and appending otherwise. Row taps toggle
 * likes, play voice clips through one MediaPlayer or request profile screens, and
 * myglobal.voice_start serves as a busy flag for all of these.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.TalkList;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class DongtaimainActivity extends MyBaseActivity  implements View.OnClickListener {
	/**
	 * The adapter is built on arrayTalkList itself, so changing that list and then calling
	 * notifyDataSetChanged is how the rows get refreshed.
	 */
	ItemAdapter adapter = null;
	/**
	 * Index of the last page asked for by pull-up. A successful reload sets it back to 0, and a
	 * failed pull-up request takes it down by one so the same page is asked for again.
	 */
	int page_no = 0;
	/**
	 * True while a page-0 reload is in flight. The handler uses it to choose between replacing and
	 * appending, and to decide whether a failure should roll back page_no.
	 */
	boolean refresh_start= false;
	/**
	 * Copied from myglobal.isMore after each successful list response. While it is false, pull-up
	 * only ends the refresh animation and sends no request.
	 */
	boolean isMore=true;
	
	/**
	 * Row whose voice clip is marked as playing, or -1 when none is. Completion and failure paths
	 * use it to clear that row's playing mark.
	 */
	int curClickPos = -1;
	/**
	 * Item whose like was flipped before the server answered, kept so the zanTalk branch of
	 * handler can undo the flip if the request fails.
	 */
	TalkList zanItem = null;
	  ListView actualListView;
	  PullToRefreshListView lvList;
	  /**
	   * Screen width in pixels, used to size the image strip of each row.
	   */
	  int width =0;
	  
	ArrayList<TalkList> arrayTalkList = new ArrayList<TalkList>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.talk_main_list);
		
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		ImageView i_add = (ImageView) findViewById(R.id.i_add);
		i_add.setOnClickListener(this);
		
		width = MyGlobal.SCR_WIDTH;
		actualListView = lvList.getRefreshableView(); 
		lvList.setScrollingWhileRefreshingEnabled(true);
		lvList.setMode(PullToRefreshBase.Mode.BOTH); // 允许上拉\下拉刷新 
		
		// On a fresh start the feed is seeded from the shared global list, which is then emptied
		// so the handler later sees only newly fetched items. After recreation the list starts
		// empty, and onResume triggers a reload.
		if (savedInstanceState == null) {
			arrayTalkList.clear();
			arrayTalkList.addAll(myglobal.arrayTalkList);
			myglobal.arrayTalkList.clear();
		}
		adapter = new ItemAdapter(mContext, arrayTalkList);
        actualListView.setAdapter(adapter);
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				show_TalkList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {   
				// A new page is requested only when the server reported more data and no other
				// request holds the thread flag.
				if (isMore && !getThread_flag()) {
					setThread_flag(true);

					// page_no goes up before the request is sent, so the handler's failure
					// branches have to decrement it again.
					page_no++;
					myglobal.param1 = Integer.toString(page_no);
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					// bRefresh false marks this as an append request, unlike the reload in
					// show_TalkList.
					con.bRefresh = false;
					params.put("page", Integer.toString(page_no));
					params.put("userSex", String.valueOf(myglobal.user.getsex()));
					con.post(mContext, MyHttpConnection.getTalkList, params, handler);
				}else {
					// The refresh must still be completed here, or the pull-up indicator would
					// stay visible.
					MyUtil.postRefreshComplete(lvList);
				}
				
				
			}
		});
        
        actualListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int i = position-1;
				if(i >= 0) {
					if(i < arrayTalkList.size()) {
					}
				}
			}
		});
        
        // The receiver listens only on LocalBroadcastManager and is unregistered in onDestroy.
        IntentFilter myIntentFilter = null;
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.love.action.talkListRefrish");
		myIntentFilter.addAction("com.star.love.action.talkVoiceEnd");
		talkListReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext)
				.registerReceiver(talkListReceiver, myIntentFilter);
	}
	MyBroadcastReceiver talkListReceiver;
	/**
	 * On talkListRefrish the thread flag is cleared first, because otherwise show_TalkList would
	 * treat the reload as busy and skip it. On talkVoiceEnd the busy flags are reset, the rows are
	 * redrawn and the player is released.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent !=null && intent.getAction() != null && 
					intent.getAction().equals("com.star.love.action.talkListRefrish")){
				setThread_flag(false);
				show_TalkList();
			}
			if( intent !=null && intent.getAction() != null && 
					intent.getAction().equals("com.star.love.action.talkVoiceEnd")){
				setThread_flag(false);
				myglobal.voice_start = false;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				stopPlaying();
			}
			
		}
	}

	private MediaPlayer mPlayer = null;
	/**
	 * Releases the player if one exists and always clears voice_start, so other row actions are
	 * unblocked even when nothing was playing.
	 */
	private void stopPlaying() {
		if(mPlayer != null) { 
			mPlayer.release();
			mPlayer = null;
		}
		myglobal.voice_start = false;
	}

	public void doFinish() {
		stopPlaying();
	}
	
	/**
	 * Returns without playing when the URL is empty or voice_start shows another action in
	 * progress. Preparation is asynchronous and playback starts in onPrepared, so the UI thread
	 * does not wait on the network.
	 */
	private void startPlaying(String url) {
		if (url.equals("")) {
			return;
		}
		// 如果正在播放别的语音,就不播放
		if (myglobal.voice_start) {
			return;
		}else {
			myglobal.voice_start = true;
		}
		
		if (url.indexOf("://") <0) {
			url = MyHttpConnection.server_img + url;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(url);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.prepareAsync();
			// When a clip finishes, the row that was marked playing is unmarked and voice_start is
			// cleared, so the next clip can start.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (curClickPos >= 0) {
						TalkList pItem = arrayTalkList.get(curClickPos);
						pItem.setPlaying(false);
						curClickPos = -1;
						adapter.notifyDataSetChanged(); // 要求改变显示
					}
					myglobal.voice_start = false;
				}
			});
		} catch (IOException e) {
			// If the data source cannot be set, the same cleanup as on completion runs, so the row
			// does not keep showing the stop icon.
			if (curClickPos >= 0) {
				TalkList pItem = arrayTalkList.get(curClickPos);
				pItem.setPlaying(false);
				curClickPos = -1;
				adapter.notifyDataSetChanged(); // 要求改变显示
			}
			myglobal.voice_start = false;
		}
	}
	 
	/**
	 * When a request is already running, this only ends the refresh animation. Otherwise it asks
	 * for page 0 with bRefresh true and shows a cancelable progress dialog, which handler
	 * dismisses when any response arrives.
	 */
	private void show_TalkList() {
		if (getThread_flag()) {
			MyUtil.postRefreshComplete(lvList);
		}else {
			refresh_start = true;
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams(); 
			con.bRefresh = true;
			params.put("page", "0");
			params.put("userSex", String.valueOf(myglobal.user.getsex()));
			con.post(mContext, MyHttpConnection.getTalkList, params, handler);
			prog = ProgressDialog.show(mContext, "", "请稍等!", true);
			prog.setCancelable(true);
		}
	}
	

	/**
	 * Shown when the user has no photo. The positive button broadcasts GOTO_WODE, and the negative
	 * button opens a second prompt.
	 */
	private void showDialog1(){
	   new AlertDialog.Builder(mContext).setTitle("提示")
	   .setMessage("来一张头像吧！")
	   .setPositiveButton("好的", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	 Intent theIntent = new Intent("com.star.love.action.GOTO_WODE");
	        	 LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);  
	         }
	      }).setNegativeButton("不了", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	 showDialog2();
	         }
	   }).create().show();
	}
	

	/**
	 * Second prompt after a refusal. Its positive button sends the same GOTO_WODE broadcast, and
	 * its negative button only closes the dialog.
	 */
	private void showDialog2(){
	   new AlertDialog.Builder(mContext).setTitle("提示")
	   .setMessage("不展示自己了？")
	   .setPositiveButton("立即脱单", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	 Intent theIntent = new Intent("com.star.love.action.GOTO_WODE");
	        	 LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);  
	         }
	      }).setNegativeButton("光棍到底", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
 
	         }
	   }).create().show();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.i_add:
			// 判断自己的资料是否完整----头像? 昵称、年龄、住址、教育、身高、体重、婚姻、民族、宗教、朝代

			if(myglobal.user.getphoto().equals("")) {
				showDialog1();
				break;
			}
			if(myglobal.user.getnickName().equals("")
					|| myglobal.user.getage() == 0
					|| myglobal.user.getlivingName().equals("")
					|| myglobal.user.getheight() == 0
					|| myglobal.user.getweight() == 0
					|| myglobal.user.geteducation() == 0
					|| myglobal.user.getmarriage() == 0
					|| myglobal.user.getnationality() == 0
					|| myglobal.user.getreligion() == 0
					|| myglobal.user.getddy() == 0)
			{
				 new AlertDialog.Builder(mContext).setTitle("提示")
				   .setMessage("花6秒钟让我们了解您")
				   .setPositiveButton("好吧", new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int whichButton) {
				        	 Intent it_intent = new Intent(mContext, PersonInfoActivity.class);
				 			startActivity(it_intent);
				         }
				      }).setNegativeButton("不了", new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int whichButton) {
				         }
				   }).create().show();
				break;
			}
			
			// 判断正常, 清空图片和录音相关参数
			myglobal.saveHistory("pathImag6", "");
			myglobal.saveHistory("mp3Path", "");
			myglobal.saveHistory("mp3second", "");
			myglobal.page_f1 = false;
			myglobal.page_f = false;
			Intent it_intent = new Intent(this, DongtaiAddActivity.class);
			startActivity(it_intent);
			break;
		} 
		
		// Thumbnail clicks arrive with tags of the form "img_pos,index" set in getView. For
		// example, "img_3,1" gives post 3 and image 1; all of that post's image URLs are copied
		// into myglobal.imageUrls, and the viewer opens at image 1.
		if (v.getTag() != null) {

			String tag = v.getTag().toString();
			if (tag.startsWith("img_")) {
				int pos = MyUtil.getIntFromString(tag.substring(4).split(",")[0]);
				int index = MyUtil.getIntFromString(tag.substring(4).split(",")[1]);
				String imgPath = arrayTalkList.get(pos).getimagePath();
				if (imgPath != null && !imgPath.equals("")) {
					String[] split = imgPath.split(",");
					myglobal.imageUrls.clear();
					for(int i = 0; i < split.length; i++) {
						myglobal.imageUrls.add(split[i]);
					}
					Intent it_intent = new Intent(this, ImageViewActivity1.class);
					it_intent.putExtra("img_pos", String.valueOf(index));
					it_intent.putExtra("call_type", "0");
					it_intent.putStringArrayListExtra("arrImgName", myglobal.imageUrls);
					startActivity(it_intent);
				}
			}
		}
		
	}
	
	
	/**
	 * Empties both the shared and the local feed lists.
	 */
	private void call_clear() {
		myglobal.arrayTalkList.clear(); 
		if (arrayTalkList != null) {
			arrayTalkList.clear(); 
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The back key empties both lists, so the next screen that opens finds no leftover
				// items in myglobal.arrayTalkList.
				call_clear();
				return false;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each message carries the request type, a result state and optional content in its data
	 * bundle.
	 */
	public Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// A global status of "-7" overrides the message type. All busy and refresh state is
			// reset, and a Talogin broadcast is sent instead of handling the result.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				refresh_start= false;
				lvList.onRefreshComplete();
				myglobal.voice_start = false;
				Intent theIntent = new Intent("com.star.love.action.Talogin");
            	  //发送广播 
            	LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);  
			}else {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				switch (type) {
				case MyHttpConnection.getTalkList: 
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
						// Only a failed pull-up rolls back the page. For example, page_no 2
						// becomes 3 for the request and returns to 2 on failure. A failed reload
						// leaves page_no alone.
						if (!refresh_start) {
							page_no--;
						}
						refresh_start= false;
						lvList.onRefreshComplete();
						setThread_flag(false);
						break;
					}
					if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT)
								.show();
						if (!refresh_start) {
							page_no--;
						}
						refresh_start= false;
						lvList.onRefreshComplete();
						setThread_flag(false);
						break;
					}
					// A successful reload replaces the rows and resets page_no to 0 and
					// curClickPos to -1, because the old row indexes no longer match. An append
					// adds the new items at the end. In both cases the global list is emptied so
					// the next response is not mixed in.
					if (state == MyHttpConnection.NET_RESULT_OK) {
						isMore = myglobal.isMore;
						lvList.onRefreshComplete();
						if (refresh_start) {
							arrayTalkList.clear();
							arrayTalkList.addAll(myglobal.arrayTalkList);
							myglobal.arrayTalkList.clear();
							refresh_start= false;
							page_no = 0;
							curClickPos = -1;
						}else {
							arrayTalkList.addAll(myglobal.arrayTalkList);
							myglobal.arrayTalkList.clear();
						}
						adapter.notifyDataSetChanged();
						setThread_flag(false);
						break;
					}
					break;
				// voice_start is cleared here because the like click set it. On failure the
				// optimistic change is undone: a like that moved isZan to 1 and the count from 5
				// to 6 flips isZan back to 0 and adds -1, giving 5.
				case MyHttpConnection.zanTalk:   
					myglobal.voice_start = false;
					setThread_flag(false);
					if (state != MyHttpConnection.NET_RESULT_OK) { // 没赞成, 恢复原来的赞
						zanItem.setisZan(1 - zanItem.getisZan());
						zanItem.setzanCount(zanItem.getzanCount() + (zanItem.getisZan() == 1 ? 1 : -1));
						adapter.notifyDataSetChanged();
					}
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。",
								Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				// Started by a tap on the friend count, which saved the user's id in
				// myglobal.tempId. The next screen opens only when the content is "1".
				case MyHttpConnection.getCommonFriendList: // 脱单网络返回
					setThread_flag(false);
					myglobal.voice_start = false;
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (state == MyHttpConnection.NET_RESULT_OK) {
						if (content.equals("1")) { 
							Intent it = new Intent(mContext, PhoneFriendList.class);
							startActivity(it);
						}
						break;
					}
					break;
				// Started by an avatar tap. Like the friend-list case, it opens the detail screen
				// only when the content is "1".
				case MyHttpConnection.getCoupleIntroPage: 
					setThread_flag(false);
					myglobal.voice_start = false;
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (state == MyHttpConnection.NET_RESULT_OK) {
						if (content.equals("1")) { 
							Intent it = new Intent(mContext, UserDetailActivity.class);
							startActivity(it);
						}
						break;
					}
					break;
				
				}
			}
		}
	};
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		// An empty feed, whether on first show or after the back key cleared it, starts a reload
		// of page 0.
		if (arrayTalkList == null || arrayTalkList.size() == 0) {
			show_TalkList();
		} 
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate and releases any player that is still
		// active.
		if (talkListReceiver != null) {
			LocalBroadcastManager.getInstance(mContext)
					.unregisterReceiver(talkListReceiver);
		}
		stopPlaying();
		super.onDestroy();
	}
	/**
	 * Caches the views of one row. It is stored as the tag of the row's root view, so recycled
	 * rows skip repeating the findViewById calls.
	 */
	public class ViewHolderTalk {
		LinearLayout l_like;
		RelativeLayout r_voice;
		TextView tvTitle;
		TextView tv_voice;
		TextView tv_time;	// 时间
		TextView tv_name;	// 名字
		TextView tv_education;  // 教育
		TextView tv_age;  // 年龄
		TextView tv_height;  // 身高
		TextView tv_address;  // 地址
		TextView tv_link; 		// 脱单
		TextView tv_like; 	  // likes
		TextView tv_location;   // 和自己距离
		ImageView ivItemIcon;
		ImageView i_voice;
		ImageView i_vip;
		ImageView i_like;
		
		LinearLayout secImagesParent, secImages;
	}
	
	/**
	 * Holds a reference to the activity's list rather than a copy, so changes to that list show up
	 * after notifyDataSetChanged.
	 */
	public class ItemAdapter extends BaseAdapter {
		private ArrayList<TalkList> items; 

		public ItemAdapter(Context context, ArrayList<TalkList> objects) {
			this.items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public TalkList getItem(int position) {
			return items.get(position);
		}
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when it is given and otherwise inflates a new row. Each clickable
		 * view gets its position as a string tag, so its listener reads the position this row was
		 * last bound to.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolderTalk vhTalk;
			if (v == null) { 
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_dongtai, null);
				vhTalk = new ViewHolderTalk();
				vhTalk.secImagesParent = (LinearLayout)v.findViewById(R.id.li_image_frame);
				vhTalk.secImages = (LinearLayout)v.findViewById(R.id.secImages); 
				vhTalk.l_like = (LinearLayout) v.findViewById(R.id.l_like);
				vhTalk.r_voice = (RelativeLayout) v.findViewById(R.id.r_voice);
				vhTalk.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
				vhTalk.tv_voice = (TextView) v.findViewById(R.id.tv_voice);
				vhTalk.tv_time = (TextView) v.findViewById(R.id.tv_time);
				vhTalk.tv_name = (TextView) v.findViewById(R.id.tv_name);
				vhTalk.tv_education = (TextView) v.findViewById(R.id.tv_education);
				vhTalk.tv_age = (TextView) v.findViewById(R.id.tv_age); 
				vhTalk.tv_height = (TextView) v.findViewById(R.id.tv_height);
				vhTalk.tv_address = (TextView) v.findViewById(R.id.tv_address);
				vhTalk.tv_link = (TextView) v.findViewById(R.id.tv_link);
				vhTalk.tv_like = (TextView) v.findViewById(R.id.tv_like);
				vhTalk.tv_location = (TextView) v.findViewById(R.id.tv_location);
				vhTalk.ivItemIcon = (ImageView) v.findViewById(R.id.ivItemIcon);
				vhTalk.i_voice = (ImageView) v.findViewById(R.id.i_voice);
				vhTalk.i_vip = (ImageView) v.findViewById(R.id.i_vip);
				vhTalk.i_like = (ImageView) v.findViewById(R.id.i_like);
				v.setTag(vhTalk);
			} else {
				vhTalk = (ViewHolderTalk) v.getTag();
			}
			final TalkList item = items.get(position);
			
			if (item.getisZan() == 1) {
				vhTalk.i_like.setBackgroundResource(R.drawable.like_red_btn);
			} else {
				vhTalk.i_like.setBackgroundResource(R.drawable.like_grey_btn);
			}
			vhTalk.l_like.setTag(Integer.toString(position)); 
			// A like tap does nothing while voice_start is set. Otherwise it sets the flag, flips
			// the like state and count at once, and posts isZan "2" to unlike or "1" to like. The
			// zanTalk branch of handler clears the flag and undoes the flip on failure.
			vhTalk.l_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = MyUtil.getIntFromString((String)v.getTag()); 
					TalkList item = items.get(position);
					if (position >= 0 && position < items.size()) { 
						if (myglobal.voice_start) {
							return;
						}else {
							myglobal.voice_start = true;
						}
						zanItem = item;
						if (item.getisZan() == 1) {
				        	item.setisZan(0);
				        	item.setzanCount(item.getzanCount()-1);
				        	MyHttpConnection con = new MyHttpConnection();
				            RequestParams params = new RequestParams();
				            params.put("talkID", String.valueOf(item.gettalkID())); 
				            params.put("isZan", "2");
				            con.post(mContext, MyHttpConnection.zanTalk, params, handler);
				         }else {
				        	item.setisZan(1);
				        	
				        	item.setzanCount(item.getzanCount()+1);
				        	MyHttpConnection con = new MyHttpConnection();
				            RequestParams params = new RequestParams();
				            params.put("talkID", String.valueOf(item.gettalkID())); 
				            params.put("isZan", "1");
				            con.post(mContext, MyHttpConnection.zanTalk, params, handler);
				         }	
						ItemAdapter.this.notifyDataSetChanged();
					}
				}
			});
			
			
			// Tapping the friend count stores the poster's id in myglobal.tempId and asks for the
			// common friend list, using the same voice_start busy check as the like button.
			vhTalk.tv_link.setText(String.valueOf(item.getfriendCount())+"位熟人");
			vhTalk.tv_link.setTag(Integer.toString(position)); 
			vhTalk.tv_link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = MyUtil.getIntFromString((String)v.getTag()); 
					TalkList item = items.get(position);
					if (position >= 0 && position < items.size()) {
						if (myglobal.voice_start) {
							return;
						}else {
							myglobal.voice_start = true;
						}
						
						myglobal.tempId = String.valueOf(item.getuserID());
						MyHttpConnection con = new MyHttpConnection();
			            RequestParams params = new RequestParams();
			            params.put("coupleID", String.valueOf(item.getuserID()));  
			            con.post(mContext, MyHttpConnection.getCommonFriendList, params, handler);
					}
				}
			});
			 
			if (item.getisVIP() == 1) {
				vhTalk.i_vip.setVisibility(View.VISIBLE);
			}else {
				vhTalk.i_vip.setVisibility(View.GONE);
			}
			// Education codes 1 to 6 map to school levels, and any other value shows the
			// placeholder label.
			if (item.geteducation() == 1) {
				vhTalk.tv_education.setText("初中");
			}else if (item.geteducation() == 2) {
				vhTalk.tv_education.setText("高中");
			}else if (item.geteducation() == 3) {
				vhTalk.tv_education.setText("大专");
			}else if (item.geteducation() == 4) {
				vhTalk.tv_education.setText("本科");
			}else if (item.geteducation() == 5) {
				vhTalk.tv_education.setText("硕士");
			}else if (item.geteducation() == 6) {
				vhTalk.tv_education.setText("博士");
			}else {
				vhTalk.tv_education.setText("未定"); 
			}
			
			// Counts below 1 are shown as "0 likes", so a count that has gone negative still
			// displays as zero.
			if (item.getzanCount() < 1) {
				vhTalk.tv_like.setText("0 likes"); 
			}else {
				vhTalk.tv_like.setText(String.valueOf(item.getzanCount())+" likes"); 
			}
			
			// The placeholder distance passes through unchanged. Any other value goes through
			// MyUtil.getStringN with 2 and gets a "km" suffix.
			if (item.getdistance().equals("未定")) {
				vhTalk.tv_location.setText("未定");
			}else {
				vhTalk.tv_location.setText(MyUtil.getStringN(item.getdistance(), 2)+"km"); 
			}
			
			if (item.getlivingName().equals("")) {
				vhTalk.tv_address.setText("未定"); 
			}else {
				vhTalk.tv_address.setText(item.getlivingName()); 
			}
			
			// Heights and ages below 1 are shown as the placeholder label instead of a number.
			if (item.getheight() < 1) {
				vhTalk.tv_height.setText("未定"); 
			}else {
				vhTalk.tv_height.setText(String.valueOf(item.getheight())+"cm"); 
			}
			
			if (item.getage() < 1) {
				vhTalk.tv_age.setText("未定"); 
			}else {
				vhTalk.tv_age.setText(String.valueOf(item.getage())+"岁"); 
			}
			
			
			vhTalk.tv_time.setText(String.valueOf(MyUtil.getDate(item.gettalkTime())));
			vhTalk.tv_name.setText(item.getnickName());
			vhTalk.tvTitle.setText(item.getcontent());
			if (!item.getvoicePath().equals("")) {// 有声音
				vhTalk.r_voice.setVisibility(View.VISIBLE);
				if (item.isPlaying()) { // 播放时显示停止图标
					vhTalk.i_voice.setBackgroundResource(R.drawable.icon_audio_stop);
				} else {
					vhTalk.i_voice
							.setBackgroundResource(R.drawable.audiocontent_red_icon);
				}
				vhTalk.tv_voice.setText(String.valueOf(item.getbigo()) + "''");
				vhTalk.r_voice.setTag(Integer.toString(position));
				// Tapping a playing clip stops it. Tapping another clip unmarks the previous row,
				// records this one and releases the current player. The stopPlaying call also
				// clears voice_start, which lets startPlaying go ahead for the new clip.
				vhTalk.r_voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = MyUtil.getIntFromString((String)v.getTag()); 
						TalkList item = items.get(position);
						if (position >= 0 && position < items.size()) {
							if (item.isPlaying()) { // 正在播放
								item.setPlaying(false);
								stopPlaying();
							} else { 
								if (curClickPos >= 0) {
									TalkList pItem = items.get(curClickPos);
									pItem.setPlaying(false);
								}
								curClickPos = position;

								item.setPlaying(true);
								stopPlaying();
								startPlaying(item.getvoicePath());
							}
							ItemAdapter.this.notifyDataSetChanged(); // 要求改变显示
						}
					}
				});
			} else { 
				vhTalk.r_voice.setVisibility(View.GONE); 
			}


			// 头像 100 dip 
		 	String Iwidth = String.valueOf(MyUtil.convertDipToPixels(mContext, 100));
		 	String url;
		 	if (item.getphoto().indexOf("://") <0) {
		 		url = myglobal.getCropPath(item.getphoto(), Iwidth, Iwidth);
		 	}else {
		 		 url = myglobal.getCropPath1(item.getphoto(), Iwidth, Iwidth);
			} 
			imageLoader.displayImage(url, vhTalk.ivItemIcon, optionsIcon); 
				
			vhTalk.ivItemIcon.setTag(Integer.toString(position)); 
			// An avatar tap records the poster's id and asks for the detail page, which the
			// getCoupleIntroPage branch of handler opens.
			vhTalk.ivItemIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					int position = MyUtil.getIntFromString((String)v.getTag());
					TalkList item = items.get(position);
					if (position >= 0 && position < items.size()) {
						if (myglobal.voice_start) {
							return;
						}else {
							myglobal.voice_start = true;
						}
						
						myglobal.tempId = String.valueOf(item.getuserID());
						MyHttpConnection con = new MyHttpConnection();
			            RequestParams params = new RequestParams();
			            params.put("coupleID", String.valueOf(item.getuserID()));  
			            con.post(mContext, MyHttpConnection.getCoupleIntroPage, params, handler); // 去详情
					}
				}
			});
			
			
			// The strip is one third of the screen width tall. Each thumbnail is a square of
			// width/3 minus twice the padding, with that padding as its margin. For example, a
			// width of 1080 with 6px padding gives 348px squares that each take 360px.
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width/3);
			vhTalk.secImagesParent.setLayoutParams(param1);

			int padding = MyUtil.convertDipToPixels(mContext, 2); 
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width/3-padding*2, width/3-padding*2);
			param.setMargins(padding, padding, padding, padding);
			String path = item.getimagePath();
	 		// Recycled rows still hold the thumbnails of their previous post, so the strip is
	 		// emptied before it is rebuilt.
	 		vhTalk.secImages.removeAllViews();
		 	if (path != null && !path.equals("")) {
		 		vhTalk.secImagesParent.setVisibility(View.VISIBLE);
		 		final String[] split = path.split(",");
		 		for(int i=0; i<split.length; i++) {
		 			// Up to four thumbnails are added. Each is tagged "img_position,index", the
		 			// tag format the activity's onClick parses to open the image viewer.
		 			if (i < 4) { // 最多显示4张图片
		 				ImageView ivItem = new ImageView(mContext);  
		 				ivItem.setLayoutParams(param); 
		 				ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
		 				imageLoader.displayImage(myglobal.getCropPath(split[i], Iwidth, Iwidth), 
		 													ivItem, optionsPortrait);
		 				ivItem.setTag("img_"+position+","+i);
		 				ivItem.setOnClickListener((View.OnClickListener) mContext);
		 				vhTalk.secImages.addView(ivItem); 
		 			}
				}
		 	}else { 
		 		vhTalk.secImagesParent.setVisibility(View.GONE);
			} 
			return v;
		} 
	}
}
