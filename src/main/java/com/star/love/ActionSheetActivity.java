/*
 * A bottom action sheet. onCreate inflates one button per ActionItem in the "actionList" extra,
 * the first window-focus event animates the pane, and tapping an item or cancel animates it again
 * before the activity finishes. An item tap returns RESULT_OK with the item's Id under "selected".
 * Cancel and back clear myglobal.panel_f and finish without setting a result.
 */
package com.star.love;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.ExpandAnimation;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.ActionItem;

import java.util.ArrayList;

public class ActionSheetActivity extends MyBaseActivity implements View.OnClickListener {
	LinearLayout pushLayout = null;
	ArrayList<ActionItem> actionList;

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
	}

	boolean bFlag = false;
	int selected = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionsheet_layout);

		// The caller must supply this extra; a missing list fails at the size() call below.
		actionList = getIntent().getParcelableArrayListExtra("actionList");
		
        Button btn = (Button) findViewById(R.id.btnCancel);
        btn.setOnClickListener(this);
        
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentLayout.removeAllViews();
      
        LinearLayout v;
        for (int i=0; i < actionList.size(); i++) {
        	// Colors 0 and 1 both use the gray button layout; any other value uses the black one.
        	if (actionList.get(i).color == 0) {
        		// 灰色
		        v = (LinearLayout) vi.inflate(R.layout.actionsheet_gray_button, null);
        	} else if (actionList.get(i).color == 1) {
        		v = (LinearLayout) vi.inflate(R.layout.actionsheet_gray_button, null);
        	} else {
        		v = (LinearLayout) vi.inflate(R.layout.actionsheet_black_button, null);
        	}
    		
    		Button btnSelect = (Button) v.findViewById(R.id.btnSelect);
    		btnSelect.setText(actionList.get(i).title);
    		// The item's Id travels as a string tag and is parsed back on click, becoming the
    		// selected value returned to the caller.
    		btnSelect.setTag(Integer.toString(actionList.get(i).Id));
    		btnSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selected = MyUtil.getIntFromString((String) v.getTag());
					hidePane(201);
				}
			});
    		contentLayout.addView(v);
        }
        
        pushLayout = (LinearLayout) findViewById(R.id.pushLayout);
	}

	@Override
	public void onWindowFocusChanged ( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
		// bFlag makes the entry animation run only on the first focus change, by which point the
		// pane's height has been measured.
		if ( bFlag )
			return;
		bFlag = true;

		((RelativeLayout.LayoutParams)pushLayout.getLayoutParams()).bottomMargin = pushLayout.getHeight() * -1;
		pushLayout.setVisibility( View.GONE );
		ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
		pushLayout.startAnimation(expandAni);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			myglobal.panel_f = false;
			hidePane(200);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		myglobal.panel_f = false;
		super.onBackPressed();
	}

	/**
	 * Type 200 finishes without a result. Type 201 adds "selected" to the launching intent and
	 * returns it with RESULT_OK.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");

			switch (type) {
			case 200:
				finish();
				break;
			case 201:
				Intent it = getIntent();
				it.putExtra("selected", selected);
				setResult(RESULT_OK, it);
				finish();
				break;
			}
		}
	};

	private void gotoHandler(int type) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("content", "");
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Posts the type to the handler only when the animation ends, so the activity finishes after
	 * the pane has animated.
	 */
	protected void hidePane(final int type) {
		ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
		expandAni.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation  animation) {
			}
			public void onAnimationRepeat(Animation  animation) {
			}
			public void onAnimationEnd(Animation  animation) {
				gotoHandler(type);
			}
		});
		pushLayout.startAnimation(expandAni);
	}
}
