/*
 * Chat helpers in two groups. Static methods copy files, save bitmaps, show or hide the soft
 * keyboard, end a pull-to-refresh after a delay, test that the microphone can record, and vibrate
 * the device. Instance methods read and write the tb_chat and tb_private tables through the
 * database adapter held by the MyGlobal singleton. Message rows are paged newest-first by cid and
 * inserted one at a time (returning the newest cid) or in one bulk statement. They are later
 * updated by cid to clear beingUpload, and deleted singly or per myID/coupleID pair. setPrivate
 * loads a user's four settings, or inserts defaults, and mirrors them into MyGlobal through
 * saveHistory.
 */
package org.selrivo.util;

import com.selrivo.controll.MyHttpConnection;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshChatListView;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.MessageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ChatUtil {
	
	static public final String RecvNewChatMessage = "com.star.lianai.chat.RecvNewChatMessage";
	static public final String NewChatMessage = "com.star.lianai.chat.NewChatMessage";
	static public final String ClickedMsgNoti = "com.star.lianai.chat.ClickedMsgNoti";
	static public final String RedrawBadge = "com.star.lianai.chat.RedrawBadge";
	
	/**
	 * Removes any existing destination first, then streams 1 KB chunks until read returns -1. The
	 * try-with-resources block closes both streams even when a read or write throws, and the
	 * IOException reaches the caller.
	 */
	static public void copy(String src, String dst) throws IOException {
		File src_file = new File(src);
		File dst_file = new File(dst);
		if(dst_file.exists()) dst_file.delete();
		try (InputStream in = new FileInputStream(src_file);
				OutputStream out = new FileOutputStream(dst_file)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	  }
	
	/**
	 * Always writes JPEG at quality 100, whatever extension filePath has. Returns false if the
	 * file cannot be opened or closing fails, otherwise whatever compress reports.
	 */
	static public boolean saveBitmap2file(Bitmap bmp, String filePath) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		boolean isSuc = bmp.compress(format, quality, stream);
		try {
			stream.close();
		} catch (IOException e) {
			return false;
		}
		return isSuc;
	}
	
	/**
	 * True only for a non-null list with at least one element; addMsgItemList uses it to skip
	 * empty batches.
	 */
	public static boolean isValidArr(ArrayList<?> items) {
		if (items != null) {
			if(items.size() != 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does nothing when editText is null; otherwise hides the keyboard using that view's window
	 * token.
	 */
	public static void hideKeyboard(Context ctx, EditText editText) {
		if(editText != null) {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	/**
	 * ctx must be an Activity, because the cast to Activity throws ClassCastException for any
	 * other Context; the decor view's token covers the whole window.
	 */
	public static void hideKeyboard(Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity) ctx).getWindow().getDecorView().getWindowToken(), 0);
	}
	
	/**
	 * toggleSoftInput flips the keyboard's current state, so calling this while the keyboard is
	 * already up can hide it.
	 */
	public static void showKeyboard(Context ctx, EditText editText) {
		if(editText != null) {
			InputMethodManager methodManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        methodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	        editText.setCursorVisible(true);
		}
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one. onRefreshComplete then runs on that thread about 500 ms later.
	 */
	public static void postRefreshComplete(final PullToRefreshChatListView lvList) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {   
		         
		@Override   
		public void run() {
			lvList.onRefreshComplete();
		} 
		}, 500);
	}
	
	/**
	 * Tests microphone access by fully configuring a recorder, starting and immediately stopping a
	 * recording into a temp .amr file, then deleting that file. Any failure releases the recorder,
	 * deletes the temp file if it was created, and rethrows, so an exception means recording could
	 * not be made.
	 */
	public static void verifyRecordAuth() throws Exception {
		MediaRecorder mRecorder_ = new MediaRecorder();
		File mRawFile_ = null;
		try{
			mRecorder_.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder_.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder_.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			
			String rootPath = Environment.getExternalStorageDirectory()+"/Recording";
			File mRootFile_ = new File(rootPath);
			// mkdir makes only this one level and its result is ignored; if the folder still does
			// not exist, createTempFile throws and the catch block cleans up.
			if (!mRootFile_.exists()) {
				mRootFile_.mkdir();
			}
			
			mRawFile_ = File.createTempFile("CR-", ".amr", mRootFile_); // 创建临时文件
			
			mRecorder_.setOutputFile(mRawFile_.getAbsolutePath());
			// 准备录制
			mRecorder_.prepare();
			// 开始录制
			mRecorder_.start();
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, so
			// stopping right after start also lands in the catch block in that case.
			mRecorder_.stop();
			// 释放
			mRecorder_.release();
			
			ChatUtil.DeleteFile(mRawFile_.getAbsolutePath());
		}catch (Exception e) {
			mRecorder_.release();
			if (mRawFile_ != null)
				ChatUtil.DeleteFile(mRawFile_.getAbsolutePath());
			throw e;
		}
	}
	
	/**
	 * Missing files and any exception are silently ignored, and delete's boolean result is
	 * discarded, so callers never learn whether the file was removed.
	 */
	public static void DeleteFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Returns at most 10 rows for the pair, largest cid first. Passing the smallest cid of the
	 * previous page as lastIdx fetches the next older page, and null fetches the latest. Example:
	 * cids 1..25, lastIdx null gives 25..16, lastIdx "16" gives 15..6. The IDs are spliced into
	 * the SQL unquoted.
	 */
	public ArrayList<MessageItem> getMsgItems(String myID, String coupleID, String lastIdx) {
		MyGlobal myglobal = MyGlobal.getInstance();
	    String strsql = "select * from tb_chat where myID=" + myID + " and coupleID=" + coupleID;
	    String orderBy = " order by cid desc";
	    String limit = " limit 10";
	    String where = "";
	    if(lastIdx != null) {
	      where = " and cid <" + lastIdx;
	    }

	    // The extra condition must come before order by and limit for the SQL to be valid.
	    strsql = strsql + where + orderBy + limit;

	    ArrayList<MessageItem> arrTemp = new ArrayList<MessageItem>();
	    Cursor cursor = myglobal.dbAdp.execQuery(strsql);

	    // A null cursor yields an empty list rather than null.
	    if (cursor != null) {
	    	while (cursor.moveToNext()) {
	    		MessageItem item = new MessageItem();
	    		item.setPropWithCursor(cursor);
	    		arrTemp.add(item);
	    	}
	      cursor.close();
	    }
	    return arrTemp;
	  }
	  
	/**
	 * A null item returns "0" without writing anything. Fields go in as bound parameters, and
	 * String.valueOf turns a null field into the text "null".
	 */
	public String addMsgItem(MessageItem item) {
		if(item == null)
			return "0";
		MyGlobal myglobal = MyGlobal.getInstance();

	    String strsql = "insert into tb_chat (nickName, msgID, content, msgTime, fileType, myID, coupleID, photo, bigo, beingUpload) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	    myglobal.dbAdp.execRawQuery(strsql, new Object[] {
	    							String.valueOf(item.getnickName()), String.valueOf(item.getmsgID()), String.valueOf(item.getcontent()), String.valueOf(item.getmsgTime()), String.valueOf(item.getfileType()), String.valueOf(item.getmyID()), String.valueOf(item.getcoupleID()), String.valueOf(item.getphoto()), String.valueOf(item.getbigo()), item.isBeingUpload() ? "1" : "0"});

	    String idx = "0";
	    // Reads the largest cid in the whole table and returns it as the new row's id. That is the
	    // row just inserted only while cid keeps increasing and no other insert runs in between.
	    // Returns "0" if no row is found.
	    strsql = "select cid from tb_chat order by cid desc limit 1";

	    Cursor cursor = myglobal.dbAdp.execQuery(strsql);
	    if ((cursor != null) && 
	    		(cursor.moveToNext()))
	    {
	      idx = cursor.getString(cursor.getColumnIndex("cid"));
	    }
	    if (cursor != null)
	    	cursor.close();

	    return idx;
	  }
	  
	  /**
	   * Runs only when MyUtil.isValid accepts lastIdx. It clears beingUpload and stores the msgID,
	   * and when filePath is non-null it also replaces content with that path.
	   */
	  public void updateMsgItem(String lastIdx, String msgID, String filePath)
	  {
	    if (MyUtil.isValid(lastIdx)) {
	      String strsql;
	      
	      if(filePath == null) {
	    	  strsql = "update tb_chat set beingUpload = '0', msgID = '" + msgID + "' where cid = " + lastIdx;
	      } else {
	    	  strsql = "update tb_chat set beingUpload = '0', msgID = '" + msgID + "', content = '" + filePath + "' where cid = " + lastIdx;
	      }
	      MyGlobal myglobal = MyGlobal.getInstance();
	      myglobal.dbAdp.execRawQuery(strsql);
	    }
	  }
	  
	  /**
	   * Never returns null. With no matching row the result is a freshly constructed MessageItem;
	   * with several, the loop leaves the last one's values.
	   */
	  public MessageItem getMsgItem(String cid) {
			MyGlobal myglobal = MyGlobal.getInstance();

			  String strsql = "select * from tb_chat where cid = '" + cid + "'";
			  Cursor cursor = myglobal.dbAdp.execQuery(strsql);
			  MessageItem item = new MessageItem();
			  if(cursor != null) {
				  while(cursor.moveToNext()) {
					  item.setPropWithCursor(cursor);
				  }
				  cursor.close();
			  }
			  return item;
			  
	  }
	  
	  /**
	   * Builds one multi-row insert: the first item starts the statement and each later item
	   * appends a values tuple, with nine bind arguments per item in column order. Example: 3
	   * items give 3 tuples and 27 arguments. Unlike addMsgItem, myID comes from myglobal.user's
	   * userID, not from the item, and beingUpload is not set.
	   */
	  public void addMsgItemList(ArrayList<MessageItem> items) {
		  if (isValidArr(items)) {
			  MyGlobal myglobal = MyGlobal.getInstance();

			  String strsql = "";
			  ArrayList<Object> bindArgs = new ArrayList<Object>();
			  for(MessageItem item : items) {
				  if(strsql.equals("")) {
					  strsql = "insert into tb_chat (nickName, msgID, content, msgTime, fileType, myID, coupleID, photo, bigo) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
				  } else {
					  strsql += ", (?, ?, ?, ?, ?, ?, ?, ?, ?)";
				  }
				  Collections.addAll(bindArgs,
						  String.valueOf(item.getnickName()), String.valueOf(item.getmsgID()), String.valueOf(item.getcontent()), String.valueOf(item.getmsgTime()), String.valueOf(item.getfileType()), String.valueOf(myglobal.user.getuserID()), String.valueOf(item.getcoupleID()), String.valueOf(item.getphoto()), String.valueOf(item.getbigo()));
			  }
			  if (MyUtil.isValid(strsql)) 
				  myglobal.dbAdp.execRawQuery(strsql, bindArgs.toArray());
		  }
	  }
	  
	  /**
	   * Returns every fileType=2 row for the pair, with no paging and no order by, so row order is
	   * left to the database.
	   */
	  public ArrayList<MessageItem> getImagePathList(String myID, String coupleID)
	  {
		  MyGlobal myglobal = MyGlobal.getInstance();

	    String strsql = "select * from tb_chat where fileType=2 and myID=" + myID + " and coupleID=" + coupleID;

	    ArrayList<MessageItem> arrTemp = new ArrayList<MessageItem>();
	    Cursor cursor = myglobal.dbAdp.execQuery(strsql);

	   if (cursor != null) {
		   while (cursor.moveToNext()) {
			   MessageItem item = new MessageItem();
			   item.setPropWithCursor(cursor);
			   arrTemp.add(item);
		   }
		   cursor.close();
	   }
	    return arrTemp;
	  }

	  
	  /**
	   * Returns false only when execRawQuery throws; deleting zero rows still counts as success.
	   */
	  public boolean clearMsgList(String myID, String coupleID) {
		    String strsql = "delete from tb_chat where myID = " + myID + " and coupleID = " + coupleID;
		    boolean isSuc = true;
		    MyGlobal myglobal = MyGlobal.getInstance();
		    try {
		      myglobal.dbAdp.execRawQuery(strsql);
		    } catch(Exception e) {
		      isSuc = false;
		    }
		    return isSuc;
		  }
	  
	  /**
	   * mType selects one of four columns in tb_private, and mType must be non-null since equals
	   * is called on it. Nothing runs unless MyUtil.isValid accepts Idx.
	   */
	  public void updatePrivate(String Idx, String mType, String mValue) {
		    if (MyUtil.isValid(Idx)) {
		      String strsql = "";
		      if(mType.equals("msgCycle")) {
		    	  strsql = "update tb_private set msgCycle = '" + mValue + "' where userIdx = " + Idx;
		      } else if(mType.equals("msgZan")) {
		    	  strsql = "update tb_private set msgZan = '" + mValue + "' where userIdx = " + Idx;
		      } else if(mType.equals("msgSuo")) {
		    	  strsql = "update tb_private set msgSuo = '" + mValue + "' where userIdx = " + Idx;
		      } else if(mType.equals("msgSound")) {
		    	  strsql = "update tb_private set msgSound = '" + mValue + "' where userIdx = " + Idx;
		      }
		      MyGlobal myglobal = MyGlobal.getInstance();

		      myglobal.dbAdp.execRawQuery(strsql);
		    }
		  }
		  
		  /**
		   * When a row exists and its userIdx parses to more than 0, its four settings are copied
		   * into MyGlobal's history. When no row exists, a row with all four set to "1" is
		   * inserted and "1" is saved for each. A null cursor does nothing.
		   */
		  public void setPrivate(int idx) {
		    String userId = String.valueOf(idx);
		    String strSql = "select * from tb_private where userIdx = " + userId;

		    MyGlobal myglobal = MyGlobal.getInstance();
		    Cursor cursor = myglobal.dbAdp.execQuery(strSql);
		    if (cursor != null) {
		    	if (cursor.moveToNext()) {	
		    		int bRegDone = MyUtil.getIntFromString(cursor.getString(cursor.getColumnIndex("userIdx")));
		    		if(bRegDone > 0) {
		    			String msgCycle = cursor.getString(cursor.getColumnIndex("msgCycle"));
		    			String msgZan = cursor.getString(cursor.getColumnIndex("msgZan"));
		    			String msgSuo = cursor.getString(cursor.getColumnIndex("msgSuo"));
		    			String msgSound = cursor.getString(cursor.getColumnIndex("msgSound"));
		    			myglobal.saveHistory("msgCycle", msgCycle);
		    			myglobal.saveHistory("msgZan", msgZan);
		    			myglobal.saveHistory("msgSuo", msgSuo);
		    			myglobal.saveHistory("msgSound", msgSound);
		    		}
		    	} else {
		    		String strsql = String.format("insert into tb_private (userIdx, msgCycle, msgZan, msgSuo, msgSound) values ('%s', '%s', '%s', '%s', '%s')", userId, "1", "1", "1", "1");
		    		myglobal.dbAdp.execRawQuery(strsql);
		    		myglobal.saveHistory("msgCycle", "1");
	    			myglobal.saveHistory("msgZan", "1");
	    			myglobal.saveHistory("msgSuo", "1");
	    			myglobal.saveHistory("msgSound", "1");
		    	}
		    	cursor.close();
		    }
		  }
	  
	  public void deleteMsgItem(String cid) {
		    String strsql = "delete from tb_chat where cid = " + cid;
		    MyGlobal myglobal = MyGlobal.getInstance();
		  
		    myglobal.dbAdp.execRawQuery(strsql);
		  }
	  
	/**
	 * Creates a new object on every call; instances keep no fields, so any instance behaves the
	 * same.
	 */
	public static ChatUtil getInstance() {
		return new ChatUtil();
	}

	/**
	 * Joins the parts with no URL encoding. Example: path "a.jpg", w "100", h "80" gives
	 * server_url + "getCropImage?url=" + server_img + "a.jpg&w=100&h=80".
	 */
	public String getCropPath(String path, String w, String h) {
		String url = MyHttpConnection.server_url + "getCropImage?url=" + MyHttpConnection.server_img
				+ path + "&w=" + w + "&h=" + h;
		return url;
	}
	
	public static void Vibrate(final Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
	
	/**
	 * Repeat index 1 means that after the first pass the pattern loops from its second element,
	 * skipping the leading delay, until cancelled; -1 plays it once.
	 */
	public static void Vibrate(final Context context, long[] pattern,boolean isRepeat) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

}
