/*
 * Shows one conversation with a single member and sends text, photo, voice and location messages
 * to that member. Messages are read from a local store through ChatUtil into arrayMessage, which
 * the ChatAdapter draws, and incoming ones arrive as local broadcasts. Every send goes through
 * sendChatMessage: it stores a local item marked as uploading, then runs HttpMultiPartPost in the
 * background. chatHandler receives the server reply, confirms or removes that item, and sends the
 * next image waiting in arrSelFiles. The base-class thread flag and myglobal.page_voice act as
 * shared busy markers, so a new send or recording is refused until the previous one has finished.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.ChatListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshChatListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.JImageUtil;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.crop.InternalStorageContentProvider;
import com.selrivo.http.CustomMultiPartEntity;
import com.selrivo.items.ActionItem;
import com.selrivo.items.Bimp;
import com.selrivo.items.MessageItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.selrivo.baidumap.LocationOverlayActivity;
import org.selrivo.util.ChatAdapter;
import org.selrivo.util.ChatUtil;
import org.selrivo.util.FileContainer;
import org.selrivo.util.FileSelectorActivity;
import org.selrivo.util.MyPopUpWindow;
import org.selrivo.voice.RecMicToMp3;
import org.selrivo.widget.Chatbar;

/**
 * Handles its own clicks for the back button, the options button and the entries of the options
 * popup.
 */
public class chattingActivity extends MyBaseActivity implements View.OnClickListener{
	
	/**
	 * Inner list of lvList; scrolling and selection go through this view, not the pull-to-refresh
	 * wrapper.
	 */
	ListView actualListView;
	PullToRefreshChatListView lvList;
	ChatAdapter adapter = null;
	Chatbar chatBar;
	/**
	 * Messages oldest first, shared with the adapter. Older pages are inserted at index 0 and new
	 * sent or received messages are appended at the end, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<MessageItem> arrayMessage = new ArrayList<MessageItem>();
	MyPopUpWindow myPopUpWindow;
	/**
	 * Peer id from the launching intent; sent as coupleID in every request and used to ignore
	 * broadcasts meant for other conversations.
	 */
	String selectedMemberIdx = "";		
	String selectedMemberName = "";
	
    /**
     * Request codes for camera and gallery; the literals 83 (file selector) and 421 (action sheet)
     * are also handled in onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY      = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final String TEMP_PICTURE_FILE_NAME = "chat_pic";
    public static final String TEMP_PICTURE_FILE_EXT  = ".jpg";
    public static final String TEMP_VIDEO_THUMB_FILE_EXT  = ".jpg";	
	
	private RecMicToMp3 mRecMicToMp3 = null;	
	LinearLayout secRecording = null;
	ImageView ivMic,ivAmp,ivCancel;
	TextView tvText;	
	/**
	 * Indexed by an amplitude level from 0 to 6; record_handler messages whose what is 0..6 pick
	 * the matching image.
	 */
	int[] ampResId = {
			R.drawable.amp1_1,
			R.drawable.amp2_1,			
			R.drawable.amp3_1,
			R.drawable.amp4_1,
			R.drawable.amp5_1,
			R.drawable.amp6_1,
			R.drawable.amp7_1
	};
	
	/**
	 * A recording is written to cache_path + VOICEFILE + voice_count + VOICEEXT, so the third
	 * recording goes to voice_record3.mp3 in the cache folder.
	 */
	String VOICEFILE = "voice_record";
	String VOICEEXT = ".mp3";
	private int voice_count = 0;
	/**
	 * isOn keeps the START_RECORD polling loop running; bRec records whether the finger was
	 * released normally, which decides whether the recording gets sent.
	 */
	private boolean isOn = false;	
	private boolean bRec = false;
	private long startRecTime = 0;
	/**
	 * The amplitude is polled every 150 ms, and a cancel hint stays visible for CLOSE_DELAY (1000
	 * ms) before CLOSE_RECORD hides it.
	 */
	public final long TIMER_INTERVAL = 150;
	public final long CLOSE_DELAY = 1*1000;
	/**
	 * The codes start at 2000, so they never clash with the amplitude levels 0..6 that
	 * record_handler receives on the same Handler.
	 */
	public final int START_RECORD = 2000;
	public final int DRAW_AMP = 2001;
	public final int CANCEL_RECORD = 2002;
	public final int CLOSE_RECORD = 2003;
	
	MyBroadcastReceiver chatReceiver;
	
    /** 相册选择图片 临时照片张数 */
    private int pic_count = 0;
	/**
	 * Queue of image paths still waiting to be sent. The first is sent at once, and chatHandler
	 * sends the next one each time an upload finishes.
	 */
	ArrayList<String> arrSelFiles;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chatting_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		findViewById(R.id.r_Back).setOnClickListener(this);
		// Must run before any photo or plain message: it creates mSrcFile for the camera and
		// mTempFile, the empty file attached to messages that have no attachment.
		createNewSrcFile();
		// Cleared so a later gallery merge does not pick up an extra path left from another
		// screen.
		myglobal.param1 = "";
				
		//initialize location service
		mLocClient = new LocationClient(this);
		// Makes sure locData exists before the listener or a location send reads it.
		if(myglobal.locData == null){
			myglobal.locData = new BDLocation();
		}
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); 
        // The client reports every 1000 ms until the listener gets its first fix and stops it.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();		
        
		chatBar = (Chatbar) findViewById(R.id.secChatBar);
		chatBar.setOnChatBarSendListener(new OnChattingFuncImpl());
		chatBar.setHint("");
		chatBar.initMyView();
		chatBar.setOnTouchVoiceBtnLtn(voiceTouchLtn);
		
		Intent it = getIntent();
		selectedMemberIdx =  it.getStringExtra("selectedMemberIdx");		
		selectedMemberName =  it.getStringExtra("selectedMemberName");
		if(selectedMemberName == null){
			selectedMemberName = "";
		}
		// For this id the title is fixed and the chat bar is hidden, so nothing can be sent; every
		// other peer gets the options button instead.
		if("10000".equals(selectedMemberIdx)){
			selectedMemberName = "针针交友推送";
			chatBar.setVisibility(View.GONE);
		}else{
			showRightButton();
		}
		((TextView)findViewById(R.id.tvTitle)).setText(selectedMemberName);
		
		secRecording = (LinearLayout)findViewById(R.id.sec_recording);
		ivMic = (ImageView)findViewById(R.id.ivMic);
		ivAmp = (ImageView)findViewById(R.id.ivAmp);
		ivCancel = (ImageView)findViewById(R.id.ivCancel);
		tvText = (TextView)findViewById(R.id.tvText);
		
		lvList = (PullToRefreshChatListView)findViewById(R.id.lvList);		
		actualListView = lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);
		adapter = new ChatAdapter(chattingActivity.this,arrayMessage,new MyOnItemClickListener());
		actualListView.setAdapter(adapter);
		
		actualListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatBar.dropChatView();
				// Returning false lets the list go on scrolling after the input panel is
				// collapsed.
				return false;
			}
		});
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				chatBar.dropChatView();
			}
		});
		
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ChatListView>() {
		    @Override
		    public void onRefresh(PullToRefreshBase<ChatListView> refreshView) {		    	
		    	// A pull loads the page older than the first item shown.
		    	getData(false);
            	ChatUtil.postRefreshComplete(lvList);
            }
        }); 
		
	    // A fresh start reads from the store. After recreation the list comes back from the bundle
	    // written in onSaveInstanceState, and nothing is reloaded.
	    if(null == savedInstanceState){
			getData(true);
		}else{
			arrayMessage.addAll(savedInstanceState.getParcelableArrayList("arrayMessage"));
		}
		    
	    // register local broadcast
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.star.lianai.chat.NewChatMessage");   
        myIntentFilter.addAction("com.star.love.action.SetGallery");
		chatReceiver = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy, so broadcasts reach only this live
		// instance.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(chatReceiver,myIntentFilter);
		
		//验证录音权限
	    try {
	    	// A failed record-permission check is only logged; recording is still offered.
	    	ChatUtil.verifyRecordAuth();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With isFirst the list is cleared and the newest page is loaded. Otherwise the cid of the
	 * oldest item (index 0) is passed as lastIdx, so the store returns messages before it.
	 */
	private void getData(boolean isFirst){
		if(isFirst){
			arrayMessage.clear();
		}
		
		String lastIdx = null;
		if(!isFirst && ChatUtil.isValidArr(arrayMessage)){
			lastIdx = (arrayMessage.get(0).getCid()) + "";
		}
		ArrayList<MessageItem> arrItems = new ArrayList<MessageItem>();
		arrItems.addAll(ChatUtil.getInstance().getMsgItems(myglobal.user.getuserID()+"", selectedMemberIdx, lastIdx));	
		// Inserting each item at 0 reverses the returned order: returned [a, b, c] end up as c, b,
		// a ahead of the items already shown.
		for(MessageItem item:arrItems){
			arrayMessage.add(0, item);
		}	
		adapter.notifyDataSetChanged(); 
		
		// scroll to the last position
		if(isFirst){
			scrollMyListViewToBottom();		
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void showRightButton() {		
		this.findViewById(R.id.loOption).setOnClickListener(this);
		this.findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView)this.findViewById(R.id.ivOption)).setBackgroundResource(getResources().getColor(R.color.transparent));
		((ImageView)this.findViewById(R.id.ivOption)).setImageResource(R.drawable.icon_point_three);
	}

	@Override
	protected void onDestroy() {
		
		// The list is cleared only when the activity is really closing, not when it is destroyed
		// for recreation.
		if(isFinishing()){
			arrayMessage.clear();
		}
		if(adapter != null){
			adapter.doFinish();
		}
		
		//unregister local broadcast receiver
		if(null != chatReceiver){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(chatReceiver);
		}
		
		// stop location service
		if(mLocClient != null){
			// The location client may already be null here, because the listener releases it after
			// the first fix.
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient = null;
		}
		if(chatBar != null){
			chatBar.onDestory();
		}
		
		// stop a recording still in progress
		isOn = false;
		record_handler.removeCallbacksAndMessages(null);
		if(null != mRecMicToMp3 && mRecMicToMp3.isRecording()){
			mRecMicToMp3.stop();
		}
		
		super.onDestroy();
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;	
		case R.id.loOption:
			if (null == myPopUpWindow)
				myPopUpWindow = new MyPopUpWindow(mContext,0);			
			// Shows the popup below the button, moved up by 2 dp.
			myPopUpWindow.showAsDropDown(v, 0,-1 * MyUtil.convertDipToPixels(mContext,2), true);
			break;
		// These three ids belong to views inside the popup, so each branch dismisses the popup
		// before acting.
		case R.id.tvTaPage:
			if(null != myPopUpWindow ){
				myPopUpWindow.dismiss();
			}
			gotoTadeIntro();			
			break;
		case R.id.tvClear:
			if(null != myPopUpWindow ){
				myPopUpWindow.dismiss();
			}
			callServer();
			break;				
		case R.id.tvReport:
			if(null != myPopUpWindow ){
				myPopUpWindow.dismiss();
			}
			Intent it = new Intent(mContext,feedbackMainActivity.class);
			it.putExtra("call_type", "1");
			it.putExtra("selectedMemberIdx", selectedMemberIdx);
			startActivity(it);
			break;
		}
	}
	
	/**
     * 清空聊天记录
     */
    private void callServer() {    	
    	// Only asks the server to delete the history. The local store and the list are cleared in
    	// handler, and only when the reply content is "1".
    	MyHttpConnection con = new MyHttpConnection();
 		RequestParams params = new RequestParams();    		
 		params.put("coupleID", selectedMemberIdx);
 		con.post(mContext, MyHttpConnection.deleteChattingHistory, params, handler);
	}	
    
	private void scrollMyListViewToBottom() {
		// Posted so the selection runs after the list has laid out the new data;
		// setSelection(getCount()) lands on the last row.
		actualListView.post(new Runnable() {
			@Override
			public void run() {
				actualListView.setSelection(adapter.getCount());
			}
		});
	}
	
	/**
	 * Offers the choices 1000 (camera), 1001 (local images) and 1002 (location); the answer comes
	 * back under request code 421.
	 */
	public void getPhotoFromCameraOrAlbum() {
		pic_count ++;
        Intent it = new Intent(this,ActionSheetActivity.class);
		ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
		actionList.add(new ActionItem(1000, "拍  照", 0));
		actionList.add(new ActionItem(1001, "选择本地图片", 1));
		actionList.add(new ActionItem(1002, "位置", 1));
        it.putParcelableArrayListExtra("actionList",actionList);
        it.putExtra("actionList",actionList);
		startActivityForResult(it, 421);
	}
	
    /**
     * The source file goes on external storage when it is mounted, otherwise into the app's files
     * folder, and it is chosen only once because of the null check. mTempFile is recreated empty
     * each time it is first set up.
     */
    public void createNewSrcFile() {
    	String state = Environment.getExternalStorageState();
    	if (null == mSrcFile) {
	    	if (Environment.MEDIA_MOUNTED.equals(state)) {
                mSrcFile = new File(Environment.getExternalStorageDirectory(), "gs_temp.jpg");
            }
	    	else {
	    		mSrcFile = new File(getFilesDir(), "gs_temp.jpg");
	    	}
    	}    	
    	if (null == mTempFile) {
	    	try {
				mTempFile = new File(MyGlobal.cache_path, "empty_file.jpg");		
				if (mTempFile.exists()) {
					mTempFile.delete();
				}
				mTempFile.createNewFile();
	    	} 
	    	catch (Exception e) {
			}
    	}
    }
    
    /** 获取拍照图片并保存数据路径临时变量 */
    private File mSrcFile = null;
    /** 空文件,用于无附件消息的上传 */
    private File mTempFile = null;
    /** 待发送图片的保存路径 */
    private File mDestFile = null;

	/**
	 * 功能：获取拍照图片
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			createNewSrcFile();
			Uri mImageCaptureUri;	
			String state = Environment.getExternalStorageState();
			// Matches createNewSrcFile: with storage mounted, the camera writes straight into
			// mSrcFile; otherwise it writes through the content provider.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			}
			else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} 
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机。", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The name uses the current pic_count, which is then incremented: with pic_count 3 the file is
	 * chat_pic3.jpg and the count becomes 4.
	 */
	public void createNewPictureDestFile() {
		mDestFile = new File(MyGlobal.cache_path, TEMP_PICTURE_FILE_NAME + pic_count + TEMP_PICTURE_FILE_EXT);
		pic_count ++;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode != RESULT_OK) {
		}
		else {
			switch (requestCode) {
				case REQUEST_CODE_TAKE_PICTURE:
					sendPicture();
					break;
				// Builds one comma-separated list from the saved "pathImag6" value, param1 and the
				// new selection, saves it and splits it again into arrSelFiles. With nothing
				// saved, an empty param1 and a selection of [a, b], the list is "a,b": a is sent
				// now and b waits in the queue.
				case 83:
				{		
					String pathGallery = myglobal.readHistory("pathImag6");					
					final ArrayList<String> arrPath = new ArrayList<String>();
					arrPath.addAll(data.getStringArrayListExtra("sel_images"));				
					if(arrPath.size() ==0){						
						break;
					}										
					myglobal.imageUrls6.clear();
					if(!myglobal.param1.equals("")){
						if(pathGallery.equals("")){
							pathGallery = myglobal.param1;
						}else{
							pathGallery = pathGallery+","+myglobal.param1;
						}
					}
					for(int i=0;i<arrPath.size();i++){							
						if(pathGallery.equals("")){
							pathGallery = arrPath.get(i);
						}else{
							pathGallery = pathGallery+","+arrPath.get(i);
						}
					}
					arrPath.clear();
					if(!pathGallery.equals("")){
						myglobal.saveHistory("pathImag6",pathGallery);
						String[] split = myglobal.readHistory("pathImag6").split(",");
						if(null == arrSelFiles){
							arrSelFiles = new ArrayList<String>();							
						}
						arrSelFiles.clear();
						for(int i = 0; i<split.length;i++) {
							arrSelFiles.add(split[i]);
						}
						if(arrSelFiles.size() > 0){
							sendChatMessage(2, arrSelFiles.get(0), "1");
							arrSelFiles.remove(0);
						}					
						myglobal.param1 = "";
					}										
				}					
					break;
				// Result of the action sheet opened by getPhotoFromCameraOrAlbum.
				case 421:
				{
					int selected = data.getIntExtra("selected", 0);
					if(selected == 1000){
						takePicture();
					}else if(selected == 1001){
						// Clears the saved gallery paths before opening the selector, which allows
						// at most 4 images, so case 83 starts from an empty list.
						myglobal.imageUrls.clear();
						myglobal.saveHistory("pathImag6","");
						FileContainer.setMaxSelCount(4);
						Intent it = new Intent(this,FileSelectorActivity.class);
						startActivityForResult(it, 83);
					}else if(selected == 1002){
						// A location can be sent only after the listener has received a fix.
						if(!haveLocation){
							Toast.makeText(mContext, "还没获取位置！", Toast.LENGTH_SHORT).show();
							break;
						}
						if(myglobal.locData != null){
							// Sent as "latitude,longitude" with type 4; onClickItem splits this
							// text again to open the map.
							String message = myglobal.locData.getLatitude()+","+myglobal.locData.getLongitude();
							sendChatMessage(4, message, "");
						}						
					}						
				}
					break;
			}
		}
	}

	// 发送拍照图片
	private void sendPicture() {
		try {
			// The current time in the name gives each photo its own file, so a queued upload is
			// never overwritten.
			mDestFile = new File(MyGlobal.cache_path, TEMP_PICTURE_FILE_NAME + System.currentTimeMillis() + TEMP_PICTURE_FILE_EXT);
			int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());
			// When JImageUtil reports a nonzero degree the bitmap is rotated and saved; otherwise
			// the photo is copied unchanged. Any failure drops the photo without a message.
			if (degree != 0) {
				Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
				ChatUtil.saveBitmap2file(mBitmap, mDestFile.getAbsolutePath());						
			}else{
				ChatUtil.copy(mSrcFile.getPath(), mDestFile.getAbsolutePath());
			}
			sendChatMessage(2,mDestFile.getAbsolutePath(), "1");
		} 
		catch (Exception e) {
		}
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate, so a recreated screen keeps its messages without querying the
		// store again.
		outState.putParcelableArrayList("arrayMessage", arrayMessage);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * fileType is 1 for text, 2 for image, 3 for voice and 4 for location, judging by the callers.
	 * bigo is "1" for images, whole seconds for voice and empty otherwise.
	 */
	private void sendChatMessage(int fileType,String message,String bigo){

	   // Refuses to send while another send, profile request or recording holds the flag;
	   // chatHandler releases it when the upload ends.
	   if (!getThread_flag()) {
	       setThread_flag(true);
	   }else{
		  return;
	   }
	   
	   ArrayList<UploadItem> arrItems = new ArrayList<UploadItem>();
	   try{			
			arrItems.add(new UploadItem("token",new StringBody(myglobal.user.gettoken())));
			arrItems.add(new UploadItem("coupleID",new StringBody(selectedMemberIdx)));
			arrItems.add(new UploadItem("content",new StringBody(message,Charset.forName("UTF-8"))));
			arrItems.add(new UploadItem("fileType",new StringBody(fileType+"")));
			arrItems.add(new UploadItem("bigo",new StringBody(bigo+"")));
			// For images and voice, message is a local path and that file is uploaded. Other types
			// attach mTempFile, so every request has a file part.
			if(fileType == 2 || fileType == 3){
				arrItems.add(new UploadItem("file",new FileBody(new File(message))));
			}else{
				arrItems.add(new UploadItem("file",new FileBody(mTempFile)));
			}			
		}catch(UnsupportedEncodingException e){
			// The thread flag stays set on this path; only page_voice is reset.
			MyUtil.showToast("发送失败！", mContext);
			myglobal.page_voice = false;
			return;
		}		
		
		//更新本地数据库，更新ui
		MessageItem item = new MessageItem();
		item.setmyID(myglobal.user.getuserID()+"");
		item.setcoupleID(selectedMemberIdx);
		item.setBeingUpload(true);
		item.setcontent(fileType == 2 ? "file://"+message : message);
		item.setfileType(fileType);
		item.setbigo(bigo);		
		// The local row id becomes the item's cid and is handed to the task, so chatHandler can
		// find this item again when the reply arrives.
		String lastIdx = ChatUtil.getInstance().addMsgItem(item);
		item.setCid(MyUtil.getIntFromObj(lastIdx));	
		arrayMessage.add(item);
		adapter.notifyDataSetChanged();
		scrollMyListViewToBottom();			

		int index = MyUtil.getIntFromObj(lastIdx);
		HttpMultiPartPost task = new HttpMultiPartPost(arrItems,index);
		task.execute("");
	}
	
	/**
	 * Pressing down starts a recording only when no send holds the thread flag and page_voice is
	 * not set; it then sets both and schedules the first poll. Releasing with the finger above the
	 * view (y < 0), or a cancelled gesture, discards the recording; any other release sends it.
	 */
	View.OnTouchListener voiceTouchLtn = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(event.getAction()==MotionEvent.ACTION_DOWN){
				try{
                    if (getThread_flag()){
                    	return false;
                    }
					setThread_flag(true);
                    if(myglobal.page_voice)
                    {                                                   
                    	setThread_flag(false);
                    	return false;
                    }
                    myglobal.page_voice = true;					
					changeVoiceHintState(START_RECORD);
					Message message = Message.obtain();
					message.what = START_RECORD;
					record_handler.sendMessageDelayed(message,TIMER_INTERVAL);					
				}catch(Exception e){
				}
			}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
				try{
					Message message = Message.obtain();
					if(event.getY()<0 || event.getAction()==MotionEvent.ACTION_CANCEL){
						message.what = CANCEL_RECORD;
						bRec = false;
					}else{
						message.what = CLOSE_RECORD;
						bRec = true;
					}					
					record_handler.sendMessage(message);
				}catch(Exception e){
				}
			}
			return false;
		}
	};

	/**
	 * All recording state changes run on the main thread through this Handler: level messages
	 * change the image, START_RECORD polls again while isOn, CANCEL_RECORD shows the cancel hint
	 * and closes after CLOSE_DELAY, and CLOSE_RECORD finishes.
	 */
	private Handler record_handler  = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //显示音量
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				try {
					ivAmp.setImageResource(ampResId[msg.what]);
				} catch (Exception e) {
				}
				break;
			case START_RECORD:
				if(isOn){
					try {
						displayRecodingStatus();
						Message message = Message.obtain();
						message.what = START_RECORD;
						record_handler.sendMessageDelayed(message,TIMER_INTERVAL);
					}catch(Exception e){
					}
				}
				break;
			case CANCEL_RECORD:
				try {
					changeVoiceHintState(CANCEL_RECORD);
					Message message = Message.obtain();
					message.what = CLOSE_RECORD;
					record_handler.sendMessageDelayed(message,CLOSE_DELAY);
				} catch (Exception e) {
				}
				break;
			case CLOSE_RECORD:
				try {
					changeVoiceHintState(CLOSE_RECORD);
				} catch (Exception e) {
				}
				break;
			}

		};
	};	
	
	/**
	 * START_RECORD opens a new file and starts the recorder, CANCEL_RECORD stops it and shows the
	 * cancel icon, and any other state hides the panel and decides on sending.
	 */
	private void changeVoiceHintState(int state){
		
		if(state == START_RECORD){
			
			try {
				secRecording.setVisibility(View.VISIBLE);
				ivMic.setVisibility(View.VISIBLE);
				ivAmp.setVisibility(View.VISIBLE);
				ivCancel.setVisibility(View.GONE);
				tvText.setBackgroundResource(0);
				
				voice_count ++;
				// voice_count is raised first, so each recording gets a new file and the finished
				// one can be rebuilt from voice_count later.
				mRecMicToMp3 = new RecMicToMp3(MyGlobal.cache_path + VOICEFILE 
						+ voice_count + VOICEEXT,8000);
				
				startRecTime = System.currentTimeMillis();
                                        
				mRecMicToMp3.setHandle(new Handler() {	
					@Override
					public void handleMessage(Message msg) {
						// Codes 2 through 8 from the recorder are treated as a failure: a toast is
						// shown and the panel is closed as if released.
						switch (msg.what) {
						case 2 :
						case 3 :
						case 4 :
						case 5 :
						case 6 :
						case 7 :
						case 8 :
							myglobal.page_voice = true;
							Toast.makeText(mContext, "不能录音！", Toast.LENGTH_LONG).show();
							Message message = Message.obtain();
							message.what = CLOSE_RECORD;
							record_handler.sendMessage(message);
							break;
						}
					}
				});
				mRecMicToMp3.start();
				isOn = true;
			} catch (Exception e) {
			}
		}else if(state == CANCEL_RECORD){
			
			try {
				isOn = false;
				secRecording.setVisibility(View.VISIBLE);
				ivMic.setVisibility(View.GONE);
				ivAmp.setVisibility(View.GONE);
				ivCancel.setVisibility(View.VISIBLE);
				tvText.setBackgroundResource(R.drawable.rcd_cancel_bg);
				
				if(null != mRecMicToMp3 && mRecMicToMp3.isRecording()){
					mRecMicToMp3.stop();
				}
			} catch (Exception e) {
			}
		}else{
			
			try {
				isOn = false;	
				secRecording.setVisibility(View.GONE);
				Handler tempHandler = new Handler();
				// Runs 100 ms later. It frees the thread flag, stops the recorder and, when bRec
				// is false, also clears page_voice and sends nothing.
				tempHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						setThread_flag(false);
						
						if(null != mRecMicToMp3 && mRecMicToMp3.isRecording()){
							mRecMicToMp3.stop();
						}	
						
						if(!bRec){
							setThread_flag(false);
							myglobal.page_voice = false;
							return;
						}
						
						final long length = System.currentTimeMillis() - startRecTime;
						// Recordings under one second are not sent; the VoiceInfo broadcast is
						// sent instead.
						if(length < 1000){
							MyUtil.showToast("说话时间太短！", mContext);
							Intent theIntent = new Intent("com.star.love.action.VoiceInfo");       
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
							return;
						}
						Handler tempHandler = new Handler();
						// The send waits another second and bigo holds whole seconds, so 2700 ms
						// is sent as "2". page_voice stays set until chatHandler clears it.
						tempHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								sendChatMessage(3,MyGlobal.cache_path + VOICEFILE
								+ voice_count + VOICEEXT,(length/1000)+"");
							}
						}, 1000);
					}
				}, 100);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Maps the amplitude onto seven levels using the thresholds below. For example, 3000 lies
	 * between 2500 and 4000, so the level is 3. The matching image is posted after one
	 * TIMER_INTERVAL.
	 */
	private void displayRecodingStatus(){
		
		double strength = mRecMicToMp3.getAmplitude();
		int what = 0;

		if(strength < 150){
			what = 0;
		}else if(strength < 1000){
			what = 1;
		}else if(strength < 2500){
			what = 2;
		}else if(strength < 4000){
			what = 3;
		}else if(strength < 6000){
			what = 4;
		}else if(strength < 8000){
			what = 5;
		}else{
			what = 6;
		}
		
		Message message = Message.obtain();
		message.what = what;
		record_handler.sendMessageDelayed(message,TIMER_INTERVAL);
	}
	
	private void gotoTadeIntro() {
		// Uses the same busy flag as sending; handler releases it when the reply arrives.
		if (!getThread_flag()) {
	        setThread_flag(true);
		}else {
			return;
		}
		// Stored globally for the screen that opens when the reply is "1".
		myglobal.tempId = selectedMemberIdx;
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("coupleID", selectedMemberIdx);
		con.post(mContext,MyHttpConnection.getCoupleIntroPage, params, handler);  
		// The dialog can be cancelled by the user, and handler dismisses it when any reply
		// arrives.
		prog = ProgressDialog.show(mContext, "", "请稍等!",true);
		prog.setCancelable(true);
	}
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean haveLocation = false;
	
	//Location Listener
	public class MyLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location == null){
				return;
			}
			if(haveLocation){
				return;
			}
			
			if(myglobal.locData == null){
				myglobal.locData = new BDLocation();
			}
			myglobal.locData.setLatitude(location.getLatitude());
			myglobal.locData.setLongitude(location.getLongitude());
			
			haveLocation = true;
			if(null != mLocClient){
				mLocClient.stop();
				mLocClient.unRegisterLocationListener(myListener);
				mLocClient = null;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// An intent without an action is ignored, and so is any intent that arrives after
	    	// mContext is gone.
	    	if(null == intent || intent.getAction() == null || mContext == null){
	    		return;
	    	}
	    	
	        if (intent.getAction().equals("com.star.lianai.chat.NewChatMessage")) {
	        	String myID = intent.getStringExtra("myID");
	        	String bigo = intent.getStringExtra("bigo");
	        	String content = intent.getStringExtra("content");
	        	String coupleID = intent.getStringExtra("coupleID");
	        	String fileType = intent.getStringExtra("fileType");
	        	String msgID = intent.getStringExtra("msgID");
	        	String msgTime = intent.getStringExtra("msgTime");
	        	String nickName = intent.getStringExtra("nickName");
	        	String photo = intent.getStringExtra("photo");
	        	
	        	// Messages from other conversations are ignored here.
	        	if(!selectedMemberIdx.equals(coupleID)){
	        		return;
	        	}
	        	MessageItem item = new MessageItem();
		        item.setmyID(myID);
		        item.setbigo(bigo);
		        item.setcontent(content);
		        item.setcoupleID(coupleID);
		        item.setfileType(fileType);
		        item.setmsgID(msgID);
		        item.setmsgTime(msgTime);
		        item.setnickName(nickName);
		        item.setphoto(photo);
		        if(null == arrayMessage){
		        	arrayMessage = new ArrayList<MessageItem>();
		        }        
		        arrayMessage.add(item);
				adapter.notifyDataSetChanged(); 			
				scrollMyListViewToBottom();
				
				MyHttpConnection m_con = new MyHttpConnection();
	    		RequestParams params = new RequestParams();
	    		params.put("coupleID", coupleID);
	    		// Sent with a null handler, so no reply is handled here.
	    		m_con.post(mContext,MyHttpConnection.getNoReceivedMsgList, params, null);		       		
	      } else if (intent.getAction().equals("com.star.love.action.SetGallery")) {
		        String pathGallery = myglobal.readHistory("pathImag6");
		        /**不存在照片不执行*/
				if(0 > Bimp.max){
					return;
				}
				// Continues only when Bimp.drr holds more than Bimp.max entries: with max 2, a
				// size of 2 returns and a size of 3 goes on.
				if( (Bimp.drr.size()-1) < Bimp.max){
					return;
				}												
				myglobal.imageUrls6.clear();
				if(!myglobal.param1.equals("")){
					if(pathGallery.equals("")){
						pathGallery = myglobal.param1;
					}else{
						pathGallery = pathGallery+","+myglobal.param1;
					}
				}
				// Same merge as request code 83, but the paths come from Bimp.drr, which is
				// emptied afterwards.
				for(int i = 0; i < Bimp.drr.size(); i++){							
					if(pathGallery.equals("")){
						pathGallery = Bimp.drr.get(i);
					}else{
						pathGallery = pathGallery+","+Bimp.drr.get(i);
					}
				}
				Bimp.drr.clear(); 
				if(!pathGallery.equals("")){					
					myglobal.saveHistory("pathImag6",pathGallery);
					String[] split = myglobal.readHistory("pathImag6").split(",");
					if(null == arrSelFiles)
						arrSelFiles = new ArrayList<String>();
					arrSelFiles.clear();
					for(int i = 0; i<split.length;i++) {
						arrSelFiles.add(split[i]);
					}
					if(arrSelFiles.size() > 0){
						sendChatMessage(2, arrSelFiles.get(0), "1");
						arrSelFiles.remove(0);
					}
				}else{
					return;
				}			
		    } 
	    }
	}
	
	Handler delayHandler = new Handler();
	/**
	 * Receives each upload result on the main thread. It always releases page_voice and the thread
	 * flag first, so a new send is possible. A reply is a success only when it is JSON with status
	 * "1"; a null reply, another status or a parse error counts as failure.
	 */
	Handler chatHandler = new Handler(){
		@SuppressLint("HandlerLeak")
		@Override        
		public void handleMessage(Message msg) {    
			
			int curCid =msg.getData().getInt("curCid");
			String response = msg.getData().getString("response");			
			boolean isSuccess = false;
			String originFilePath = "";
			
			myglobal.page_voice = false;
	        setThread_flag(false);
	        
	        if(null == response ){	      
		        
	        }else{	        	
	        	try{          		        	
		        	JSONObject jsonObject = (JSONObject)JSONObject.parse(response);	        	
		        	String filePath = MyUtil.getStrFromObj(jsonObject.get("filePath"));
		        	String msgID = MyUtil.getStrFromObj(jsonObject.get("msgID"));
		        	String status = MyUtil.getStrFromObj(jsonObject.get("status"));
		        	if("1".equals(status)){
			        	isSuccess = true;
			        	MessageItem item = ChatUtil.getInstance().getMsgItem(curCid+"");
			        	// Text and location rows only get their server msgID. Image and voice rows
			        	// also get the server filePath, and their local path is kept so the file
			        	// can be deleted below.
			        	switch(item.getfileType()){
			        		case 1:
			        			ChatUtil.getInstance().updateMsgItem(curCid+"",msgID,null);
			        			break;
			        		case 2:
			        		case 3:
			        			originFilePath = item.getcontent();
			        			ChatUtil.getInstance().updateMsgItem(curCid+"",msgID,filePath);
			        			break;
			        		case 4:
			        			ChatUtil.getInstance().updateMsgItem(curCid+"",msgID,null);
			        			break;
			        	}
			        	
			        	// In memory, only image and voice items take the server path and msgID;
			        	// every matching item is marked as no longer uploading.
			        	for(MessageItem inItem:arrayMessage){
			        		if(inItem.getCid() != curCid){
			        			continue;
			        		}
			        		inItem.setBeingUpload(false);
			        		if(inItem.getfileType() == 2 || inItem.getfileType() == 3){
			        			inItem.setcontent(filePath);
			        			inItem.setmsgID(msgID);
			        			break;
			        		}
			        	}
			        	adapter.notifyDataSetChanged();
		        	}
		        	
	        	}catch(Exception e){
	        		isSuccess = false;                     
	        	}
	        }
	        
	        // A failed send is removed from the store and from the list, so it does not stay on
	        // screen as uploading.
	        if(!isSuccess){
	        	MyUtil.showToast("发送失败！", mContext);
		        
		        ChatUtil.getInstance().deleteMsgItem(curCid+"");
		        if(ChatUtil.isValidArr(arrayMessage)){
		        	int index = -1;
					for(int i=0;i<arrayMessage.size();i++){
						if(curCid == arrayMessage.get(i).getCid()){
							index  = i;
							break;
						}
					}
					if(index>=0){
						arrayMessage.remove(index);
					}					
					if(adapter != null){
						adapter.notifyDataSetChanged();
						scrollMyListViewToBottom();
					}
				}
	        }
	        
	        // Set only after a successful image or voice upload.
	        if(!originFilePath.equals("")){
	        	ChatUtil.DeleteFile(originFilePath);
	        }
	        
	        // Sends the next queued image. Because the flag was released above, the uploads run
	        // one after another until the queue is empty.
	        if(ChatUtil.isValidArr(arrSelFiles)){
	        	sendChatMessage(2,arrSelFiles.get(0),"1");
				arrSelFiles.remove(0);
	        }       
		}
	};
	
	/**
	 * Handles replies to the profile and clear-history requests. A myglobal.status of "-7"
	 * overrides both: the dialog is closed, the flag is released and the Talogin broadcast is
	 * sent.
	 */
	public Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{			
			Bundle bundle=msg.getData();
			int type = bundle.getInt("type");
			int state = bundle.getInt("state");
			String content = bundle.getString("content");  					
			if(myglobal.status.equals("-7")){
				if(prog != null){
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent = new Intent("com.star.love.action.Talogin");
    			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			}else{	      	
		    	if (prog != null) {
			      	prog.dismiss();
		    		prog = null;
		    	}
	        	switch (type) {                        
	        		case MyHttpConnection.getCoupleIntroPage:
    				  	setThread_flag(false);
				 		if(state == MyHttpConnection.NET_RESULT_ERROR_SERVER){
				 			Toast.makeText(mContext,"网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	    			  	} else if(state == MyHttpConnection.NET_RESULT_ERROR_CONTENT){
	    			  		Toast.makeText(mContext,"不能收取数据。", Toast.LENGTH_SHORT).show();
	    			  	} else if(state==MyHttpConnection.NET_RESULT_OK){
	    			  		// Only a reply content of "1" opens the detail screen; other content
	    			  		// is silently ignored.
	    			  		if(content.equals("1")){
	    			  			Intent it = new Intent(mContext,UserDetailActivity.class);    			  			
	    			  			startActivity(it); 
	 	    			  	}
	    			  	}
   			  	   	break;	
	        		case MyHttpConnection.deleteChattingHistory:
					  	setThread_flag(false);
						if(state == MyHttpConnection.NET_RESULT_ERROR_SERVER){
							Toast.makeText(mContext,"网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
						} else if(state == MyHttpConnection.NET_RESULT_ERROR_CONTENT){
					  		Toast.makeText(mContext,"不能收取数据。", Toast.LENGTH_SHORT).show();
					  	} else if(state==MyHttpConnection.NET_RESULT_OK){
					  		if(content.equals("1")){
					  			
					  			// The list is cleared only if the local store was cleared too, so
					  			// the screen and the store stay in step.
					  			boolean isSuccess = ChatUtil.getInstance().clearMsgList(myglobal.user.getuserID()+"", selectedMemberIdx);
								if(isSuccess){
									MyUtil.showToast("清空记录成功！", mContext);
									arrayMessage.clear();							
									adapter.notifyDataSetChanged();
								}else{
									MyUtil.showToast("清空记录失败！", mContext);
								}
							}
						}
   			  			break;
	        		}                                                    
	        }
		}                                        
	};
	
	/**
	 * Links the chat bar to this screen: the send button posts a type 1 message and the add button
	 * opens the action sheet.
	 */
	private class OnChattingFuncImpl implements Chatbar.OnChattingFuncListener {
 
		@Override
		public void onTextSendRequest(String content) {
			sendChatMessage(1,content,"");
		}

		@Override
		public void onAddRequest() {
			getPhotoFromCameraOrAlbum();
		}

	}
	
	public class MyOnItemClickListener implements ChatAdapter.OnItemClickListener {

		@Override
		public void onClickLogo(boolean isMy) {
			// Only the peer's avatar opens the profile; the user's own avatar does nothing.
			if(!isMy){
				gotoTadeIntro();
			}
		}

		@Override
		public void onClickItem(int pos) {
			try{
				// Any error while opening a viewer, such as a bad position or bad coordinates, is
				// swallowed.
				MessageItem item = arrayMessage.get(pos);
				if(item.getfileType() == 2){
					/**调用查看大图界面 */
					String originPath = item.getcontent();
					ArrayList<String> arrImgPaths = new ArrayList<String>();
					int curIndex = 0;							
					// The viewer gets every stored image of this conversation and starts at the
					// one whose content matches the clicked item, or at 0 if none matches.
					ArrayList<MessageItem> arrImgItemList = ChatUtil.getInstance().getImagePathList(myglobal.user.getuserID()+"", selectedMemberIdx);
					for(int i=0;i<arrImgItemList.size();i++){
						MessageItem item2 = arrImgItemList.get(i);
						arrImgPaths.add(item2.getcontent());
						if(item2.getcontent().equals(originPath)){
							curIndex = i;
						}
					}	
					/**启动查看图片界面 */
				    Intent it_intent = new Intent(mContext,ImageViewActivity1.class);
				    it_intent.putExtra("img_pos",String.valueOf(curIndex));
				    it_intent.putExtra("call_type","0");
				    it_intent.putStringArrayListExtra("arrImgName",arrImgPaths);					        			        							
				    startActivity(it_intent);		
				}else if(item.getfileType() == 4){
					String[] splits = item.getcontent().split(",");
					Intent it = new Intent(mContext, LocationOverlayActivity.class);
					it.putExtra("isMy", item.isSendItem());
					it.putExtra("latitude", Double.valueOf(splits[0]));
					// A longitude is read only when the content splits into exactly two parts;
					// otherwise "0" is used.
					it.putExtra("longitude", Double.valueOf((splits.length == 2 ? splits[1] : "0")));
					startActivity(it);
				}
			}catch(Exception e){
			}
		}		
	}
	
	/**
	 * Pairs a multipart form field name with its body; sendChatMessage builds these and
	 * HttpMultiPartPost adds them in order.
	 */
	class UploadItem{
		String name = "";
		ContentBody contentbody = null;
		
		public UploadItem(String name,ContentBody contentBody){
			this.name = name;
			this.contentbody = contentBody;
		}		
	}
	
	/**
	 * Posts one message as a multipart request to the "sendMessage" endpoint off the main thread.
	 * curIndex carries the local cid back to chatHandler.
	 */
	private class HttpMultiPartPost extends AsyncTask<String, Integer, String> {
		
		ProgressDialog pd;
		ArrayList<UploadItem> arrItems = null;		
		long totalSize;
		final int curIndex;

		public HttpMultiPartPost(ArrayList<UploadItem> items,int index){
			this.arrItems = items;
			curIndex = index;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... sUrl) {
		   
			DefaultHttpClient httpClient = new DefaultHttpClient ();
		    HttpContext httpContext = new BasicHttpContext();
		    HttpPost httpPost = new HttpPost(MyHttpConnection.server_url + "sendMessage");
			   
		    try {
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Maps the bytes sent so far onto 0..90: 500 of 1000 bytes gives 45; 100
						// is published after the response arrives.
						publishProgress((int)((num / (float)totalSize) * 90));
					}
		        });
				 
				if(ChatUtil.isValidArr(arrItems)){					
					for(UploadItem item:arrItems){
						multipartContent.addPart(item.name, item.contentbody);
					}
				}else{
					// An empty item list returns "", which chatHandler cannot parse, so it is
					// handled as a failed send.
					return "";
				}
				// Read after all parts are added and before execute, so the transfer callbacks
				// divide by the real length.
				totalSize = multipartContent.getContentLength();   
				
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);				
				publishProgress(100);
				return EntityUtils.toString(response.getEntity());
				
			} catch (Exception e) {
				// null marks a network or I/O failure; chatHandler treats it as a failed send.
				return null;
			} finally {
				// Runs on every path, so each upload releases its connections.
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(String response) {
			
			// The response is handed to chatHandler with the cid, so the list and the store are
			// only changed in one place.
			Bundle bundle = new Bundle();
			bundle.putInt("curCid", curIndex);
			bundle.putString("response", response);
		    Message msg = new Message();
		    msg.setData(bundle);
			chatHandler.sendMessage(msg);
		}
	}

}
