/*
 * Handles pushes from the Getui (igexin) SDK. A payload action acknowledges the task, reads the
 * JSON, and may play a beep and vibrate. It then shows a system notification or an in-app alert,
 * depending on whether the app is in the foreground. A client-id action stores the id. Follow-up
 * HTTP requests reply through the shared handler. That handler opens a profile or turns a fetched
 * chat message into a local broadcast. Most methods share instance fields that are set per push,
 * such as notiType and coupleID, so processMsg must fill them before the notification and alert
 * paths read them.
 */
package com.selrivo.jpush;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.star.love.R;
import com.star.love.UserDetailActivity;
import com.star.love.notifyActionActivity1;
import com.selrivo.base.ManageActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.MessageItem;
import com.selrivo.items.PushList;

import java.util.ArrayList;
import java.util.List;

import org.selrivo.util.ChatUtil;

/**
 * 功能描述：接收个推消息的BroadcastReceiver
 */

public class PushIgtReceiver extends BroadcastReceiver {

	Context mContext;
	/**
	 * processMsg drops any push whose type is outside 1..3, so later code only sees those three
	 * values.
	 */
	int notiType = 0;	//1:被收藏通知   2: 点赞通知   3: 新信息来了
	int maxIdx = 0;
	MyGlobal myglobal = null;

	MessageItem message = new MessageItem();
	ArrayList<PushList> arrayPushList = new ArrayList<PushList>();

	private SoundPool sound_pool; 
	private int sound_beep;
	/**
	 * Set by the SoundPool load listener; until then PlaySound cannot play the beep and falls back
	 * to a delayed retry.
	 */
	boolean loaded = false;
	
	String msgid = "";
	String coupleID;
	String senderName = "";
	/**
	 * Comma-separated sender ids searched by isHaveSender; for example "3,17" matches sender 17.
	 */
	String senders = "";

	private NotificationManager notificationManager;
	/**
	 * Each base id is offset by notiType, so every push type keeps its own foreground and
	 * background slot; a background type 3 notification uses 19860.
	 */
	public static final int BackgroundNotificationID = 19857 ;		// 后台消息
	public static final int ForegroundNotificationID = 19858 ;	// 前台消息
	public static final int BlankNotificationID = 19859;
	
	public static final int MSG_TEXT 	= 0;
	public static final int MSG_TEXT_IMG = 1;

	boolean isSound = false;	// 声音
	boolean isVibrate = false;	// 震动
	boolean isLike = false;	// 点赞
	boolean isShoucang = false;	// 收藏

	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		myglobal = (MyGlobal) mContext.getApplicationContext();

		notificationManager = (NotificationManager) mContext 
				.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
		
		Bundle bundle = intent.getExtras();

		// Getui puts the event kind in the "action" extra: 10001 carries pass-through payload
		// bytes, and 10002 carries the client id.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// The pool is created before processMsg because the sound step loads into it; its
				// listener flips loaded once a sample finishes loading.
				sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			    sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			      @Override
			      public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			        loaded = true;
			      }});
				String data = new String(payload);	//JSON데이터
				processMsg(data);
			}

			break;

		case 10002:	// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// Stored under "clientId" through MyGlobal's history store; nothing else happens for
			// this action.
			myglobal.saveHistory("clientId", cid);
			break;

		default:
			break;

		}

	}

	private void processMsg(String data)
	{
		JSONObject jsonObject;
		try {
			// A payload that fails to parse is dropped silently. So is one received while no user
			// is logged in (user id 0).
			try {
				jsonObject = JSON.parseObject(data);
			} catch (Exception e) {
				return;
			}
			if(jsonObject == null || myglobal.user.getuserID() == 0)
				return;
			notiType = MyUtil.getIntFromObj(jsonObject.get("type"));
			coupleID = MyUtil.getStrFromObj(jsonObject.get("userID"));
			MyUtil.getStrFromObj(jsonObject.get("talkID"));
			String msgID = MyUtil.getStrFromObj(jsonObject.get("msgID"));
			
			if(notiType <= 0 || notiType >= 4)
				return;
			
			// The four user settings count as on only when stored as the string "1"; any other
			// value turns them off.
			isSound = myglobal.readHistory("msgSound").equals("1") ? true : false;
			isVibrate = myglobal.readHistory("msgCycle").equals("1") ? true : false;
			isLike = myglobal.readHistory("msgZan").equals("1") ? true : false;
			isShoucang = myglobal.readHistory("msgSuo").equals("1") ? true : false;
			
			if(isSound)
			{
				sound_beep = sound_pool.load(mContext, R.raw.alrim, 1);
				PlaySound(0);
			}

			if(isVibrate)
				ChatUtil.Vibrate(mContext, new long[]{100, 100, 200, 500}, false);

			// In the background every type becomes a system notification. In the foreground only
			// types 1 and 2 raise an alert, and only if the matching setting is on; type 3 gets
			// neither.
			if(isAppIsInBackground(mContext)) {
				set_notification();
			} else {
				if(notiType == 1) {
					if(isShoucang)
					{
						showAlert();
					}
				}
				else if(notiType == 2) 
				{
					if(isLike)
					{
						showAlert();
					}
				}
			}
			
			// Type 3 fetches the full message whatever the app state is; the badge request after
			// it runs for every accepted push.
			if (notiType == 3)
				getMessageInfo(msgID);
				
			//  未读消息数量
			getBadgeCountList();
				
		} catch (ParseException e) {
		}
	}

	/**
	 * 弹出对话框
	 */
	private void showAlert()
	{
		// Built on the application context with a system-alert window type, so the dialog can
		// appear from a receiver that has no activity window.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage((notiType == 1) ? "您被异性用户收藏了。您确定要查看Ta吗？" : 
				"您发布的动态被异性用户点赞。您确定要查看Ta吗？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确认", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoTadeIntro();
			}
			
		});
		Dialog dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	private void gotoTadeIntro()
	{
		// coupleID goes to both the global tempId and the request; the success path starts
		// UserDetailActivity without extras.
		myglobal.tempId = coupleID;

		// 네트워크에 요청하는 처리
		MyHttpConnection con = new MyHttpConnection();		
		RequestParams params = new RequestParams();
		params.put("coupleID", coupleID);
		// The reply arrives in handler under type getCoupleIntroPage.
		con.post(mContext, MyHttpConnection.getCoupleIntroPage, params, handler);		// 11： 小伙伴的详细信息
	}
	
	/***
	 * 接收到的推送信息，从网络上获取详细的信息
	 * @param msgID
	 */
	private void getMessageInfo(String msgID) {

		// 网络你的请求的处理
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		// The token identifies the logged-in user; the reply is handled under getMsgFromID, which
		// rebroadcasts the message.
		params.put("token", myglobal.user.gettoken());
		params.put("msgID", msgID);
		con.post(mContext, MyHttpConnection.getMsgFromID, params, handler);		
	}

	/**
	 * 获取新信息数量
	 */
	private void getBadgeCountList()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("token", this.myglobal.user.gettoken());

		// A null handler means the reply is not processed here.
		con.post(mContext, MyHttpConnection.getBadgeCountList, params, null);
		
	}
	
	/**
	 * 显示新消息通知
	 */
	private void insert_db_list()
	{
		set_notification();
	}


	/**
	 * 返回是否是已存在的发送者
	 * @param senderIdx
	 * @return
	 */
	private boolean isHaveSender(int senderIdx)
	{
		// Compares each comma-separated entry as text against the decimal form of senderIdx; an
		// empty or null list returns false.
		if(senders == null || senders.equals("") )
			return false;
		String[] mm = senders.split(",");
		if(mm == null)
			return false;
		int len = mm.length;
		for(int i=0;i<len ;i++)
		{
			if(mm[i].equals(senderIdx + ""))
				return true;
		}
		return false;
	}

	/**
	 * 信息通知
	 */
	private void set_notification() {
		String msgContent = "";
		// Notification text follows notiType: 1 is a favourite, 2 is a like, and anything else is
		// reported as a new message.
		if(notiType == 1) msgContent = "您被异性用户收藏了。";
		else if(notiType == 2) msgContent = "您发布的动态被异性用户点赞。";
		else msgContent = "新消息到了！";
		
		if(isAppIsInBackground(mContext))
			createNotification1("针针交友", msgContent);
		else createNotification1("针针交友", msgContent);
	}

	public void createNotification1(String title, String body) {
		Intent intent = new Intent();
		intent.setClass(mContext, notifyActionActivity1.class);
		Bundle bundle = new Bundle();
		bundle.putString("myID", myglobal.user.getuserID() + "");
		bundle.putString("coupleID", coupleID);
		bundle.putString("type", notiType + "");
		intent.putExtras(bundle);
		// The foreground slot is chosen when ManageActivity holds a "MainActivity" entry, and the
		// background slot otherwise; the opposite slot for this type is cancelled first, so only
		// one of the pair stays up.
		if(ManageActivity.getActivity("MainActivity") != null) {
			CancelNotification(mContext, BackgroundNotificationID+notiType);
			displayNotificationMessage(title, body, true, true, intent, 
					"针针交友", ForegroundNotificationID+notiType);
		} else {
			CancelNotification(mContext, ForegroundNotificationID+notiType);
			displayNotificationMessage(title, body, true, true, intent, 
					"针针交友", BackgroundNotificationID+notiType);
		}
	}

	private void displayNotificationMessage(String title, String message, boolean vibrate,
			boolean sound, Intent intent, String tag, int notifyId) {
		Notification note = new Notification(R.drawable.ic_launcher, 
				"针针交友-" + message, System.currentTimeMillis());

		// Activity-reusing flags are added for every id except the blank slot.
		if(notifyId != BlankNotificationID + notiType)
			intent.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP | 
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		note.flags |= Notification.FLAG_AUTO_CANCEL;

		PendingIntent myPendingIntent;
		// The request code is notiType, so each type owns one PendingIntent. FLAG_UPDATE_CURRENT
		// refreshes its extras with the latest coupleID. The background path adds NEW_TASK because
		// it may start an activity with no task of its own.
		if(notifyId == ForegroundNotificationID + notiType)
			myPendingIntent = PendingIntent.getActivity(mContext, notiType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		else if(notifyId == BackgroundNotificationID + notiType) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myPendingIntent = PendingIntent.getActivity(mContext, notiType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else 
			myPendingIntent = PendingIntent.getActivity(mContext, notiType, new Intent(), 0); 

		// setLatestEventInfo is gone from the SDK: set what it set
		note.contentIntent = myPendingIntent;
		note.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		note.extras.putCharSequence(Notification.EXTRA_TEXT, message);

		if (vibrate) {
			note.vibrate = new long [] {100, 100, 200, 500}; 
		}
		if(sound) 
		{
			// The notification sound points at the same raw resource the receiver plays itself.
			note.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.alrim);
		}

		if(notifyId == ForegroundNotificationID + notiType)
			notificationManager.notify(tag, ForegroundNotificationID+notiType, note);
		else if(notifyId == BackgroundNotificationID + notiType)
			notificationManager.notify(tag, BackgroundNotificationID+notiType, note);
		else
			notificationManager.notify(tag, BlankNotificationID+notiType, note);
	}

	private void CancelNotification(Context ctx, int notifyId) 
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx.getApplicationContext().getSystemService(ns);
		nMgr.cancel(notifyId); 
	}
	
	/**
	 * 是否已最小化
	 * @param context
	 * @return
	 */
	private boolean isAppIsInBackground(Context context) {
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// After KitKat the check scans running processes for one of foreground importance whose
		// package list holds this package. Older releases compare the top activity of the most
		// recent task. If nothing matches, the app counts as being in the background.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			@SuppressWarnings("deprecation")
			List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
			for (RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {
			List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}
		return isInBackground;
	}

	private void DelayPlay()
	{
		// Retries with type 1 so that PlaySound, still finding no loaded sample, will not schedule
		// another retry.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				PlaySound(1);
			}
		}, 2000);
	}
	
	private void PlaySound(int type)
	{
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int origVolume = currentVolume;
		// Raises quiet volume to (max+5)/2. With max 15 and current 4, it sets 10 and plays at
		// 10/15, about 0.67, then restores 4 after five seconds.
		if (currentVolume < (maxVolume + 5) / 2) {
			currentVolume = (maxVolume + 5) / 2;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}
		
		float fVolume = (float)currentVolume / maxVolume;	// 率
		if(loaded) {
	        sound_pool.play(sound_beep, fVolume, fVolume, 10, 0, 1.0f);
	        new Handler().postDelayed(new Runnable(){
		          public void run() {
		        	  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, origVolume, 0);
		          }
		      }, 5000);		// 5秒后恢复音量
		} else {
			// Right after load() the sample is usually not ready yet. The volume is put back at
			// once, and a first attempt (type 0) retries after two seconds.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, origVolume, 0);
			if(type == 0)
				DelayPlay();
		}
	}
	
	/**
	 * Created with the receiver, so it runs on the looper of the thread that built this object;
	 * each reply carries type, state and content in its data bundle.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			switch(type) {
			case MyHttpConnection.getCoupleIntroPage:
				if(state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
					Toast.makeText(mContext, "网络错误请检查网络设置。",Toast.LENGTH_SHORT).show();
				else if(state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					Toast.makeText(mContext, "不能收取数据。",Toast.LENGTH_SHORT).show();
				else if(state == MyHttpConnection.NET_RESULT_OK)
				{
					// Content "1" means success, and "-7" means the session was taken by a login
					// on another device.
					if(content.equals("1")) {
						Intent it = new Intent(mContext, UserDetailActivity.class);
						// NEW_TASK is needed because mContext is not an activity.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(it);
					} else if(content.equals("-7")) {
						Toast.makeText(mContext, "当前账号在其他设备登陆。请重新登陆。",Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
			case MyHttpConnection.getMsgFromID:		// 打开消息
				if(state == MyHttpConnection.NET_RESULT_OK) {
					if(content.equals("1")) {
						// json转换
						MessageItem item;
						try{
							item = new MessageItem();
							// The message body comes in the "result7" entry; a parse or field
							// error falls into the catch and shows the no-data toast.
							JSONObject jsonObject = (JSONObject) JSONObject.parse(msg.getData().getString("result7"));
							item.setPropertys(jsonObject);
							item.setmyID(myglobal.user.getuserID() + "");
							//----------------------- 增加新消息 ----------------------//
							Intent it = new Intent();
							it.setAction("com.star.lianai.chat.NewChatMessage");
							// Each value is appended to "", so a null field travels as the text
							// "null". The item is stored in ChatUtil before the local broadcast
							// goes out.
							it.putExtra("myID", item.getmyID() + "");
							it.putExtra("bigo", item.getbigo() + "");
							it.putExtra("content", item.getcontent() + "");
							it.putExtra("coupleID", item.getcoupleID() + "");
							it.putExtra("fileType", item.getfileType() + "");
							it.putExtra("msgID", item.getmsgID() + "");
							it.putExtra("msgTime", item.getmsgTime() + "");
							it.putExtra("nickName", item.getnickName() + "");
							it.putExtra("photo", item.getphoto() + "");
							ChatUtil.getInstance().addMsgItem(item);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
						}catch(Exception e){
							Toast.makeText(mContext, "不能收取数据。",Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
}
