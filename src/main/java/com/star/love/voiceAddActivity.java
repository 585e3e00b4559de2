/*
 * Starts recording microphone audio to a numbered mp3 in the cache path as soon as the screen
 * opens, with a 60-second countdown. Two handlers drive it. timer_handler ticks every second to
 * show the remaining time, and once the countdown ends it stops the recording as a save.
 * record_handler polls the amplitude every 150 ms to pick one of seven level images and border
 * colours, and it also handles cancel and close messages. Closing stops the recorder one second
 * later. On save it returns the file path and its duration in seconds as the activity result; on
 * cancel it only clears the thread flag.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.imageview.round.RoundedImageView;

import java.io.IOException;

import org.selrivo.voice.RecMicToMp3;

public class voiceAddActivity extends MyBaseActivity implements View.OnClickListener {
	public boolean isFinish=false;
	
	
	/**
	 * voice_count is appended to this base, so successive recordings in one instance get distinct
	 * names such as voice_record1.mp3 and voice_record2.mp3.
	 */
	String VOICEFILE = "voice_record";
	String VOICEEXT = ".mp3";
	/**
	 * This is a message code for timer_handler; the tick delay itself is TIMER_INTERVAL2.
	 */
	private static final int REFRESH_TIME = 1000;

	private RecMicToMp3 mRecMicToMp3 = null;

	/**
	 * Codes 2000–2003 lie above 0–6, which record_handler uses as amplitude levels, so the two
	 * kinds of message never collide.
	 */
	public final int START_RECORD = 2000;
	public final long TIMER_INTERVAL = 150;
	public final long CLOSE_DELAY = 1000;
	public final int DRAW_AMP = 2001;
	public final int CANCEL_RECORD = 2002;
	public final int CLOSE_RECORD = 2003;
	public static final long TIMER_INTERVAL2 = 1000;

	private boolean isOn = false;
	boolean isRefresh = false;
	
	TextView t_time;
	ImageView i_man;
	ImageView i_woman;
	RoundedImageView i_voice;
	ImageView ivAmp;
	private int voice_count=0;	
	
	/**
	 * True when a close should return the recording (save), false on cancel; stopVoice sets it.
	 */
	private boolean bRec=false;// 录音结束是否发包
	/**
	 * showRemainTime displays this value and then decrements it once per tick.
	 */
	int remainSeconds=60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.voice_add);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Button btn_b;
		btn_b = (Button) findViewById(R.id.b_close);
		btn_b.setOnClickListener(this);
		btn_b = (Button) findViewById(R.id.b_save);
		btn_b.setOnClickListener(this);

		
		
		t_time=(TextView)findViewById(R.id.t_time);		
		ivAmp=(ImageView)findViewById(R.id.ivAmp);
		i_voice = (RoundedImageView) findViewById(R.id.i_voice);
		startVoice();
	}

	/**
	 * 开始录音
	 */
	private void startVoice() {
		// The thread flag prevents a second start while one is active.
		if (getThread_flag() == false) {
			setThread_flag(true);
			changeVoiceHintState(START_RECORD);
			Message message = Message.obtain();
			message.what = START_RECORD;
			record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
			// Shows "60秒" at once and leaves remainSeconds at 59; the first tick follows one
			// second later.
			showRemainTime();
			isOn = true;
			isRefresh = true;
			Message timemsg = Message.obtain();
			timemsg.what = REFRESH_TIME;
			timer_handler.sendMessageDelayed(timemsg, TIMER_INTERVAL2);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler timer_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TIME:
				// Trace: 60 shows at 0 s, 1 shows at 59 s, and at 60 s remainSeconds is 0, so
				// showRemainTime sets isOn false. The tick at 61 s then reaches this branch and
				// stops as a save.
				if (!isOn) {
					remainSeconds=60;
					stopVoice(1);
				} else {
					if (isRefresh)
						showRemainTime();
					Message message1 = Message.obtain();
					message1.what = REFRESH_TIME;
					timer_handler.sendMessageDelayed(message1, TIMER_INTERVAL2);
				}
				break;
			}
		}

	};

	private void showRemainTime() {
		if (remainSeconds == 0) {
			isOn = false;
		} else {
			t_time.setText(remainSeconds-- + "秒");
		}

	}

	private void changeVoiceHintState(int state) {
		if (state == START_RECORD) {
			
	       //录音  	 	       
 	       voice_count++;
 	       // Each start builds a new recorder for the next numbered file.
 	       mRecMicToMp3 = new RecMicToMp3(MyGlobal.cache_path + VOICEFILE + voice_count + VOICEEXT, 8000);			
 	       mRecMicToMp3.setHandle(new Handler() {
 			public void handleMessage(android.os.Message msg) {
 				switch (msg.what) {
 				// Recorder messages 2 through 8 all count as failure, showing a toast and
 				// requesting a close.
 				case 2:
 				case 3:
 				case 4:
 				case 5:
 				case 6:
 				case 7:
 				case 8:
 					Toast.makeText(mContext, "不能录音！",
 							Toast.LENGTH_LONG).show();
 					Message message = Message.obtain();
 					message.what = CLOSE_RECORD;
 					record_handler.sendMessage(message);					
 					break;
 				}
 			};
 		});
 		mRecMicToMp3.start();
			isOn = true;
		} else if (state == CANCEL_RECORD) {
			isOn = false;
			ivAmp.setVisibility(View.GONE);
			if(mRecMicToMp3!=null && mRecMicToMp3.isRecording())
				 mRecMicToMp3.stop();
		} else {
			isOn = false;
			// The stop and any send run one second later, and bRec is read at that moment, not
			// when the close was requested.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() { 
					if(mRecMicToMp3!=null && mRecMicToMp3.isRecording())
						 mRecMicToMp3.stop();
					if(bRec){					
				    	sendChatVoice(MyGlobal.cache_path + VOICEFILE + voice_count + VOICEEXT);
		    		}else{
		    			setThread_flag(false);
		    		}         
				}
			}, 1000);

		}
	}

	@SuppressLint("HandlerLeak")
	private Handler record_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// Levels 0–6 index ampResId and ampcolor, which both have seven entries.
				ivAmp.setImageResource(ampResId[msg.what]);
				i_voice.setBorderColor(ampcolor[msg.what]);				
				break;
			case START_RECORD:
				// Amplitude polling ends by itself once isOn turns false.
				if(isOn){
					displayRecodingStatus();
					Message message = Message.obtain();
					message.what = START_RECORD;
					record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
				}				
				break;
			case CANCEL_RECORD:
				changeVoiceHintState(CANCEL_RECORD);
				Message message = Message.obtain();
				message.what = CLOSE_RECORD;
				// Cancel stops the recorder now and queues a close a second later; that close
				// waits another second before its runnable runs.
				record_handler.sendMessageDelayed(message, CLOSE_DELAY);
				break;
			case CLOSE_RECORD:
				changeVoiceHintState(CLOSE_RECORD);
				break;
			}
		}
	};
	int[] ampResId = { R.drawable.amp1, R.drawable.amp2, R.drawable.amp3,
			R.drawable.amp4, R.drawable.amp5, R.drawable.amp6, R.drawable.amp7 };
	int[] ampcolor = { 0xffc7c7c7,0xffcccccc,0xffd3d2d2,0xffd8d7d7,0xffdbdada,0xffdedede,0xffe2e0e0 };
	private void displayRecodingStatus() {
		 
		
		// For example, an amplitude of 3000 falls between 2500 and 4000 and gives level 3; that
		// level is then posted after a further 150 ms.
		double strength = mRecMicToMp3.getAmplitude();
		int what =6;
		if(strength<150){
			what =0;
		}else if(strength<1000){
			what =1;
		}else if(strength<2500){
			what =2;
		}else if(strength<4000){
			what =3;
		}else if(strength<6000){
			what =4;
		}else if(strength<8000){
			what =5;
		}else{
			what =6;
		}		
		
		Message message = Message.obtain();		
		message.what = what;
		record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
	}
	
	private void stopVoice(int val) {	
		
		
		// Removing the pending ticks keeps the countdown from triggering a second stop.
		timer_handler.removeMessages(REFRESH_TIME);
		Message message = Message.obtain();
		// A val of 2 cancels without returning a file; any other value closes and returns it.
		if (val == 2){
			message.what = CANCEL_RECORD;
			bRec=false;
		}else{
			message.what = CLOSE_RECORD;
			bRec=true;
		}
		record_handler.sendMessage(message);
	}
	

	@Override
	protected void onDestroy() {
		if(mRecMicToMp3!=null && mRecMicToMp3.isRecording()){
			 mRecMicToMp3.stop();			
		}
		
		isOn=false;
		// Pending ticks and polls are dropped so neither handler runs after destruction.
		timer_handler.removeCallbacksAndMessages(null);
		record_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_close:
			// Finishes immediately, without waiting for the delayed stop.
			stopVoice(2);
			finish();
			
			break;
		case R.id.b_save:
			stopVoice(1);
			
			break;
		}
	}

	private void sendChatVoice(String filePath) {
		
			setThread_flag(true);	
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			String duration = null;
			try {
				metaRetriever.setDataSource(filePath);		
				duration =metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);  
			} catch (RuntimeException e) {
			}
			try {
				metaRetriever.release();
			} catch (IOException e) {
			}
			if (duration == null) {
				Toast.makeText(mContext, "不能录音！", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// The duration is in milliseconds, taken modulo one hour and rounded up to whole
			// seconds. For example, 12345 ms gives (12345+999)/1000 = 13, and any result is then
			// capped at 60.
			long dur =(Long.parseLong(duration)%3600000+999)/1000; 
			if(dur>60) dur=60;		
			myglobal.saveHistory("mp3second", String.valueOf(dur));
			myglobal.param1 = filePath;
			// The launching intent is reused as the result data.
			Intent it = getIntent();
		    it.putExtra("mp3File",myglobal.param1);      	    
		    it.putExtra("mp3Count", String.valueOf(dur));
		    setResult(RESULT_OK, it);
		    finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A RESULT_OK for request 33 closes this screen as well.
		case 33:
			if (resultCode == RESULT_OK) {

				finish();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// The flag is cleared on every resume, including the first one after onCreate has called
		// startVoice.
		setThread_flag(false);
		super.onResume();
	}

}
