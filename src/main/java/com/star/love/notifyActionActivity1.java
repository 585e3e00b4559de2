/*
 * Handles a tap on a notification by checking the launch intent, confirming the notification
 * belongs to the logged-in user, and then asking whether to view the other user, sending a chat
 * broadcast, or closing. Confirming calls gotoTadeIntro, which posts a request with coupleID and
 * shows a progress dialog. The reply arrives in handler, which dismisses the dialog, clears the
 * thread flag, opens UserDetailActivity on success, and finishes. The thread flag from the base
 * class stops a second request from starting while one is pending.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

public class notifyActionActivity1 extends MyBaseActivity  {
	
	String coupleID;
	String myID;
	String type;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			Intent intent = getIntent();
			Uri data = intent.getData();
			if (data!=null){
				String host = data.getHost();
				// A data URI with host goto_love closes the activity before extras are read;
				// exceptions while reading the URI are swallowed so the extras path still runs.
				if (host!=null && host.equals("goto_love")){
					finish();
					return ;
				}
			}	
		} catch (Exception e) {
			
		}
		Bundle bundle=new Bundle();
		bundle = this.getIntent().getExtras();
		// With no extras there is nothing to act on, so the activity closes.
		if (bundle==null){
			finish();
			return;
		}
		myID = bundle.getString("myID");
		coupleID = bundle.getString("coupleID");
		type = bundle.getString("type"); //1收藏 2点赞 3私信
		
		// Notifications for an account other than the current user are dropped; myID is converted
		// to an int before the comparison.
		if (MyUtil.getIntFromObj(myID)!=myglobal.user.getuserID()){
			finish();
			return;
		}
		
		// The dialogs appear only when the matching saved setting equals "1"; with its setting
		// off, a like or favorite falls to the final branch and just closes.
		boolean isLike = myglobal.readHistory("msgZan").equals("1");
		boolean isShoucang = myglobal.readHistory("msgSuo").equals("1");
		
		if ("1".equals(type) && isShoucang){
			MyUtil.showQuestionView(mContext, "提示", "您被异性用户收藏了。您确定要查看Ta吗？", "确认", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoTadeIntro();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}else if ("2".equals(type) && isLike){
			MyUtil.showQuestionView(mContext, "提示", "您发布的动态被异性用户点赞。您确定要查看Ta吗？", "确认", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoTadeIntro();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}else if ("3".equals(type)){
			//发一个本地广播
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.star.lianai.chat.ClickedMsgNoti"));
			// The activity closes without showing anything; listeners of the local broadcast
			// handle the rest.
			finish();


		}else{
			finish();
		}
		
	}
	
	@Override
	public void onClick(View v) {
	
	}

	public Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			// 0结束 1异常 2连接超时
			String content = msg.getData().getString("content");
			// The progress dialog from gotoTadeIntro is dismissed before any result is handled.
			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			switch (type) {
			case MyHttpConnection.getCoupleIntroPage:
				// Clearing the flag lets a later gotoTadeIntro call send a new request.
				setThread_flag(false);
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_OK) {
					// UserDetailActivity gets no extras here; the target id was stored in
					// myglobal.tempId before the request.
					if (content.equals("1")) {
						Intent it = new Intent(mContext,UserDetailActivity.class);
						startActivity(it);
					}else if (content.equals("-7")) {
						Toast.makeText(mContext, "当前账号在其他设备登陆。请重新登陆。", Toast.LENGTH_SHORT).show();
					}
				}
				// Every result for this request, success or error, ends the activity.
				finish();
				break;
			}
		}
	};

	private void gotoTadeIntro(){
		// A confirm while a request is pending just closes; otherwise the flag is set before
		// posting so a repeat tap cannot post twice.
		if (getThread_flag()) {
			finish();
		} else {
			setThread_flag(true);
			myglobal.tempId = coupleID;
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("coupleID", coupleID);
			// 11: 用户详情请求，结果由 handler 处理
			con.post(mContext, MyHttpConnection.getCoupleIntroPage, params, handler);
			prog = ProgressDialog.show(mContext, "", "请稍等!", true);
			// Cancelling the dialog only hides it; the request still completes and the handler
			// still finishes the activity.
			prog.setCancelable(true);
		}
	}
}
