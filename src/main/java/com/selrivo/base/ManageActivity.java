/*
 * Process-wide registry of activities keyed by name, so any screen can fetch another or finish
 * them all.
 */
package com.selrivo.base;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;

public class ManageActivity {
	private static HashMap m_mapAllActivity = new HashMap();	
	
	/**
	 * Adding under an existing name replaces the earlier activity.
	 */
	public static void addActiviy(String name, Activity activity){
		m_mapAllActivity.put(name, activity);
	}
	
	public static Activity getActivity(String name){
		return (Activity)m_mapAllActivity.get(name);
	}
	
	/**
	 * Entries stay in the map after finishing; an exception from one activity is swallowed so the
	 * loop continues.
	 */
	public static void closeAll(){
		Iterator iterActivity = m_mapAllActivity.values().iterator();
		while(iterActivity.hasNext()){
			try{
				Activity theAct = (Activity)iterActivity.next();
				 theAct.finish();
			}catch(Exception ex){}
        }
	}
}
