package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.MessageItem;

import java.util.ArrayList;

import org.selrivo.util.ChatUtil;

@SuppressLint("HandlerLeak")
public class chatmainActivity extends MyBaseActivity implements View.OnClickListener {
	PullToRefreshListView lvList;
	ListView actualListView;
	EditText etSearch;
	ItemAdapter adapter=null;
	MyBroadcastReceiver MessageReceiver;
	int page_no=0;
	boolean refresh_start=false;
	boolean isMore=true;
	ArrayList<Integer> arrayIndex=new ArrayList<Integer>();
	ArrayList<MessageItem> arrayMessage = new ArrayList<MessageItem>();
	int curIndex=-1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_main_list);
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);	
		actualListView = lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);
		lvList.setMode(Mode.BOTH);
	 	if (savedInstanceState==null){  		
	 		arrayMessage.clear();
	 		arrayMessage.addAll(myglobal.arrayMessage);
	 		myglobal.arrayMessage.clear();
	 	}
	 	adapter = new ItemAdapter(this.mContext,arrayMessage);	 	
		actualListView.setAdapter(adapter);
		lvList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
					show_MessageItem();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				if (isMore && (getThread_flag() == false)){
    				setThread_flag(true);
					page_no++;
					myglobal.param1=Integer.toString(page_no);
					MyHttpConnection con=new MyHttpConnection();
					RequestParams params = new RequestParams();
					con.bRefresh=false;
					params.put("page", Integer.toString(page_no));
					params.put("searchKey", "");
					con.post(mContext, MyHttpConnection.getLastMessageList, params,handler);
				}
				else{
            		MyUtil.postRefreshComplete(lvList);
				}
			}
		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){ 
				if (position >= 0 && position <= arrayMessage.size()) {
					// list positions are offset by the pull-to-refresh header
					final int index = position-1 ;
	            	if (getThread_flag() == false){
	            		setThread_flag(true);
	            		myglobal.arrayMessage2.clear();
	            		curIndex=arrayIndex.get(index);
           		        MyHttpConnection con=new MyHttpConnection();
						RequestParams params = new RequestParams();
						params.put("coupleID", String.valueOf(arrayMessage.get(index).getcoupleID()));
						con.post(mContext, MyHttpConnection.getNoReceivedMsgList, params,handler);
						prog=ProgressDialog.show(mContext, "", "请稍等!", true);
						prog.setCancelable(true);
	            	}
				}
			}
		});
		etSearch = (EditText) findViewById(R.id.searchText);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		            handled = true;
		        }
		        return handled;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				performFilter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	 	IntentFilter myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("com.star.lianai.chat.NewChatMessage");
	    myIntentFilter.addAction("com.star.lianai.chat.RecvNewChatMessage");
		MessageReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(MessageReceiver, myIntentFilter);
	}	
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
        	if(intent!=null){
            	if(intent.getAction()!=null){
            		if(intent.getAction().equals("com.star.lianai.chat.NewChatMessage")){
            			show_MessageItem();
					}else if(intent.getAction().equals("com.star.lianai.chat.RecvNewChatMessage")){
            		}
				}
			}
		}
	}	
	
	private void show_MessageItem(){
		if (getThread_flag()){
    		MyUtil.postRefreshComplete(lvList);
		}
		else{
			refresh_start=true;
			setThread_flag(true);
			MyHttpConnection con=new MyHttpConnection();
			RequestParams params = new RequestParams();
			con.bRefresh=true;
			params.put("page", "0");
			params.put("searchKey", "");
			con.post(mContext, MyHttpConnection.getLastMessageList, params,handler);
		}
	}	
	
	public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// status "-7": ask for a new login
			if (myglobal.status.equals("-7")){
				if(prog!=null)	{
					prog.dismiss();
					prog=null;
				}	
				setThread_flag(false);
				refresh_start=false;
        		lvList.onRefreshComplete();
        		Intent theIntent = new Intent("com.star.love.action.Talogin");
	            LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			}
			else{
		        if(prog!=null)	{
		        	prog.dismiss();
					prog=null;
		        }	
			   switch(type){
					case MyHttpConnection.getLastMessageList:
						if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER){ 
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
							if (!refresh_start) page_no--;
							refresh_start=false;
						    lvList.onRefreshComplete();
			        		setThread_flag(false);					
						}else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
				   		    Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
				   		    if (!refresh_start) page_no--;
				   		    refresh_start=false;
					  	    lvList.onRefreshComplete();
					  	    setThread_flag(false);
				   		}
				   		else if(state==MyHttpConnection.NET_RESULT_OK){
				   			if(content.equals("1")){
				   				isMore=myglobal.isMore3;
				   				lvList.onRefreshComplete();
				   		        if (refresh_start){
				   		        	myglobal.arrayMessage.clear();
							     	myglobal.arrayMessage.addAll(myglobal.arrayMessage1);
							     	refresh_start=false;
							     	page_no=0;								     	
				   		        }
					            else
					            	myglobal.arrayMessage.addAll(myglobal.arrayMessage1);
					            performFilter(etSearch.getText().toString());
					            setThread_flag(false);
							}else{
								if (!refresh_start) page_no--;
								refresh_start=false;
								lvList.onRefreshComplete();
								setThread_flag(false);
							}
				   		}
						break;
					case MyHttpConnection.getNoReceivedMsgList:
						setThread_flag(false);
				   		if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER){ 
				   			Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				   		}else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
				   		    Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
				   		}
				   		else if(state==MyHttpConnection.NET_RESULT_OK){
				   			if(content.equals("1")){
				     		    ChatUtil.getInstance().addMsgItemList(myglobal.arrayMessage2);
        			            String selectedMemberIdx = String.valueOf(myglobal.arrayMessage.get(curIndex).getcoupleID());
        			            String selectedMemberName=myglobal.arrayMessage.get(curIndex).getnickName();
        					    Intent it=new Intent(mContext, chattingActivity.class);
								it.putExtra("selectedMemberIdx", selectedMemberIdx);
								it.putExtra("selectedMemberName", selectedMemberName);
								startActivity(it);
								myglobal.arrayMessage.get(curIndex).setnoReadCount(0);;
								adapter.notifyDataSetChanged();
				   			}
				   		}
			   		    break;				   			
				}
			}
        }
	};		
		
	public void onClick(View v) {
		int id= v.getId();
	}
		
	private void call_clear(){
		myglobal.arrayMessage.clear();
		myglobal.arrayMessage1.clear();	
		if(arrayMessage!=null){
			arrayMessage.clear();
	    }
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((event.getAction()== KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
				return false;
			}
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	@Override
	protected void onResume() {
		show_MessageItem();	
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (MessageReceiver != null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(MessageReceiver);
		}
		call_clear();
		super.onDestroy();
	}	
    
    public void performFilter(CharSequence s) {
		arrayIndex.clear();
		arrayMessage.clear();
		for (int i=0; i < myglobal.arrayMessage.size(); i++ ) {
			if (myglobal.arrayMessage.get(i).getnickName().contains(s)) {
				arrayIndex.add(i);
				arrayMessage.add(myglobal.arrayMessage.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}   	
	
	
	public class PersonViewHolder {
		ImageView ivItemIcon=null;
		ImageView i_vip=null;
		TextView tvTitle=null;
		TextView tv_Content=null; 
		TextView tvItemDate=null; 
		TextView tvItemTip=null; 
		LinearLayout l_pos1=null;
	}
	
	public class ItemAdapter extends BaseAdapter 
	{
		 private ArrayList<MessageItem> items;
		 public ItemAdapter(Context context,ArrayList<MessageItem> objects) {
			items=objects;
		}
	
		@Override
	    public int getCount() {
			return items.size();
	    }
	
		@Override
	    public MessageItem getItem(int position) {
			return items.get(position);
	    }
	
		@Override
	    public long getItemId(int position) {
			return position;
	    }
	
		@Override
		public View getView(int position,View convertView,ViewGroup parent){
	        View v = convertView;
	        PersonViewHolder viewHolder=null;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.list_item_xiaoxi, null);
	            viewHolder=new PersonViewHolder();
	            viewHolder.ivItemIcon=(ImageView)v.findViewById(R.id.ivItemIcon);
	            viewHolder.i_vip=(ImageView)v.findViewById(R.id.i_vip);
	            viewHolder.tvTitle=(TextView)v.findViewById(R.id.tvItemTitle);
	            viewHolder.tv_Content=(TextView)v.findViewById(R.id.tvItemContent);
	            viewHolder.tvItemDate=(TextView)v.findViewById(R.id.tvItemDate);
	            viewHolder.tvItemTip=(TextView)v.findViewById(R.id.tvItemTip);
	            viewHolder.l_pos1=(LinearLayout)v.findViewById(R.id.l_pos1);
	            v.setTag(viewHolder);
	        }
	        else
	        	viewHolder=(PersonViewHolder)v.getTag();
			MessageItem item = items.get(position);
	        if (item != null){
	           viewHolder.ivItemIcon.setVisibility(View.VISIBLE);
			   viewHolder.tvItemDate.setVisibility(View.VISIBLE);
	           viewHolder.tvItemTip.setVisibility(View.VISIBLE);
	           if (item.getnickName().equals(""))
					viewHolder.tvTitle.setText("未定");
	           else	
	        	    viewHolder.tvTitle.setText(item.getnickName());
	           if (item.getisVIP() == 1){ 
								viewHolder.i_vip.setVisibility(View.VISIBLE);
			       }else{
								viewHolder.i_vip.setVisibility(View.GONE);
			       }
	           String url ="";
	           String Iwidth=String.valueOf(MyUtil.convertDipToPixels(mContext, 100.0F));
	           if(!item.getphoto().equals("")){
	           	if(item.getphoto().indexOf("://") < 0)
                	url=(myglobal.getCropPath(item.getphoto(), Iwidth, Iwidth));
                else
                	url=(myglobal.getCropPath1(item.getphoto(), Iwidth, Iwidth));
	           }
			   imageLoader.displayImage(url, viewHolder.ivItemIcon,optionsIcon);					
               if (String.valueOf(item.getmsgTime()).equals(""))
	        	    viewHolder.tvItemDate.setText("");
	           else	  
	                viewHolder.tvItemDate.setText(String.valueOf(MyUtil.getDate(item.getmsgTime())));
	           if (item.getfileType()==1)
				    viewHolder.tv_Content.setText(myglobal.GetSendText(mContext, String.valueOf(item.getcontent())));
	           if (item.getfileType()==2)
				    viewHolder.tv_Content.setText("(图片)");
	           if (item.getfileType()==3)
				    viewHolder.tv_Content.setText("(语音)");
	           if (item.getfileType()==4)
				    viewHolder.tv_Content.setText("(位置)");
	           if (item.getnoReadCount() > 0){
								viewHolder.tvItemTip.setText(Integer.toString(item.getnoReadCount()));
								viewHolder.tvItemTip.setVisibility(View.VISIBLE);
			       }else{
								viewHolder.tvItemTip.setVisibility(View.GONE);
			       }					
			 }						 
		     return v;
	    }
	}

	
}
