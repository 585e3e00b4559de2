/*
 * Hosts the four-tab main screen. On creation it resets the global logout state, builds the tabs,
 * clears notifications and registers a local broadcast receiver, and after two seconds it asks the
 * server for a newer version. Server replies come back through the shared handler, keyed by the
 * message's "type". A global status of "-7" turns any reply into a Talogin broadcast, which the
 * receiver shows as the signed-in-elsewhere dialog. The same receiver switches tabs, finishes the
 * activity or redraws the tab badges from stored counts. Back must be pressed twice within three
 * seconds to exit.
 */
package com.star.love;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.ManageActivity;
import com.selrivo.base.MyBaseTabActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.selrivo.util.ChatUtil;

/**
 * The tab host's four child activities are created from the intents built in addTab; the badge and
 * close logic for the whole screen stays here.
 */
public class MainActivity extends MyBaseTabActivity {

	private TabHost tabHost;
	TextView tvMyCount;
	TextView tvMsgCount;
	/**
	 * Set to true when this activity finishes through call_close or a second back press.
	 */
	boolean bFinish = false;
	/**
	 * True only during the three-second window after the first back press; a second press while it
	 * is true exits.
	 */
	public boolean isFinish = false;

	/**
	 * Last path segment of the update URL, set by upgradeNewVersion and used by DownloadFile both
	 * as the file it writes and as the file handed to the installer.
	 */
	private String fileName = "";
	ProgressDialog mProgressDialog;
	/**
	 * Read from the launching intent's "call_type" extra, or 0 when the extra is absent.
	 */
	int call_type =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		call_type = getIntent().getIntExtra("call_type", 0);
		
		// Starts a fresh session: logout is cleared and AllClose is stored as "0", and call_close
		// sets both the other way.
		MyUtil.saveAlreadyStart(mContext);
		myglobal.logout = false;
		bFinish = false;
		myglobal.mainActivity = this;
		myglobal.saveHistory("AllClose", "0");
		ManageActivity.addActiviy("MainActivity", this); 
		InitView();
		ChatUtil.getInstance().setPrivate(myglobal.user.getuserID());
		// The chat-history delete runs when the global first marker is "1", and the marker is then
		// emptied so a recreated activity skips this branch.
		if (myglobal.first.equals("1")) {
			callServer();
			myglobal.first = "";
		}
		NotificationManager nMgr = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		if (nMgr != null) {
			nMgr.cancelAll();
		}
		
		MyUtil.saveUserBaseInfo(this);
		MyUtil.loadUserInfo(this);
		// The version check runs 2000 ms after creation instead of inside onCreate.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				call_vertion();
			}
		}, 2000);
		
		
		// The delete also runs whenever no successful delete has been recorded; the handler calls
		// MyUtil.saveAlreadyChat only when the reply content is "1", so a failed delete is retried
		// on the next creation.
		if (!MyUtil.isAlreadyChat(mContext)) {
			callServer();
			myglobal.first = "";
		}
		// These action strings must match the ones compared in MyBroadcastReceiver.onReceive;
		// LocalBroadcastManager delivers only broadcasts sent inside this app process.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.love.action.GOTO_WODE");
		myIntentFilter.addAction("com.star.love.action.SET_CLOSE");
		myIntentFilter.addAction("com.star.love.action.Talogin");
		myIntentFilter.addAction("com.star.lianai.chat.RedrawBadge");
		myIntentFilter.addAction("com.star.lianai.chat.ClickedMsgNoti");
		// 注册广播接收
		myReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				myReceiver, myIntentFilter);
		
		// Restores the tab saved by onSaveInstanceState; InitView must already have added the
		// tabs, or the index would have no tab to select.
		if (savedInstanceState != null) {
			tabHost.setCurrentTab(savedInstanceState.getInt("curTabIndex"));
		}

	}
	
	/**
	 * Sends the request only when the inherited thread flag is clear, so calls made while a
	 * request is pending do nothing; the getNewVersion and "-7" branches of handler clear the flag
	 * again.
	 */
	private void call_vertion() {
		if (!this.getThread_flag()) {
			this.setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			con.post(mContext, MyHttpConnection.getNewVersion, null, handler);
		}
	}
	/**
	 * Posts deleteChattingHistory with an empty coupleID; the reply is handled in the
	 * deleteChattingHistory case of handler.
	 */
	private void callServer() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("coupleID", "");
		con.post(mContext, MyHttpConnection.deleteChattingHistory, params, handler);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    // The currently selected tab.
	    outState.putInt("curTabIndex", tabHost.getCurrentTab());
	}
	
	/**
	 * The tabs are added in a fixed order, and the receiver relies on it: GOTO_WODE selects index
	 * 3 and ClickedMsgNoti selects index 2.
	 */
	private void InitView() {
		tabHost = getTabHost();
		addTab("动态", R.drawable.selector_tab1, DongtaimainActivity.class);
		addTab("偶遇", R.drawable.selector_tab2, likeSelActivity.class);
		addTab("讯息", R.drawable.selector_tab3, chatmainActivity.class);
		addTab("我的", R.drawable.selector_tab4, wodermainActivity.class);

		// Every tab change sends the same talkVoiceEnd broadcast; the four branches differ only in
		// the index they test, and no broadcast is sent for an index outside 0–3.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Intent theIntent;
				int id = getTabHost().getCurrentTab();
				if (id == 0) {
					theIntent = new Intent("com.star.love.action.talkVoiceEnd");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							theIntent);

				} else if (id == 1) {
					theIntent = new Intent("com.star.love.action.talkVoiceEnd");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							theIntent);
				} else if (id == 2) {
					theIntent = new Intent("com.star.love.action.talkVoiceEnd");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							theIntent);
				} else if (id == 3) {
					theIntent = new Intent("com.star.love.action.talkVoiceEnd");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							theIntent);
				}
			}
		});

	}
	
	/**
	 * Shown on a Talogin broadcast. The first button wipes the login state and closes through
	 * set_user; the second opens the login screen and then closes.
	 */
	private void log_outSys() {
		MyUtil.showQuestionView(mContext, "提示",
				"您的当前账号在其他设备登录，如非本人登录，请重新登录后立即修改密码。", "退出", "登录",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {// 确认选择
						set_user();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {// 重新登录
						Intent intent = new Intent(mContext,
								dengluActivity.class);
						startActivity(intent);
						call_close();
					}
				});
	}
	
	/**
	 * Clears the stored login, the client id and the four message counters, and sets the launcher
	 * badge to 0 before closing.
	 */
	private void set_user() {
		MyUtil.clearLoginInfo(this);
		myglobal.saveHistory("clientId", "");
		myglobal.saveHistory("msgCycle", "0");
		myglobal.saveHistory("msgZan", "0");
		myglobal.saveHistory("msgSuo", "0");
		myglobal.saveHistory("msgSound", "0");
		ShortcutBadger.applyCount(mContext, 0);
		call_close();
	}
	
	/**
	 * Flags logout so that onDestroy tears down the globals, and stores AllClose as "1". bFinish
	 * is set on the registered main activity, which onCreate made this one.
	 */
	private void call_close() {
		if (myglobal.mainActivity != null) {
			myglobal.mainActivity.bFinish = true;
		}
		myglobal.logout = true;
		myglobal.saveHistory("AllClose", "1");
		this.finish();
	}
	

	/**
	 * Each tab gets its own inflated indicator with an icon and a title. The label also serves as
	 * the tab tag, and the tip TextViews of the third and fourth indicators are kept for
	 * redrawBadge.
	 */
	private void addTab(String tagId, int drawableId, Class<?> classId) {
		Intent intent = new Intent(this, classId);
		TabHost.TabSpec spec = tabHost.newTabSpec(tagId);

		View tabIndicator = ((LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.tab_indicator, null);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.ivTabIcon);
		icon.setImageResource(drawableId);
		TextView title = (TextView) tabIndicator.findViewById(R.id.ivTabTitle);
		title.setText(tagId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		// The tip views are matched by label text, so renaming either label leaves tvMsgCount or
		// tvMyCount unassigned.
		if(tagId.equals("讯息"))
			tvMsgCount = (TextView) tabIndicator.findViewById(R.id.tvItemTip);
		if(tagId.equals("我的"))
			tvMyCount = (TextView) tabIndicator.findViewById(R.id.tvItemTip);
		tabHost.addTab(spec);
	}

	/**
	 * Dispatches on the intent's action; a null intent, a null action or an unlisted action does
	 * nothing.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		// 接收广播消息
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String sActio = intent.getAction();
				if (sActio == null) {
				} else {
					if (sActio.equals("com.star.love.action.GOTO_WODE")) {
						if (getTabHost() != null)
							getTabHost().setCurrentTab(3);
					} else if (sActio.equals("com.star.love.action.SET_CLOSE")) {
						finish();
		
					} else if (sActio.equals("com.star.lianai.chat.RedrawBadge")) {
						redrawBadge();
					} else if (sActio.equals("com.star.lianai.chat.ClickedMsgNoti")) {
						getTabHost().setCurrentTab(2);
					} else if (sActio.equals("com.star.love.action.Talogin")) {
						log_outSys();
					}
				}
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	MyBroadcastReceiver myReceiver;

	/**
	 * The receiver is unregistered on every destroy. Global teardown, removal of the
	 * ManageActivity entry and the stored MainActivity flag happen only when logout was set, by
	 * call_close or a second back press.
	 */
	@Override
	protected void onDestroy() {
		if (myReceiver != null && myReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					myReceiver);
		}
		if (myglobal.logout) {
			myglobal.onTerminate();
			ManageActivity.addActiviy("MainActivity", null);
			MyUtil.putBooleanPreferences(mContext, "MainActivity", false);
		}
		super.onDestroy();
	}

	/**
	 * Back never reaches super. For example, presses at 0 s and 2 s exit, while presses at 0 s and
	 * 4 s only show the toast a second time, because the Runnable reset isFinish at 3 s.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (isFinish) {
				bFinish = true;
				myglobal.logout = true;
				this.finish();
			} else {
				Toast.makeText(mContext, "再按一次退出针针", Toast.LENGTH_SHORT).show();
				isFinish = true;
				// 判断是否在三秒之内连续点击返回键，是则退出，否则不退出
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isFinish = false;
					}
				}, 3000);
			}

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}



	/**
	 * The badge counts are requested on every resume, including the first one after onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getBadgeCountList();
		
	}
	
	private void getBadgeCountList(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("token", myglobal.user.gettoken());
		// No handler is passed, so this activity receives no reply to this request.
		con.post(mContext, MyHttpConnection.getBadgeCountList, params, null);
	}
	
	/**
	 * Reads three stored counts, each parsed with MyUtil.getIntFromObj. The fourth tab shows favor
	 * plus zan, the third tab shows msg, each tip is hidden when its value is zero or less, and
	 * the launcher badge gets the total. Example: favor 2, zan 1 and msg 4 give 3 on the fourth
	 * tab, 4 on the third and a badge of 7.
	 */
	private void redrawBadge(){
		int nCount;
		int favorCount = MyUtil.getIntFromObj(MyUtil.getStringPreferences(mContext,"favorCount"));
		int msgCount = MyUtil.getIntFromObj(MyUtil.getStringPreferences(mContext,"msgCount"));
		int zanCount = MyUtil.getIntFromObj(MyUtil.getStringPreferences(mContext,"zanCount"));
		int myCount = favorCount+zanCount;
		if(msgCount>0){
			tvMsgCount.setVisibility(View.VISIBLE);
			tvMsgCount.setText(""+msgCount);
		}else
			tvMsgCount.setVisibility(View.GONE);
		
		if(myCount>0){
			tvMyCount.setVisibility(View.VISIBLE);
			tvMyCount.setText(""+myCount);
		}else
			tvMyCount.setVisibility(View.GONE);
		nCount = msgCount+myCount;
		ShortcutBadger.applyCount(mContext,nCount);
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/*********判断是否有新版本开始*****************/
	
	void upgradeNewVersion (){
		// The URL is server_img plus the new version's path. fileName keeps only the part after
		// the last '/', so a path ending in "/apk/app.apk" gives "app.apk".
		String url = MyHttpConnection.server_img
				+ myglobal.NewVersion.getpath();
		fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("下载中！");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by the user; only onPostExecute closes it. Its horizontal
		// bar runs from 0 to 100 to match the percent values published by doInBackground.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.execute(new String[] { url });
	}
	
	/**
	 * Downloads to MyGlobal.cache_path plus fileName and publishes a percentage for each 1024-byte
	 * read. It returns "-1" on any exception and null on success, and onPostExecute uses that
	 * result to choose between a failure toast and the installer.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		/**
		 * g_total and g_length are written by the background thread and read in onProgressUpdate
		 * for the KB text; g_length keeps the raw -1 when the server gives no length.
		 */
		long g_total = 0;
		int g_length = 0;

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				// The length comes from this connection, but the bytes are read through
				// url.openStream(), which opens a second connection.
				connection.connect();
				int fileLength = connection.getContentLength();
				g_length = fileLength;
				// unknown length: assume 5MB for the progress percentage
				if (fileLength == -1)
					fileLength = 5 * 1024 * 1024;
				// download the file
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(
						MyGlobal.cache_path + fileName);

				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				int i = 0;
				long percent;
				while ((count = input.read(data)) != -1) {
					total += count;
					g_total = total;
					// Example: 2,621,440 bytes read out of 5,242,880 gives 262,144,000 / 5,242,880
					// = 50.
					percent = total * 100 / fileLength;
					i++;
					publishProgress((int) (percent));
					// writing data to file
					output.write(data, 0, count);
				}
				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (Exception e1) {
				}
				return "-1"; // 下载失败
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
			// With an unknown length only the downloaded size is shown. Example: g_total 153,600
			// gives "150KB", and a length of 5,242,880 adds "/5120KB".
			if (g_length == -1) {
				mProgressDialog.setMessage("下载中！("
						+ Integer.toString((int) (g_total / 1024)) + "KB)");
			} else {
				mProgressDialog.setMessage("下载中！("
						+ Integer.toString((int) (g_total / 1024)) + "KB/"
						+ Integer.toString(g_length / 1024) + "KB)");
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// The thread flag is cleared on both paths, so a later call_vertion can run again.
			if ("-1".equals(result)) {
				Toast.makeText(mContext, "下载失败。", Toast.LENGTH_SHORT).show();
				setThread_flag(false);
				return;
			}
			// An ACTION_VIEW intent with the package-archive MIME type hands the downloaded file
			// to the system installer.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(MyGlobal.cache_path,
					fileName)), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			setThread_flag(false);
		}
	}
		
 /**
  * type says which request replied, state gives its network result and content holds the server's
  * answer string. While the global status is "-7", every reply becomes a Talogin broadcast instead
  * of being processed.
  */
 public Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      int type = msg.getData().getInt("type");
	      int state = msg.getData().getInt("state");
	      String content = msg.getData().getString("content");
	      if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent =new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		   } else {
		      switch (type) {
		      case MyHttpConnection.getNewVersion:
		    	  if (prog != null) {
						prog.dismiss();
						prog = null;
					}
					setThread_flag(false);
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {// 网络不通
						Toast.makeText(mContext, "网络错误请检查网络设置。",
								Toast.LENGTH_SHORT).show();
					} else if(state ==MyHttpConnection.NET_RESULT_OK && content.equals("1") && !myglobal.NewVersion.getversion().equals(MyHttpConnection.version)){
						String version= "最新版本："+myglobal.NewVersion.getversion()+"\n"+myglobal.NewVersion.getcontent();
						 MyUtil.showQuestionView(mContext,"发现新版本",version, "立即更新", "以后再说",
			                         new DialogInterface.OnClickListener() {
			                            @Override
			                            public void onClick(DialogInterface dialog, int which) {//确认选择
			                               upgradeNewVersion();
			                            }
			                },null);
					}

		    	  break;
		      // The completed delete is recorded only for an OK reply whose content is "1", which
		      // stops onCreate from calling callServer again through isAlreadyChat.
		      case MyHttpConnection.deleteChattingHistory:
		    	  setThread_flag(false);

					if (state == MyHttpConnection.NET_RESULT_OK) {
						if(content.equals("1"))
								MyUtil.saveAlreadyChat(mContext);
					}
		    	  break;
		      }
		   }
	    }
	  };

}
