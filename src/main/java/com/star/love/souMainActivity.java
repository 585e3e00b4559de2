/*
 * Shows a paged, pull-to-refresh list of favourite couples from the server, with a flag that picks
 * one of two lists. Each row can toggle its lock state or open a detail page. Requests go out
 * through MyHttpConnection and every reply arrives in one Handler, which branches on the message
 * type. The base activity's thread flag allows one list or detail request at a time, and
 * myglobal.page_f guards the lock toggle separately. Fetched rows arrive in
 * myglobal.arrayFavorList; the handler moves them into the local list and clears the global one.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.FavorList;

import java.util.ArrayList;

@SuppressLint("HandlerLeak") 
public class souMainActivity extends MyBaseActivity implements View.OnClickListener{
	
	PullToRefreshListView lvList;
	ListView actualListView;
	ItemAdapter adapter = null;
	/**
	 * Last page asked for by a pull-up; page 0 always comes from show_FavorList. It is reset to 0
	 * when a refresh succeeds and decremented when a page fetch fails, so a retry asks for the
	 * same page.
	 */
	int page_no = 0;
	/**
	 * True while a page-0 request is pending; the handler uses it to choose between replacing and
	 * appending, and whether to roll back page_no on error.
	 */
	boolean refresh_start = false;
	/**
	 * Copied from myglobal.isMore2 after each successful list reply; once false, pull-up only ends
	 * the animation.
	 */
	boolean isMore = true;
	ImageView i_top;
	/**
	 * Sent as "flag" with every list request: "0" from t_suo, "1" from t_tasuo. It also selects
	 * the header image after a refresh.
	 */
	String suo_f = "0";
	/**
	 * Row whose lock state was flipped last, so the handler can flip it back if the server does
	 * not confirm.
	 */
	FavorList suo_item = null;

	/**
	 * Backing list shared by reference with the adapter, so every change here needs
	 * notifyDataSetChanged.
	 */
	ArrayList<FavorList> arrayFavorList = new ArrayList<FavorList>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.general_list_suo);
		
		RelativeLayout r_btn = (RelativeLayout)findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);
		
		i_top = (ImageView) findViewById(R.id.i_top);
		
		TextView t_suo = (TextView)findViewById(R.id.t_suo);
		t_suo.setOnClickListener(this);
		TextView t_suo1 = (TextView)findViewById(R.id.t_tasuo);
		t_suo1.setOnClickListener(this);
		
		// Cleared on entry so the lock toggle starts available.
		myglobal.page_f = false;
		
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		actualListView = lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);
		// BOTH lets pull-down reload page 0 and pull-up append the next page.
		lvList.setMode(PullToRefreshBase.Mode.BOTH);
		
		// On first creation the list is seeded from rows already held in myglobal.arrayFavorList,
		// which is then emptied. show_FavorList below reloads page 0 in either case.
		if (savedInstanceState == null) {
			arrayFavorList.clear();
			arrayFavorList.addAll(myglobal.arrayFavorList);
	 		myglobal.arrayFavorList.clear();
		}
		adapter = new ItemAdapter(mContext, arrayFavorList);
		actualListView.setAdapter(adapter);
		show_FavorList();

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				show_FavorList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without this branch the refresh animation would keep spinning when no further
				// page exists or another request is pending.
				if (isMore && !getThread_flag()) {
					// 禁止线程相互争夺
					setThread_flag(true);
					
					// Incremented before the request; both error branches in the handler undo it.
					page_no++;

					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					con.bRefresh = false;
					params.put("page", Integer.toString(page_no));
					params.put("flag", suo_f);	
					con.post(mContext, MyHttpConnection.getFavorList, params, handler);		
				} else
					MyUtil.postRefreshComplete(lvList);
			}
		});
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offset by one for the header the refreshable list carries at position 0, so
                // tapping the first row gives position 1 and n = 0.
                int n = position - 1;
                if (n >= 0 && n < arrayFavorList.size()) {
                	if (!getThread_flag()) {
	                	setThread_flag(true);
                	
			    		myglobal.tempId = String.valueOf(arrayFavorList.get(n).getcoupleID());		
			    			
				   		MyHttpConnection con = new MyHttpConnection();
						RequestParams params = new RequestParams(); 
						params.put("coupleID", String.valueOf(arrayFavorList.get(n).getcoupleID()));						
						con.post(mContext, MyHttpConnection.getCoupleIntroPage, params, handler);
						
			    		// Dismissed by the handler when any reply arrives; being cancelable lets
			    		// the user close it while the thread flag stays set.
			    		prog = ProgressDialog.show(mContext, "", "请稍等!",true);
			    		prog.setCancelable(true);			
                	}
                }
            }
        });
	}
	
    private void show_FavorList() {
    	if (getThread_flag()) {			// 已有请求进行中时只结束刷新动画。
			MyUtil.postRefreshComplete(lvList);
    	}
    	else {
	    	// Marks the reply as a replacement of the whole list rather than an appended page.
	    	refresh_start = true;
	    	setThread_flag(true);
	    
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			con.bRefresh = true;
			params.put("page", "0");			
			params.put("flag", suo_f);		
			con.post(mContext, MyHttpConnection.getFavorList, params, handler);	    	
    	}	    	
	}
    
    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.r_Back:
			finish();
			break;
		case R.id.t_suo:{
			if (!getThread_flag())		// 请求进行中时不换列表
				suo_f = "0";
			// Still called when busy: it then only ends the refresh animation, and suo_f keeps its
			// old value.
			show_FavorList();
			break;
		}			
		case R.id.t_tasuo:{
			if (!getThread_flag())
				suo_f = "1";
			show_FavorList();
			break;
		}			
		}		
	}
	
    /**
     * Empties both the global and local lists so no rows carry over to the next time this screen
     * opens.
     */
    private void call_clear() {
    	myglobal.arrayFavorList.clear();
    	if(arrayFavorList != null) {
        	arrayFavorList.clear();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the lists before finishing; other keys fall through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	call_clear();
            	finish();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Holds the activity's list itself rather than a copy.
     */
    public class ItemAdapter extends BaseAdapter {

        private ArrayList<FavorList> items;

        public ItemAdapter(Context context, ArrayList<FavorList> objects) {
            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FavorList getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since rows have no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            PersonViewHolder viewHolder;
            // A new row view is inflated only when none is recycled; the holder saves repeating
            // findViewById on each bind.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_item_favor, null);
                viewHolder = new PersonViewHolder();
                viewHolder.r_suo = (RelativeLayout) v.findViewById(R.id.r_suo);
                viewHolder.tvItemTitle = (TextView) v.findViewById(R.id.tvItemTitle);
                viewHolder.tvItemContent = (TextView) v.findViewById(R.id.tvItemContent);
                viewHolder.ivItemIcon = (ImageView) v.findViewById(R.id.ivItemIcon);
                viewHolder.i_vip = (ImageView) v.findViewById(R.id.i_vip);
                viewHolder.i_suo = (ImageView) v.findViewById(R.id.i_suo);           
                v.setTag(viewHolder);
            }
            else {
            	viewHolder = (PersonViewHolder)v.getTag();
            }

            FavorList item = items.get(position);
    	    if (item != null) {    	    	
    	    	if (item.getisVIP() == 1)
    	    		viewHolder.i_vip.setVisibility(View.VISIBLE);
    	    	else
    	    		viewHolder.i_vip.setVisibility(View.GONE);
    	    	
		        // An empty nickname shows a placeholder title.
		        if (item.getnickName().equals(""))
		        	viewHolder.tvItemTitle.setText("未定");
		        else
		        	viewHolder.tvItemTitle.setText(item.getnickName());
		        
		        // 设置按钮显示的背景。
		        if (item.getisFavor() > 0) {
		        	viewHolder.i_suo.setBackgroundResource(R.drawable.icon_message_pressed);
		        }	    		                
		        else {
		        	viewHolder.i_suo.setBackgroundResource(R.drawable.icon_message);
		        }	

		    	// Each bind overwrites the tag with the current position, so a recycled button
		    	// always reports the row it now shows.
		    	viewHolder.r_suo.setTag(Integer.toString(position));
		    	viewHolder.r_suo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    // The row index is read back from the tag at click time.
					    int n = MyUtil.getIntFromString((String)v.getTag());
						FavorList item = items.get(n);
					    if (n >= 0 && n < items.size()) {
							// page_f blocks further toggles until the favoriteCouple reply clears
							// it.
							if (!myglobal.page_f) {		
								myglobal.page_f = true;
								suo_item = item;
								
								// The local state flips before the request is sent; "2" asks to
								// unlock, "1" asks to lock. Example: isFavor 3 becomes 0 and "2"
								// is sent.
								if (item.getisFavor() > 0) {            			// 变成解锁
									item.setisFavor(0);
			           			
									MyHttpConnection con = new MyHttpConnection();
									RequestParams params = new RequestParams();
									params.put("coupleID", String.valueOf(item.getcoupleID()));
									params.put("isFavor", "2");
									con.post(mContext, MyHttpConnection.favoriteCouple, params, handler);		
				           		}
				           		else {       										// 变成加锁
				           			item.setisFavor(1);
					           		
					           		MyHttpConnection con = new MyHttpConnection();
									RequestParams params = new RequestParams();
									params.put("coupleID", String.valueOf(item.getcoupleID()));
									params.put("isFavor", "1");
									con.post(mContext, MyHttpConnection.favoriteCouple, params, handler);					           				
				           		}				
				           		
				           		// Redraws the icon at once instead of waiting for the server.
				           		notifyDataSetChanged();
				           	}
					    }			   
					}
				});
		        
		        if (item.getfriendCount().equals("")) {
		        	viewHolder.tvItemContent.setText("0位熟人");
		        }
		        else {
		        	viewHolder.tvItemContent.setText(String.valueOf(item.getfriendCount())+"位熟人");
		        }
		        
		        String url12 = "";
		        // 100 dp in pixels, used as both the crop width and height.
		        String Iwidth = String.valueOf(MyUtil.convertDipToPixels(mContext, 100.0F));
		        if (!item.getphoto().equals(""))
		        {
			        // Names without "://" go through getCropPath and full URLs through
			        // getCropPath1; an empty photo passes an empty URL to the image loader.
			        if (item.getphoto().indexOf("://")<0)
			        	url12 = myglobal.getCropPath(item.getphoto(), Iwidth, Iwidth);
			        else
			        	url12 = myglobal.getCropPath1(item.getphoto(), Iwidth, Iwidth);
		        }			        
		        imageLoader.displayImage(url12, viewHolder.ivItemIcon, optionsIcon);		        
			}
			return v;
        } 
    }
    
	public class PersonViewHolder {
		RelativeLayout r_suo;
		ImageView i_vip;
		ImageView ivItemIcon;
		ImageView i_suo;
		TextView tvItemTitle;
		TextView tvItemContent;
	}
	
	/**
	 * Every reply carries its request type, a result state and the response body in the message's
	 * data bundle.
	 */
	public Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak") 
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");						
			
			// This status is checked before the type. Every request type resets the dialog, both
			// guards and the refresh animation, then broadcasts a login action; refresh_start and
			// page_no are left unchanged.
			if(myglobal.status.equals("-7")){				
				if (prog != null) {
	        		prog.dismiss();
	        		prog = null;
	        	}		
	   		 	setThread_flag(false);
	   		 	myglobal.page_f = false;
				lvList.onRefreshComplete();
				
				Intent theIntent = new Intent("com.star.love.action.Talogin");		
		   		LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			}
			else {
				if (prog != null) {
	        		prog.dismiss();
	        		prog = null;
	        	}		
				
				switch (type) {
	    		        	
				    // page_f is cleared first, so a new toggle is allowed whatever the outcome.
				    case MyHttpConnection.favoriteCouple: { 					// 加锁/解锁
				    	myglobal.page_f = false;
				    	
				    	if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
						}							
						else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
							Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
						}
						else if (state == MyHttpConnection.NET_RESULT_OK) {
							if(content.equals("1")) {
				        		adapter.notifyDataSetChanged(); 
				        		
				        		Intent theIntent = new Intent("com.star.love.action.SetSuoAll");		
				           		LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
				        	}
						}
						// Any result other than OK with body "1" reverts the optimistic flip.
						// Example: a lock set isFavor to 1, the server errors, and it returns to
						// 0.
						if (state != MyHttpConnection.NET_RESULT_OK || !content.equals("1")) {		// 未保存：恢复本地的锁状态
							suo_item.setisFavor(suo_item.getisFavor() > 0 ? 0 : 1);
							adapter.notifyDataSetChanged();
						}
						break;
				    }
				    // The thread flag is released before the detail page opens, so the list is
				    // usable again on return.
				    case MyHttpConnection.getCoupleIntroPage: { 					// 用户详情
				    	setThread_flag(false);
				    	if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
						}							
						else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
							Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
						}
						else if (state == MyHttpConnection.NET_RESULT_OK) {
							if(content.equals("1")) {
								Intent it = new Intent(mContext, UserDetailActivity.class);
				      	   		startActivity(it); 
				        	}
						}
						break;
				    }
				    case MyHttpConnection.getFavorList: { 					// 锁人
	        			if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
							
							// Only a failed pull-up moved page_no forward, so only that case is
							// rolled back.
							if (!refresh_start)
								page_no--;
							refresh_start = false;
							lvList.onRefreshComplete();
							setThread_flag(false);
						}							
						else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
							Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
							
							if (!refresh_start)
								page_no--;
							refresh_start = false;
							lvList.onRefreshComplete();
							setThread_flag(false);
						}
						else if (state == MyHttpConnection.NET_RESULT_OK) {
							isMore = myglobal.isMore2;
							
							lvList.onRefreshComplete();
				    		// A refresh replaces the rows, resets paging, sets the header image
				    		// for the current flag, stores favorCount as "0" and broadcasts a
				    		// badge redraw.
				    		if (refresh_start) {	
					    		arrayFavorList.clear();
					    		arrayFavorList.addAll(myglobal.arrayFavorList);
				    			myglobal.arrayFavorList.clear();
				    			refresh_start = false;
				    			page_no = 0;
				    			
				    			if (suo_f.equals("0"))
			    					i_top.setBackgroundResource(R.drawable.suo1);
			    				else
			    					i_top.setBackgroundResource(R.drawable.suo2);
				    			
				    			MyUtil.putStringPreferences(mContext, "favorCount", "0");
				    			
				    			Intent theIntent = new Intent("com.star.lianai.chat.RedrawBadge");		
				                LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
				    		}
				    		else {
				    			// A pull-up page is appended after the existing rows.
				    			arrayFavorList.addAll(myglobal.arrayFavorList);
				    			myglobal.arrayFavorList.clear();
				    		}			    		
							adapter.notifyDataSetChanged();
			    			// The thread flag is released only after the new rows are in place.
			    			setThread_flag(false);
						}
						break;
					}
				}
			}
		}
	};	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		// Reloads page 0 whenever the list is empty on resume, including after a re-creation that
		// started with no rows.
		if (arrayFavorList == null || arrayFavorList.size() == 0)
			show_FavorList();
		super.onResume();
	}
	 
    @Override	
	protected void onDestroy() {
    	super.onDestroy();
    }
    
}
