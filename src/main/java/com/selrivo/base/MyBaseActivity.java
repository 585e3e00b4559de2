/*
 * Base for screens that, on creation and again on every resume, reload the user record when it
 * looks incomplete and lazily create and open the shared database adapter held in the
 * application-wide global object.
 */
package com.selrivo.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;
import com.selrivo.db.DBAdapter;

abstract public class MyBaseActivity extends UIBaseActivity{
	public ProgressDialog prog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// String.valueOf never returns null, so the client-ID test only fires when that value's
		// text is empty.
		if(myglobal.user == null || myglobal.user.getphone() == null || String.valueOf(myglobal.user.getclientID()).length() < 1){
			MyUtil.loadUserInfo(mContext);
		}
		
		if(myglobal.dbAdp == null){
			myglobal.dbAdp = new DBAdapter(mContext);
			myglobal.dbAdp.open();
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();

        // Re-fetches the application object if the field is null, since every check below
        // dereferences it.
        if (myglobal == null) {
            myglobal = (MyGlobal) getApplicationContext();
        }
        if (myglobal.user == null || myglobal.user.getphone() == null || (String.valueOf(myglobal.user.getclientID())).length() < 1) {
            MyUtil.loadUserInfo(mContext);
        }

        if (myglobal.dbAdp == null) {
            myglobal.dbAdp = new DBAdapter(mContext);
            myglobal.dbAdp.open();
        }
    }
}
