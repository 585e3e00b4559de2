/*
 * Tab-host counterpart of the base screen: creation binds the application global and this activity
 * as context, and each resume repeats the user reload and lazy database opening before calling the
 * superclass. A lock-guarded boolean lets subclasses share a flag across threads.
 */
package com.selrivo.base;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;
import com.selrivo.db.DBAdapter;

abstract public class MyBaseTabActivity extends TabActivity {
	protected MyGlobal myglobal;
	protected Context mContext;
	public ProgressDialog prog = null;
	

	/**
	 * Reads and writes both synchronize on lock_thread_flag, so a worker thread and the UI thread
	 * see each other's updates.
	 */
	private boolean thread_flag = false;
	private final Object lock_thread_flag = new Object();
	protected void setThread_flag(boolean value){
		synchronized(lock_thread_flag){
			thread_flag = value;
		}
	}
	protected boolean getThread_flag(){
		synchronized(lock_thread_flag){
			return thread_flag;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myglobal = (MyGlobal)getApplicationContext();
		mContext = this;
		if(myglobal.user == null || myglobal.user.getphone() == null || String.valueOf(myglobal.user.getclientID()).length() < 1){
			MyUtil.loadUserInfo(mContext);
		}
		
	}
	
	@Override
	protected void onResume() {
		if(myglobal == null){
			myglobal = (MyGlobal)getApplicationContext();
		}
		if(myglobal.user == null || myglobal.user.getphone() == null || String.valueOf(myglobal.user.getclientID()).length() < 1){
			MyUtil.loadUserInfo(mContext);
		}
		
		// onCreate skips this step, so the adapter is first opened on the resume that follows
		// creation.
		if(myglobal.dbAdp == null){
	    	myglobal.dbAdp = new DBAdapter(mContext);
			myglobal.dbAdp.open();
	    }
		
		super.onResume();
	}
	
 	/**
 	 * The empty body skips the superclass restore, so saved tab state is not reapplied.
 	 */
 	@Override
	protected void onRestoreInstanceState(Bundle state) {
	}
}
