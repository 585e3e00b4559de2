/*
 * Sends the app's requests to its server API through loopj's AsyncHttpClient and parses the JSON
 * answers with fastjson. It stores the parsed data on the application-wide MyGlobal and reports
 * each outcome to the caller's Handler as a Message bundle. post chooses the endpoint from a
 * request-type code and adds the user token; its response callback then routes by req_type to one
 * of three parsers: status only, single object into a MyGlobal model, or array into MyGlobal
 * lists. Each call stores its context, type, handler and params in fields that the later callbacks
 * read, so a second call before the answer arrives overwrites them. Static helpers build cache
 * file names and image URLs, save bitmaps and download files synchronously.
 */
package com.selrivo.controll;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selrivo.items.FavorList;
import com.selrivo.items.FriendPhone;
import com.selrivo.items.MessageItem;
import com.selrivo.items.TalkList;
import com.selrivo.items.coupleList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;

public class MyHttpConnection {

	/*服务URL*/
	/*服务器地址：系统属性 love.server，默认为正式服务器*/
	public static final String server_img 		= System.getProperty("love.server", "http://203.0.113.10/");
	/**
	 * getAbsoluteUrl appends each endpoint name to this base, so type PhoneLogin posts to
	 * server_img + "clientAPI/PhoneLogin".
	 */
	public static final String server_url 		= server_img + "clientAPI/";
	public static final String server_update 	= server_img;
	/**
	 * The couple's ID is appended directly after the trailing "=" to form a share link.
	 */
	public static final String server_share 	= server_img + "clientAPI/shareCouple?coupleID=";
	public static final String server_sharelogo= server_img + "resources/images/logo.png";
	public static final String server_sharepay = server_img + "clientAPI/shareGeneral";

	
	public static final String charge_weixin 	= server_img + "weixinPayNotice";
	public static final String charge_zhifubao 	= server_img + "payNotice";
	
	public static final String version = "1.0.0";
	public static final String checkCode = "abc";
	public static final String geocoder_url ="http://api.map.baidu.com/geocoder?output=json&key=YOUR_BAIDU_MAP_KEY&location=";
	
	public static final int LOGIN_TYPE_NONE 					= 0;
	public static final int LOGIN_TYPE_NORMAL 					= 1; 
	public static final int LOGIN_TYPE_COMBINE 					= 2;
	
	/**
	 * Request-type codes: the caller passes one as type, it is kept in req_type, and every switch
	 * and if-chain below dispatches on it, so the values must stay distinct; the code also comes
	 * back to the caller in the bundle key "type".
	 */
	public static final int PhoneLogin								= 1;  //手机登录
	public static final int getTalkList							= 2;  //获取Talk列表
	public static final int zanTalk								= 3;  //点赞
	public static final int getCommonFriendList					= 4;  //获取共同好友
	public static final int userLogout								= 5;  //用户退出登录
	public static final int setSex								= 6;  //设置性别
	public static final int insertTalk							= 7;  //发布Talk
	public static final int getRandomCoupleList					= 8;  //随机获取情侣列表
	public static final int getPreciseCoupleList					= 9;  //精确条件筛选用户
	public static final int favoriteCouple							= 10;
	public static final int getCoupleIntroPage					= 11;
	public static final int updateUserInfo						= 12;
	public static final int getLastMessageList 					= 13;
	public static final int getNoReceivedMsgList 					= 14;
	public static final int getTalkListWithUserID					= 15;
	public static final int delTalk								= 16;
	public static final int getFavorList 							= 17; 
	public static final int getFriendByFriend 					= 18; 
	public final static int verifyIDCard	= 19;
	public final static int sendFeedback    = 20;
	public final static int getCoupleInfo 						= 21;
	public final static int GetConfirmCode						= 22;
	public final static int registerPhone                           = 24;//注册
	public final static int verifySerial                     = 25;//验证验证码
	public final static int setNewPwd                        = 26;//设置新密码
	public final static int getNewVersion                 = 27;//获取新版本
	public final static int jubaoCouple                   = 28;//举报
	public final static int deleteChattingHistory                       = 29;

	public final static int getMsgFromID                        = 1000;//消息
	public final static int getBadgeCountList                   = 1001;//消息
	public final static int PasteRefresh                        = 502;
	
	/**
	 * Static, so it is shared by every instance and holds the context of whichever post or get ran
	 * last; the static getFilePath overload without a context reads it.
	 */
	static Context mContext = null;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Set from the application context on every request; the parsers write their results into it.
	 */
	static MyGlobal myglobal = null;
	/* loopj 1.4.4 keeps only a weak reference to a response handler: hold each one until its answer is handed on */
	static final java.util.Set<AsyncHttpResponseHandler> pending = new java.util.HashSet<AsyncHttpResponseHandler>();
	/**
	 * Receives the single result Message built by gotoHandler; when it is null, results are
	 * dropped.
	 */
	Handler mHandler = null;
	int req_type = 0;
	/**
	 * Counts retries made by get and getWithHeader. Nothing here resets it, so one instance
	 * retries at most once over its whole life.
	 */
	int retryCount = 0;
	public boolean bRefresh = false;
	
	public String param1 = "";
	public String param2 = "";
	public String param3 = "";
	public int param4 = 0;
	/**
	 * Kept, together with headers and mCon, so a retry from inside a callback can resend the same
	 * request.
	 */
	RequestParams mParams = null; 
	Header[] headers = null;
	MyHttpConnection mCon = null;

	/**
	 * Values of the bundle key "state": OK when a parser did not return "-1", ERROR_SERVER on
	 * transport failure or an empty body after the retry, and ERROR_CONTENT when a parser returned
	 * "-1".
	 */
	public static final int NET_RESULT_OK = 0;
	public static final int NET_RESULT_ERROR_SERVER = 1;
	public static final int NET_RESULT_ERROR_CONTENT = 2;
	/**
	 * Image kinds that getFilePath and getURLPath use to choose a file-name or URL pattern.
	 */
	public static final int IMAGE_TYPE_ACTIVITY = 1; 
	public static final int IMAGE_TYPE_ADVERT = 2;
	public static final int IMAGE_TYPE_BANNER = 3;
	public static final int IMAGE_TYPE_PORTRAIT = 4;
	public static final int IMAGE_TYPE_PRODUCT = 5;
	
	//广播Action
	public static final String talkVoiceEnd = "com.star.love.action.talkVoiceEnd";
	public static final String GetPhoneInformation = "com.star.love.action.GetPhoneInformation";
	public static final String talkListRefrish = "com.star.love.action.talkListRefrish";
	public static final String VoiceInfo = "com.star.love.action.VoiceInfo";
	public static final String SetGallery = "com.star.love.action.SetGallery";
	public static final String USERInfo = "com.star.love.action.USERInfo";
	public static final String SET_CLOSE = "com.star.love.action.SET_CLOSE";
	public static final String SetSuo = "com.star.love.action.SetSuo";
	public static final String SetSuoAll = "com.star.love.action.SetSuoAll";
	public static final String Talogin = "com.star.love.action.Talogin";
	public static final String FinishActivity = "com.star.love.action.FinishActivity";
	public static final String GOTO_WODE = "com.star.love.action.GOTO_WODE";
	public static final String ShareInfo = "com.star.love.action.ShareInfo";

	/**
	 * Posts one API request and reports the parsed result to handler; params may be null. The
	 * answer arrives on loopj's callback thread and is passed on through gotoHandler.
	 */
	public void post(Context c, int type, RequestParams params, Handler handler) {
		mContext = c;
		req_type = type;
		mHandler = handler;
		mParams = params;
		// Replaced with an empty set so that the token, and the device ID for PhoneLogin, can
		// still be added.
		if( mParams == null ) mParams = new RequestParams();
		mCon = this;
		// The application object must be a MyGlobal, otherwise this cast throws
		// ClassCastException.
		myglobal = (MyGlobal) mContext.getApplicationContext();
		String full_url = "";
		// The device ID is read for every request but only sent with PhoneLogin; reading it needs
		// the phone-state permission.
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	String deviceId = tm.getDeviceId();
    	
    	// Every post carries the current user's token, so myglobal.user must already exist.
    	mParams.put("token", myglobal.user.gettoken());
    	// Each case maps a type to the endpoint of the same name. A type with no case, such as
    	// PasteRefresh, leaves full_url as the empty string.
    	switch (type) {
    		case GetConfirmCode:
    			full_url = getAbsoluteUrl(0, "GetConfirmCode");
    			break;
			case getCoupleIntroPage: //取得CoupleIntro
				full_url = getAbsoluteUrl(0, "getCoupleIntroPage");
				break;
			case PhoneLogin:
				full_url = getAbsoluteUrl(0, "PhoneLogin");
				mParams.put("deviceID", deviceId);
				break;
			case getTalkList: 
				full_url = getAbsoluteUrl(0, "getTalkList");
				break;
			case getBadgeCountList: 
				full_url = getAbsoluteUrl(0, "getBadgeCountList");
				break;
			case zanTalk: 
				full_url = getAbsoluteUrl(0, "zanTalk");
				break;
			case getCommonFriendList:
				full_url = getAbsoluteUrl(0, "getCommonFriendList");
				break;
			case getPreciseCoupleList:
				full_url = getAbsoluteUrl(0, "getPreciseCoupleList");
				break;
			case insertTalk:
				full_url = getAbsoluteUrl(0, "insertTalk");
				break;
			case userLogout:
				full_url = getAbsoluteUrl(0, "userLogout");
				break;
			case setSex:
				full_url = getAbsoluteUrl(0, "setSex");
				break;
			case getRandomCoupleList:
				full_url = getAbsoluteUrl(0, "getRandomCoupleList");
				break;
			case favoriteCouple:
				full_url = getAbsoluteUrl(0, "favoriteCouple");
				break;
			case updateUserInfo:
				full_url = getAbsoluteUrl(0, "updateUserInfo");
				break;
			case getLastMessageList:
				full_url = getAbsoluteUrl(0, "getLastMessageList");
				break;
			case getNoReceivedMsgList:
				full_url = getAbsoluteUrl(0, "getNoReceivedMsgList");
				break;
			case getTalkListWithUserID:
				full_url = getAbsoluteUrl(0, "getTalkListWithUserID");
				break;
			case delTalk:
				full_url = getAbsoluteUrl(0, "delTalk");
				break;
			case getFavorList:
				full_url = getAbsoluteUrl(0, "getFavorList");
				break;
			case getFriendByFriend:
				full_url = getAbsoluteUrl(0, "getFriendByFriend");
				break;
			case verifyIDCard:
				full_url = getAbsoluteUrl(0, "verifyIDCard");
				break;
			case sendFeedback:
				full_url = getAbsoluteUrl(0, "sendFeedback");
				break;
			case getCoupleInfo:
				full_url = getAbsoluteUrl(0, "getCoupleInfo");
				break;
			case registerPhone:
				full_url = getAbsoluteUrl(0, "registerPhone");
				break;
			case verifySerial:
				full_url = getAbsoluteUrl(0, "verifySerial");
				break;
			case setNewPwd:
				full_url = getAbsoluteUrl(0, "setNewPwd");
				break;
			case getNewVersion:
				full_url = getAbsoluteUrl(0, "getNewVersion");
				break;
			case jubaoCouple:
				full_url = getAbsoluteUrl(0, "jubaoCouple");
				break;
			case deleteChattingHistory:
				full_url = getAbsoluteUrl(0, "deleteChattingHistory");
				break;

			case getMsgFromID:
				full_url = getAbsoluteUrl(0, "getMsgFromID");
				break;
		}

		// The 25-second timeout is applied to this instance's client before every post.
		client.setTimeout(25000);
		client.post(full_url, mParams, new AsyncHttpResponseHandler() {
			{
				// Instance initializer of the anonymous handler: it registers the handler as soon
				// as it is created, before the request starts.
				pending.add(this);
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the handler is released either
				// way.
				pending.remove(this);
			}

			@Override
			public void onSuccess(String string) {
				// Picks the parser from the type group: object answers go to
				// getStructItemFromResult, list answers to getArrayItemFromResult, and status-only
				// answers to getOneItemFromResult. A type in no group sends no message on success.
				switch (req_type) 
				{
					case getCoupleInfo:
					case getCoupleIntroPage:
					case PhoneLogin:
					case registerPhone:
					case getNewVersion:
					case getMsgFromID:
					case getBadgeCountList:
					{
						// "-1" means the body did not parse, or the status was not "1". Any other
						// non-"1" status comes back as the string itself, so the caller then gets
						// NET_RESULT_OK with, for example, content "0".
						String oneRet = getStructItemFromResult(string);
						if (oneRet.equals("-1") ) 
							gotoHandler(NET_RESULT_ERROR_CONTENT, "");
						else
							gotoHandler(NET_RESULT_OK, oneRet);
						break;
					}
					case getTalkList:
					case getCommonFriendList:
					case getRandomCoupleList:
					case getPreciseCoupleList:
					case getLastMessageList:
					case getNoReceivedMsgList:
					case getTalkListWithUserID:
					case getFavorList:
					case getFriendByFriend:
					{
						String arrayRet = getArrayItemFromResult(string);
						if (arrayRet.equals("-1") ) 
							gotoHandler(NET_RESULT_ERROR_CONTENT, "");
						else
							gotoHandler(NET_RESULT_OK, arrayRet);
						break;
					}
					case insertTalk:
					case zanTalk:
					case userLogout:   //登出
					case setSex:
					case favoriteCouple:
					case updateUserInfo:
					case delTalk:
					case verifyIDCard:
					case deleteChattingHistory:
					case sendFeedback:
					case jubaoCouple:
					case GetConfirmCode:
					case verifySerial:
					case setNewPwd:
						// Declared without braces, so this oneRet lives in the switch's scope; the
						// braced cases above keep their own oneRet from clashing with it.
						String oneRet = getOneItemFromResult(string);
						if (oneRet.equals("-1") )
							gotoHandler(NET_RESULT_ERROR_CONTENT, "");
						else
							gotoHandler(NET_RESULT_OK, oneRet);
						break;
				}
				super.onSuccess(string);
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// post has no retry: any transport failure goes straight to the handler as
				// ERROR_SERVER with empty content.
				gotoHandler(NET_RESULT_ERROR_SERVER, "");
			}

		});		
	}

	/**
	 * Returns "1" when status is "1", the status string for any other status, and "-1" when the
	 * body does not parse. All spaces are stripped before parsing, including any spaces inside
	 * JSON string values.
	 */
	private String getOneItemFromResult(String str)
	{
		String ret = "-1";
		JSONObject jsContentObj = null;
		
		try
		{
			jsContentObj = JSON.parseObject(str.replaceAll(" ", ""));
			if (jsContentObj == null)
				return "-1";
		}
		catch(Exception e)
		{
			return ret;
		}

		// This lies outside the try, so a body without a status field throws NullPointerException
		// out of onSuccess.
		ret = jsContentObj.get("status").toString();
		if ( ret == null || ret.equals("1") )
		{
			// Every branch of this chain makes the same assignment that follows it
			// unconditionally, so myglobal.status ends up the same for every type. The (String)
			// cast needs status to be a JSON string: toString would accept a number, but the cast
			// would throw ClassCastException.
			if ( req_type == insertTalk || req_type == zanTalk || req_type == favoriteCouple || req_type == updateUserInfo || req_type == delTalk || req_type == userLogout || req_type == setSex  || req_type == setNewPwd
					|| req_type == verifyIDCard || req_type == sendFeedback || req_type ==  GetConfirmCode|| req_type == verifySerial || req_type == deleteChattingHistory|| req_type == jubaoCouple )
			{
				
				myglobal.status = (String)jsContentObj.get("status");
			}else if(req_type == setNewPwd ||req_type ==  GetConfirmCode||req_type ==  userLogout || req_type == setSex|| req_type == favoriteCouple || req_type == verifyIDCard || req_type == sendFeedback)
			{
				myglobal.status = (String)jsContentObj.get("status");
			}else if( req_type == deleteChattingHistory){
				
				myglobal.status = (String)jsContentObj.get("status");
			}
			else if ( req_type == updateUserInfo|| req_type == verifyIDCard || req_type == sendFeedback)
			{
				myglobal.status = (String)jsContentObj.get("status");
			}
				
			myglobal.status = (String)jsContentObj.get("status");
			ret = "1";
		}
		else
		{
			myglobal.status = (String)jsContentObj.get("status");
		}
		return ret;
	}
	
	/**
	 * Parses a single-object answer into the MyGlobal model that matches req_type. It returns "1",
	 * the status string on a non-"1" status, or "-1" on a parse failure.
	 */
	private String getStructItemFromResult(String str)
	{
		// Recycles the target model before parsing, so after a failed or rejected call it no
		// longer holds the previous result.
		clearStruct();
		
		String ret = "-1";
		JSONObject jsContentObj = null;
		
		try
		{
			// Unlike getOneItemFromResult, spaces are kept here, so string values reach
			// setPropertys unchanged.
			jsContentObj = JSON.parseObject(str);
			if (jsContentObj == null)
				return "-1";
		}
		catch(Exception e)
		{
			return ret;
		}
			
		ret = jsContentObj.get("status").toString();
		
		if ( ret == null || ret.equals("1") )
		{
			if( req_type == PhoneLogin || req_type == registerPhone )
			{
				myglobal.user.setPropertys(jsContentObj);
			}
			else if ( req_type == getCoupleIntroPage)
			{
				myglobal.m_CoupleIntro.setPropertys(jsContentObj);
			}
			else if ( req_type == getCoupleInfo )
			{
				myglobal.otherUser.setPropertys(jsContentObj);
			}else 	if ( req_type == getNewVersion )
			{
				myglobal.NewVersion.setPropertys(jsContentObj);
			}
			else if(req_type == getMsgFromID)
			{
				// The raw body is kept whole; gotoHandler adds it to the bundle as "result7" for
				// this type.
				myglobal.result7 = str;
			}else if(req_type == getBadgeCountList)
			{
				try{
					// The body is parsed a second time, and the three counts are saved as string
					// preferences under their JSON key names. A local RedrawBadge broadcast then
					// asks listeners to redraw their badges.
					JSONObject recvdata = (JSONObject)JSONObject.parse(str);
					String favorCount = MyUtil.getStrFromObj( recvdata.get("favorCount"));
					String msgCount = MyUtil.getStrFromObj( recvdata.get("msgCount"));
					String zanCount = MyUtil.getStrFromObj( recvdata.get("zanCount"));
					MyUtil.putStringPreferences(mContext, "favorCount", favorCount);
					MyUtil.putStringPreferences(mContext, "msgCount", msgCount);
					MyUtil.putStringPreferences(mContext, "zanCount", zanCount);
					Intent badgeIntent = new Intent();
					badgeIntent.setAction("com.star.lianai.chat.RedrawBadge");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(badgeIntent);
				}catch(Exception e)
				{
					
				}
			}
			
			myglobal.status = (String)jsContentObj.get("status");
			ret = "1";
		}
		else
		{
			myglobal.status = (String)jsContentObj.get("status");
		}
		return ret;
	}
	
	
	/**
	 * Recycles only the model filled by the current req_type; for every other type it does
	 * nothing.
	 */
	public void clearStruct()
	{
		if( req_type == PhoneLogin || req_type == registerPhone)
			myglobal.user.recycle();
		else if ( req_type == getCoupleIntroPage)
			myglobal.m_CoupleIntro.recycle();
		else if ( req_type == getCoupleInfo )
			myglobal.otherUser.recycle();
		else if ( req_type == getNewVersion )
			myglobal.NewVersion.recycle();
	}
	
	/**
	 * Parses a list answer into the MyGlobal list for req_type and updates the isMore flags. It
	 * returns "1" on success. A non-"1" status that is read in the main path returns "-1"; one
	 * that is only reached through the catch block returns the status itself.
	 */
	public String getArrayItemFromResult(String str)//接受列表
	{
		JSONObject jsContentObj = null;
		try
		{
			jsContentObj = JSON.parseObject(str);
			if (jsContentObj == null)
			{
				myglobal.status = (String)jsContentObj.get("status");
				return "-1";
			}
			// The list is emptied before the status check, so a rejected call also leaves the list
			// empty.
			clearAry();

			JSONArray jsMyItemArray = null;
			// PhoneLogin reads its array from "pushLog" and skips the status check that the other
			// types go through.
			if( req_type == PhoneLogin )
			{
				jsMyItemArray = (JSONArray)jsContentObj.get("pushLog"); 
			}
			else
			{
				String ret_data = jsContentObj.get("status").toString();
				if ( ret_data != null && !ret_data.equals("1") )
				{
					myglobal.status = (String)jsContentObj.get("status");
					return "-1";
				}
				// Each type reads its array from its own key; a type not listed here leaves
				// jsMyItemArray null, which leads to "-1" below.
				if(req_type==  getTalkList || req_type == getTalkListWithUserID )
				{
					jsMyItemArray = (JSONArray)jsContentObj.get("talkList");
				}
				else if( req_type ==  getCommonFriendList ||req_type ==  getFriendByFriend)
				{
					jsMyItemArray = (JSONArray)jsContentObj.get("friendList");
				}
				else if( req_type ==  getRandomCoupleList ||req_type ==  getPreciseCoupleList)
				{
					jsMyItemArray = (JSONArray)jsContentObj.get("coupleList");
				}
				else if( req_type ==  getLastMessageList || req_type == getNoReceivedMsgList)
				{
					jsMyItemArray = (JSONArray)jsContentObj.get("msgList");
				}
				else if( req_type ==  getFavorList )
				{
					jsMyItemArray = (JSONArray)jsContentObj.get("favorList");
				}
				
			}
			
			//对Item数组的处理
			if(jsMyItemArray==null)
			{
				myglobal.status = (String)jsContentObj.get("status");
				return "-1";
			}
			
			JSONObject jsMyItemObj = null;
			// Every element must be a JSON object. Any other element makes the cast throw, and the
			// catch block then returns "-1" when the status is "1".
			for(int m=0;m< jsMyItemArray.size();m++)
			{
				jsMyItemObj = (JSONObject)jsMyItemArray.get(m);
				// Items are appended to a list that was emptied above, so the list holds only this
				// answer's page.
				if ( req_type == getTalkList ) 
				{
					TalkList item = new TalkList();
					item.setPropertys(jsMyItemObj);
					myglobal.arrayTalkList.add(item);
				}else if( req_type ==  getCommonFriendList )
				{
					FriendPhone item = new FriendPhone();
					item.setPropertys(jsMyItemObj);
					myglobal.arrayFriendPhone.add(item);
				}
				else if( req_type ==  getRandomCoupleList ||req_type == getPreciseCoupleList)
				{
					coupleList item = new coupleList();
					item.setPropertys(jsMyItemObj);
					myglobal.arraycoupleList.add(item);
				}
				
				else if( req_type ==  getLastMessageList )
				{
					MessageItem item = new MessageItem();
					item.setPropertys(jsMyItemObj);
					myglobal.arrayMessage1.add(item);
				}
				else if( req_type ==  getNoReceivedMsgList )
				{
					MessageItem item = new MessageItem();
					item.setPropertys(jsMyItemObj);
					myglobal.arrayMessage2.add(item);
				}
				else if( req_type ==  getTalkListWithUserID )
				{
					TalkList	item = new TalkList();
					item.setPropertys(jsMyItemObj);
					myglobal.arrayTalkList1.add(item);
				}
				else if( req_type ==  getFavorList )
				{
					FavorList item = new FavorList();
					item.setPropertys(jsMyItemObj);
					myglobal.arrayFavorList.add(item);
				}
				else if( req_type ==  getFriendByFriend )
				{
					coupleList  item = new coupleList ();
					item.setPropertys(jsMyItemObj);
					myglobal.arrayFriendList.add(item);
				}
			}
			// The size is at least 0, so this branch means an empty page. It clears the 'more'
			// flag of the type's group: isMore for talk lists, isMore1 for common friends,
			// unreceived messages and friend-by-friend, isMore2 for couple lists and favors, and
			// isMore3 for last messages and a user's talk list.
			if(jsMyItemArray.size()<1)
			{
				if( req_type ==  getTalkList )
				{
					if(jsMyItemArray.size()==0)
						myglobal.isMore = false;
					else
						myglobal.isMore = true;
				}

				if(req_type!=  getTalkList )
				{
					boolean bMore = false;
					if(jsMyItemArray.size()==0)
						bMore = false;
					else
						bMore = true;
					
					if(req_type== getCommonFriendList	|| req_type== getNoReceivedMsgList|| req_type== getFriendByFriend)
						myglobal.isMore1= bMore;
					else if(req_type== getRandomCoupleList|| req_type== getPreciseCoupleList||req_type== getFavorList)
						myglobal.isMore2= bMore;
					else if(req_type== getLastMessageList|| req_type== getTalkListWithUserID)
						myglobal.isMore3= bMore;
				}
			}
			else
			{
				// Any non-empty page sets all four flags, so a 10-item getFavorList answer also
				// sets isMore1 and isMore3 to true.
				myglobal.isMore = true;
				myglobal.isMore1 = true;
				myglobal.isMore2 = true;
				myglobal.isMore3 = true;

			}
			
			myglobal.status = (String)jsContentObj.get("status");
			return "1";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// When parsing succeeded and the status is not "1", that status is returned in place
			// of "-1", so the caller gets NET_RESULT_OK with the status as content.
			if(jsContentObj != null)
			{
			    String ret = jsContentObj.get("status").toString();
			    if ( ret != null && !ret.equals("1") )
			    {
		    		myglobal.status = (String)jsContentObj.get("status");
			    	return ret;
			    }
			}
		}	
		
		return "-1";
	}
	
	/**
	 * Empties only the MyGlobal list that the current req_type fills; PhoneLogin and every other
	 * type clear nothing.
	 */
	public void clearAry()
	{
		if( req_type ==  getTalkList )
			myglobal.arrayTalkList.clear();
		else if( req_type ==  getCommonFriendList )
			myglobal.arrayFriendPhone.clear();
		else if( req_type ==  getRandomCoupleList ||req_type == getPreciseCoupleList)
			myglobal.arraycoupleList.clear();		
		else if( req_type ==  getLastMessageList )
			myglobal.arrayMessage1.clear();		
		else if( req_type ==  getNoReceivedMsgList )
			myglobal.arrayMessage2.clear();
		else if( req_type ==  getTalkListWithUserID )
			myglobal.arrayTalkList1.clear();
		else if( req_type ==  getFavorList )
			myglobal.arrayFavorList.clear();
		else if( req_type ==  getFriendByFriend )
			myglobal.arrayFriendList.clear();
	}
	

	/**
	 * Sends a GET with the given headers. No endpoint is chosen and no token is added, so the
	 * request goes to full_url exactly as set here. A non-empty body is passed to the base class
	 * without parsing, and the handler gets no message.
	 */
	public void getWithHeader(Context c, int type, RequestParams params, Handler handler, Header[] header) {
		mContext = c;
		req_type = type;
		mHandler = handler;
		mParams = params;
		mCon = this;
		headers = header;
		myglobal = (MyGlobal) mContext.getApplicationContext();
		String full_url = "";
		
		client.get(mContext, full_url, headers, params, new AsyncHttpResponseHandler() {
			{
				pending.add(this);
			}

			@Override
			public void onFinish() {
				pending.remove(this);
			}

			@Override
			public void onSuccess(String string) {
				// An empty body counts as a failure: the client is replaced and the same request
				// is sent once more, and after that ERROR_SERVER is reported.
				if (string == null || string.length() < 1) {
					client = new AsyncHttpClient();
					if(retryCount<1) 
				    {
					   retryCount++;
					   // The retry runs on this same instance with the stored arguments and
					   // registers a new response handler in pending.
					   mCon.getWithHeader(mContext, req_type, mParams, mHandler, headers);
					   return;
				    }
					gotoHandler(NET_RESULT_ERROR_SERVER, "");
					return;
				}
				super.onSuccess(string);
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);

			    client = new AsyncHttpClient();
			    if(retryCount<1) 
			    {
				   retryCount++;
				   mCon.getWithHeader(mContext, req_type, mParams, mHandler, headers);
				   return;
			    }

				gotoHandler(NET_RESULT_ERROR_SERVER, "");
			}

		});		
	}
	
	/**
	 * Same flow as getWithHeader but without headers; it also prints each body to standard output.
	 */
	public void get(Context c, int type, RequestParams params, Handler handler) {
		
		mContext = c;
		req_type = type;
		mHandler = handler;
		mParams = params;
		mCon = this;
		myglobal = (MyGlobal) mContext.getApplicationContext();
		String full_url = "";
		
		client.get(full_url, params, new AsyncHttpResponseHandler() {
			{
				pending.add(this);
			}

			@Override
			public void onFinish() {
				pending.remove(this);
			}

			@Override
			public void onSuccess(String string) {
				System.out.println(string);
				if (string == null || string.length() < 1) {
					client = new AsyncHttpClient();
					if(retryCount<1) 
				    {
					   retryCount++;
					   mCon.get(mContext, req_type, mParams, mHandler);
					   return;
				    }
					gotoHandler(NET_RESULT_ERROR_SERVER, "");
					return;
				}
				super.onSuccess(string);
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);

			    client = new AsyncHttpClient();
			    if(retryCount<1) 
			    {
				   retryCount++;
				   mCon.get(mContext, req_type, mParams, mHandler);
				   return;
			    }

				gotoHandler(NET_RESULT_ERROR_SERVER, "");
			}

		});		
	}


		/**
		 * Deletes any existing file and writes the bitmap as a JPEG at quality 70, whatever the
		 * file name's extension. It returns false when the file cannot be opened or written.
		 */
		public static boolean saveBitmapToFile(Bitmap bitmap, String _file) {
			File outFile = new File(_file);
			if(outFile.exists()) outFile.delete();
			
			try {
				OutputStream os = new FileOutputStream(_file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
				os.flush();
				os.close();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
			return false;
		}

	 	/**
	 	 * Prefix for every cached file name. Names are concatenated onto it directly, so it must
	 	 * end with a path separator.
	 	 */
	 	public static String file_cache_path = "";
		/**
		 * Uses the static mContext when the cache directory check fails, so a post or get must
		 * already have run. Examples with imgID "12": portrait 100×100 gives
		 * "img_member_12_100_100.png", activity at size 0×0 gives "img_activity_12.png", and
		 * banner ignores imgID and uses only isDefault.
		 */
		public static String getFilePath(int image_type, String imgID, int img_w, int img_h, int isDefault) {
			if(MyUtil.checkDirExist(file_cache_path) == false){//保证沙盒文件夹已经创建
				MyUtil.setCachePath(mContext);
			}
			
			String filename = "";
			if ( img_w == 0 && img_h == 0 ) {
				if ( image_type == IMAGE_TYPE_ACTIVITY )
					filename = "img_activity_" + imgID + ".png";
				else
					filename = "img" + imgID + "_" + Integer.toString(isDefault) + ".png";
				
			} else {
				if ( image_type == IMAGE_TYPE_PORTRAIT )
					filename = "img_member_" + imgID + "_" + Integer.toString(img_w) + "_" + Integer.toString(img_h) + ".png";
				else if ( image_type == IMAGE_TYPE_BANNER ) 
					filename = "img_banner_" + Integer.toString(isDefault) + ".png";
				else 
					filename = "img_"+Integer.toString(image_type)+"_" + imgID + "_" + Integer.toString(img_w) + "_" + Integer.toString(img_h) + ".png";
			}
			
			return file_cache_path+ filename;
		}
		/**
		 * Same as the overload above, but with the caller's context and two extra kinds: advert at
		 * size 0×0 gives "img_video_" + imgID with no extension, and product gives "img_product_"
		 * + imgID + ".png" whatever the size.
		 */
		public static String getFilePath(Context c, int image_type, String imgID, int img_w, int img_h, int isDefault) {
			if(MyUtil.checkDirExist(file_cache_path) == false){//保证沙盒文件夹已经创建
				MyUtil.setCachePath(c);
			}
			
			String filename = "";
			if ( img_w == 0 && img_h == 0 ) {
				if ( image_type == IMAGE_TYPE_ACTIVITY )
					filename = "img_activity_" + imgID + ".png";
				else if(image_type == IMAGE_TYPE_ADVERT)
					filename = "img_video_" + imgID;
				else
					filename = "img" + imgID + "_" + Integer.toString(isDefault) + ".png";
			} else {
				if ( image_type == IMAGE_TYPE_PORTRAIT )
					filename = "img_member_" + imgID + "_" + Integer.toString(img_w) + "_" + Integer.toString(img_h) + ".png";
				else if ( image_type == IMAGE_TYPE_BANNER ) 
					filename = "img_banner_" + Integer.toString(isDefault) + ".png";
				else if ( image_type == IMAGE_TYPE_PRODUCT) 
					filename = "img_product_" + imgID + ".png";
				else 
					filename = "img_"+Integer.toString(image_type)+"_" + imgID + "_" + Integer.toString(img_w) + "_" + Integer.toString(img_h) + ".png";
			}
			
			return file_cache_path+ filename;
		}


		/**
		 * Only a 0×0 advert or activity image gets a URL, for example server_url + "love/7.jpg"
		 * for ID "7"; every other combination returns the empty string.
		 */
		public static String getURLPath(int image_type, String imgID, int img_w, int img_h, int isDefault) {
			String s = "";
			
			if ( img_w == 0 && img_h == 0 ) {
				if ( image_type == IMAGE_TYPE_ADVERT )
					s = server_url + "love/" + imgID +".jpg";
				else if(image_type == IMAGE_TYPE_ACTIVITY)
					s = server_url + "love/" + imgID +".jpg";
			}

			return s;
		}

		/**
		 * Blocking download through URLConnection, so it cannot run on Android's main thread. It
		 * copies in 5 KB chunks until read returns -1, overwrites down_path_file, and returns true
		 * only after the copy completes.
		 */
		public static boolean downloadFile(String sUrl, String down_path_file) {
			int downloadSizeBuffer = 5120;//1024*5
			byte[] buffer = new byte[downloadSizeBuffer];
			File file = new File(down_path_file);
			try {
				URL url = new URL(sUrl);
				URLConnection conn = url.openConnection();
				conn.connect();
				conn.getContentLength();
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), downloadSizeBuffer);		
				FileOutputStream fileOutput = new FileOutputStream(file);
				int current_download_size = 0;
				try {
					while ((current_download_size = bis.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, current_download_size);
					}
					fileOutput.flush();
					fileOutput.close();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}
		
		
		/**
		 * Every branch gives the same result: server_url followed by the relative path. post
		 * always passes 0 for type.
		 */
		private String getAbsoluteUrl(int type, String relativeUrl) {
			String full_url = "";
			if ( type == 0 )
				full_url = server_url + relativeUrl;
			else if ( type == 1 )
				full_url = server_url + relativeUrl;
			else if ( type == 2 )
				full_url = server_url + relativeUrl;
			else if ( type == 3 )
				full_url = server_url + relativeUrl;
			else if ( type == 4 )
				full_url = server_url + relativeUrl;
			else if ( type == 5 )
				full_url = server_url + relativeUrl;
			else
				full_url = server_url + relativeUrl;
			
			return full_url;
		}

	/**
	 * Packs the request type, the result state and the content into a bundle. The content is the
	 * parser's result on OK and the empty string on error. Delivery goes through the handler's
	 * looper, so the receiver runs on that handler's thread.
	 */
	private void gotoHandler(int state, String retJsonStr){
		if(mHandler != null){
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", req_type);
			b.putInt("state", state);
			b.putString("content", retJsonStr);
			if (req_type == getMsgFromID)
				b.putString("result7", myglobal.result7);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
