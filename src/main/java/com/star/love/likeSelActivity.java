/*
 * Shows a swipeable stack of couple profiles fetched from the server page by page, with a header
 * that names the front profile, shows its VIP badge and offers a like toggle. getCoupleList posts
 * a page request, and its reply arrives in handler. The handler moves the rows from
 * myglobal.arraycoupleList into arraycoupleList and rebuilds the card adapter. onSizeChange drops
 * the head entry as cards leave and asks for the next page when three or fewer remain. The base
 * class's thread flag allows one list or detail request at a time, and myglobal.page_f guards the
 * like request. Local broadcasts either mirror a like made elsewhere or force a reload from page
 * 0.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.coupleList;

import java.util.ArrayList;
import java.util.Collection;

public class likeSelActivity extends MyBaseActivity implements CardContainer.OnSizeChangeListener{	
	ImageView image;
	private CardContainer mCardContainer;
	public ArrayList<coupleList> arraycoupleList = new ArrayList<coupleList>();
	SimpleCardStackAdapter adapter;
	
	RelativeLayout r_parent;
	ImageView i_like;
	ImageView i_vip;
	TextView t_name;
	/**
	 * Zero-based page sent to the list endpoint; onSizeChange increments it, and a failed fetch of
	 * a later page rolls it back.
	 */
	int page_no=0;
	TextView t_type;
	/**
	 * Shared by every card bind and overwritten on each call, so it only holds the most recently
	 * built image URL.
	 */
	String url12="";
	/**
	 * Value sent as isFavor on the next like request: "1" when the head profile is not liked yet,
	 * "2" when it is, so pressing the button toggles it.
	 */
	String isFavor="1";
	/**
	 * Id of the profile at arraycoupleList.get(0), or "" when the list is empty; the like button
	 * does nothing while it is empty.
	 */
	String userId="";	
	MyBroadcastReceiver suoInfo;
	/**
	 * When true, the next successful list reply replaces arraycoupleList and resets paging; when
	 * false, it appends.
	 */
	boolean refresh_start=true;
	boolean isMore=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.like_sel);
        // Views and MyUtil.scWidth must be set before the first reply arrives, because the handler
        // and the card adapter read them.
        init_view();
        myglobal.page_f= false;
        getCoupleList();
        IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.love.action.SetSuo");
		myIntentFilter.addAction("com.star.love.action.SetSuoAll");
		suoInfo = new MyBroadcastReceiver();
		// Registered with the local manager, so only in-app broadcasts arrive; onDestroy
		// unregisters it.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(suoInfo, myIntentFilter);
	}
	public class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// tempId is set when a card image opens the detail page, so this branch only applies a
			// like made on that page to the profile still at the head.
			if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals("com.star.love.action.SetSuo")&&myglobal.tempId.equals(userId))
			{
				if(myglobal.suoId.equals("1"))
				{
					// suoId "1" means the profile is now liked: every copy in the list is marked,
					// and the button switches to the unlike state.
					setFavorVal(1);
					i_like.setBackgroundResource(R.drawable.like_btn_pressed);
					isFavor="2";
				}
				else if(myglobal.suoId.equals("2"))
				{
					setFavorVal(2);
					i_like.setBackgroundResource(R.drawable.like_btn);
					isFavor="1";
				}
			}
			else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals("com.star.love.action.SetSuoAll"))
			{
				// A full reload starts over at page 0 and replaces the list. The mode label is
				// refreshed only for VIP users; a request is silently skipped if another one is
				// still running.
				page_no=0;
				refresh_start=true;
				if(myglobal.user.getisVIP()==1)
					t_type.setText("精准模式");
				getCoupleList();
			}
			
		}
		
	}
  
    private void init_view() {    	
    	Button btn_type = (Button) findViewById(R.id.btn_type);
    	btn_type.setOnClickListener(this);  	
    	t_type = (TextView) findViewById(R.id.t_type);
    	if(myglobal.user.getisVIP()==1)
    		t_type.setText("精准模式");
    	else
    		t_type.setText("随机模式"); 
    	
    	DisplayMetrics dMetrics  = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(dMetrics);    	
        MyUtil.scWidth = dMetrics.widthPixels;
        MyUtil.scHeight = dMetrics.heightPixels; 
        // Card area is 3/5 of the screen width plus 20dp wide and 132dp taller. For a 1080px
        // screen where 20dp is 60px and 132dp is 396px, that gives 648+60=708 by 648+396=1044.
        int width=MyUtil.scWidth*3/5 + MyUtil.convertDipToPixels(mContext, 20);
        int height=MyUtil.scWidth*3/5 +MyUtil.convertDipToPixels(mContext, 132);
        
        RelativeLayout.LayoutParams btlo6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btlo6.width = width;
		btlo6.height = height;
		btlo6.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);		
		
		r_parent = (RelativeLayout) findViewById(R.id.r_parent);
		r_parent.setLayoutParams(btlo6);
		
    	mCardContainer = (CardContainer) findViewById(R.id.layoutview);
    	mCardContainer.setOnSizeChangeLst(this);
    	
    	i_like = (ImageView) findViewById(R.id.i_like);
        i_like.setOnClickListener(this);
        
        i_vip = (ImageView) findViewById(R.id.i_vip);
        t_name = (TextView) findViewById(R.id.t_name);
    }

    private void getCoupleList(){
    	
    	// A call made while another request holds the flag is dropped, not queued; the handler
    	// clears the flag when the reply arrives.
    	if(getThread_flag()==false)
    	{
    		setThread_flag(true);
    		MyHttpConnection con=new MyHttpConnection();
    		RequestParams params = new RequestParams(); 
    		params.put("page", String.valueOf(page_no));
    		params.put("userSex",String.valueOf(myglobal.user.getsex()));
    		// VIP users get the precise list and others the random one. Both replies take the same
    		// path in handler.
    		if(myglobal.user.getisVIP()==1)
    			con.post(mContext, MyHttpConnection.getPreciseCoupleList, params, handler);
    		else
    			con.post(mContext, MyHttpConnection.getRandomCoupleList, params, handler);
    	}
    } 
    @Override 
    public void onClick(View v) {  
    	
		switch (v.getId()) {
		case R.id.i_like:
			// page_f stays true until the favoriteCouple reply clears it, so repeated taps cannot
			// stack like requests.
			if(userId.equals("")||myglobal.page_f)
			{
				return;
			}
			
			MyUtil.touch_f=true;
			myglobal.page_f=true;
			MyHttpConnection con=new MyHttpConnection();
			RequestParams params = new RequestParams(); 
			params.put("coupleID", userId);
			// Sends the current toggle value. The local state only flips once the server answers
			// "1".
			params.put("isFavor", isFavor);
			con.post(mContext, MyHttpConnection.favoriteCouple, params, handler);
			break;
		case R.id.btn_type:
			if(myglobal.user.getisVIP()==1)
			{
				Toast.makeText(mContext, "现在是精准模式。", Toast.LENGTH_SHORT).show();
				return;
			}				
			// Leaving random mode needs a photo first, then a full profile (any empty text field
			// or zero numeric field counts as missing), and only then opens the VIP service
			// screen.
			if(myglobal.user.getphoto().equals(""))
			{
				showDialog1();
				return;
			}
			if(myglobal.user.getnickName().equals("")||myglobal.user.getage()==0
					||myglobal.user.getlivingName().equals("")||myglobal.user.getheight()==0
					||myglobal.user.getweight()==0||myglobal.user.geteducation()==0
					||myglobal.user.getmarriage()==0||myglobal.user.getnationality()==0
					||myglobal.user.getreligion()==0||myglobal.user.getddy()==0)
			{
				new AlertDialog.Builder(mContext)  
				.setTitle("提示")
				.setMessage("花6秒钟让我们了解您")  				
				.setPositiveButton("好吧", new DialogInterface.OnClickListener() {  
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {
				    	Intent it_intent=new Intent(mContext,PersonInfoActivity.class);
				    	startActivity(it_intent);
				    }  
				})  
				.setNegativeButton("不了", new DialogInterface.OnClickListener() {
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {
				    }  
				})
				.create().show();
				return;
			}	
			Intent it_intent=new Intent(this,vipServiceActivity.class);
			startActivity(it_intent);
			
			break;
		default:
			break;
		}
				
    	
    } 
    
    private void showDialog1(){
				
    	// Asks for a profile photo; the positive button broadcasts a request to switch to the
    	// user's own page, and declining shows a second confirmation from showDialog2.
    	new AlertDialog.Builder(mContext)  
		.setTitle("提示")
		.setMessage("来一张头像吧！")  
		.setPositiveButton("好的", new DialogInterface.OnClickListener() { 
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {
		    	Intent theIntent = new Intent("com.star.love.action.GOTO_WODE");
		    	LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		    }  
		})  
		.setNegativeButton("不了", new DialogInterface.OnClickListener() { 
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {
		    	showDialog2();
		    }  
		})  
		.create().show();
    }
    private void showDialog2(){
    	// Second chance after declining the photo prompt: the positive button sends the same
    	// GOTO_WODE broadcast, and the negative one just closes.
    	new AlertDialog.Builder(mContext)  
		.setTitle("提示")
		.setMessage("不展示自己了？")  
		.setPositiveButton("立即脱单", new DialogInterface.OnClickListener() { 
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {
		    	Intent theIntent = new Intent("com.star.love.action.GOTO_WODE");
		    	LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
		    }  
		})  
		.setNegativeButton("光棍到底", new DialogInterface.OnClickListener() {
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {
		    }  
		})
		.create().show();
    }
    
  @Override 
    protected void onDestroy(){ 
      super.onDestroy(); 
      // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
      if(suoInfo!=null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(suoInfo);
    } 

  // The back key is swallowed on this screen.
  @Override 
  public boolean onKeyDown(int keyCode, KeyEvent event) { 
	  // Returning false here skips super for the back key press, so the default back handling
	  // never starts; other keys still reach super.
	  if (event.getAction() == KeyEvent.ACTION_DOWN) { 
	  switch (keyCode){ 
	    case KeyEvent.KEYCODE_BACK: 
	      return false; 
	    } 
	  } 
	  return super.onKeyDown(keyCode, event); 
	} 

	/**
	 * Card adapter base class: wraps each card in a FrameLayout with an optional background layer
	 * and lets subclasses build the inner card view.
	 */
	public abstract class CardStackAdapter extends BaseAdapter {

		private final Object mLock = new Object();
		private ArrayList<coupleList> mData;

		final Context mContext;

		public CardStackAdapter(Context context) {
			mContext = context;
			// Both constructors bind to the activity's own arraycoupleList, so add and pop change
			// the list that onSizeChange and the handler use.
			mData = arraycoupleList;
		}

		public CardStackAdapter(Context context, Collection<? extends coupleList> items) {
			mContext = context;
			mData = arraycoupleList;
		}

		public void add(coupleList item) {
			synchronized (mLock) {
				mData.add(item);
			}
			notifyDataSetChanged();
		}

		public coupleList pop() {
			coupleList model;
			synchronized (mLock) {
				// Removes the last element, which is position 0 in getcoupleList's reversed order;
				// throws on an empty list.
				model = mData.remove(mData.size() - 1);
			}
			notifyDataSetChanged();

			return model;
		}

		@Override
		public Object getItem(int position) {
			return getcoupleList(position);
		}

		// Positions are counted from the end of the list.
		public coupleList getcoupleList(int position) {
			synchronized (mLock) {
				// Example: with 5 items, position 0 reads index 4 and position 4 reads index 0.
				return mData.get(mData.size() - 1 - position);
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view must have the layout built below: the wrapper, then an inner
			// background frame when shouldFillCardBackground is true, then the card as child 0.
			FrameLayout wrapper = (FrameLayout) convertView;
			if (wrapper == null) {
				wrapper = new FrameLayout(mContext);
				
				FrameLayout innerWrapper;
				if(shouldFillCardBackground()) {
					innerWrapper = new FrameLayout(mContext);
					innerWrapper.setBackgroundColor(mContext.getResources().getColor(R.color.card_bg));
					wrapper.addView(innerWrapper);
				} else {
					innerWrapper = wrapper;
				}
				View cardView = getCardView(position, getcoupleList(position), null, parent);
				innerWrapper.addView(cardView);
			} else {
				FrameLayout innerWrapper;
				if(shouldFillCardBackground()) {
					innerWrapper = (FrameLayout)wrapper.getChildAt(0);
				} else {
					innerWrapper = wrapper;
				}
				View cardView = innerWrapper.getChildAt(0);
				View convertedCardView = getCardView(position, getcoupleList(position), cardView, parent);
				// If the subclass built a new view instead of reusing the old one, the old card is
				// swapped for it.
				if(convertedCardView != cardView) {
					wrapper.removeView(cardView);
					wrapper.addView(convertedCardView);
				}
			}

			return wrapper;
		}
		
		public boolean shouldFillCardBackground() {
			return true;
		}
		
		public Context getContext() {
			return mContext;
		}

		protected abstract View getCardView(int position, coupleList model, View convertView, ViewGroup parent);
	}
	
	/**
	 * Concrete adapter that overrides count, item and id to read arrListItem in forward order, so
	 * position 0 is the first element.
	 */
	public final class SimpleCardStackAdapter extends CardStackAdapter {

		private ArrayList<?> arrListItem=null; 
		
		public SimpleCardStackAdapter(Context mContext,ArrayList<?> arrItem) {

			super(mContext);
			this.arrListItem=arrItem;
		}
		@Override
		public int getCount() {
			return arrListItem.size(); 
		}
		@Override
		public Object getItem(int position) {
			return arrListItem.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Ids are positions, so they are not stable when the list shrinks from the front.
			return position;
		}

		@Override
		public View getCardView(int position, coupleList model, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.std_card_inner1, parent, false);
				assert convertView != null;				
			}
			// The card is bound from arrListItem at this position, not from the model argument.
			coupleList item = (coupleList) arrListItem.get(position);
			// The image is a square 3/5 of the screen width, which fits the 3/5-plus-20dp card
			// area set up in init_view.
			int width=MyUtil.scWidth*3/5;
			int height=MyUtil.scWidth*3/5;
	        RelativeLayout.LayoutParams btlo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			btlo.width = width;
			btlo.height = height;
			image=(ImageView) convertView.findViewById(R.id.image);
			image.setLayoutParams(btlo);
	        image.setTag(Integer.toString(position));
	        image.setOnClickListener(new View.OnClickListener() { 
	    		  
	            @Override 
	            public void onClick(View v) { 
	            	// Opens the detail page for the header's userId, not for the card at this
	            	// position. tempId lets the receiver later match a like made on that page.
	            	if(getThread_flag()==false)
	            	{
	            		setThread_flag(true);
	            		myglobal.tempId = userId;
		    			MyHttpConnection con=new MyHttpConnection();
		    			RequestParams params = new RequestParams(); 
		    			params.put("coupleID", userId);
		    			con.post(mContext, MyHttpConnection.getCoupleIntroPage, params, handler); 
	            	}    			
	            } 
	        });
	       
			// Requests a 100dp square crop. Photo values without "://" go through getCropPath, and
			// full URLs go through getCropPath1.
			String Iwidth=String.valueOf(MyUtil.convertDipToPixels(mContext, 100));
			
		    if(item.getphoto().indexOf("://")<0)
		    	url12=myglobal.getCropPath(item.getphoto(), Iwidth, Iwidth);
			else
				url12=myglobal.getCropPath1(item.getphoto(), Iwidth, Iwidth);
		    imageLoader.displayImage(url12, image, optionsIcon);

			return convertView;
		}
	}
	
	public Handler handler = new Handler() 	  
	{
	    @SuppressLint("HandlerLeak") 
		@Override
	    public void handleMessage(Message msg)  
	    {  
			int type= msg.getData().getInt("type");	        
	        int state= msg.getData().getInt("state");
	        String content=msg.getData().getString("content");
	        // Status "-7" is handled before any reply type: every flag is cleared and a Talogin
	        // broadcast is sent instead of processing the reply.
	        if(!myglobal.status.equals("-7"))
	        {
	        	if(prog!=null)
	        	{
	        		prog.dismiss();
	        		prog = null;
	        	}        	
	        }
	        else
	        {
	        	if(prog!=null)
	        	{
	        		prog.dismiss();
	        		prog = null;
	        	}
				setThread_flag(false);
				myglobal.page_f=false;
	        	myglobal.voice_start = false;
				Intent theIntent = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
	        
	        	return;
	        }    
	        switch(type){
	        
	        case MyHttpConnection.getRandomCoupleList:  
	        case MyHttpConnection.getPreciseCoupleList:
	        	setThread_flag(false);
	        	if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER)
	        	{
	        		Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	        		// Undoes the page increment from onSizeChange, so the same page is requested
	        		// again next time. Nothing is undone on a refresh or at page 0.
	        		if(!refresh_start&&page_no>0)
	        			page_no--;
	        		refresh_start=false;
	        		return;
	        	}	        	
	        	else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT)
	        	{
	        		Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
	        		if(!refresh_start&&page_no>0)
	        			page_no--;
	        		refresh_start=false;
	        		return;
	        	}  
	        	else if(state==MyHttpConnection.NET_RESULT_OK)
	        	{
	        		// An empty page 0 leaves the stack unchanged. An empty later page wraps back
	        		// to page 0 and appends from there.
	        		if(page_no==0&&myglobal.arraycoupleList.size()==0)
	        		{
	        			return;
	        		}
	        		else if(page_no>0&&myglobal.arraycoupleList.size()==0)
	        		{
	        			page_no=0;
	        			refresh_start=false;
	        			getCoupleList();	        			
	        			return;
	        		}
	        		boolean isRestart=false;
	        		// After the two adjustments below, isRestart is true only for an appending
	        		// reply on a page above 0 with fewer than 10 rows, for example page 3 with 4
	        		// rows. That reply is appended, and page 0 is requested again to keep the
	        		// stack filled.
	        		if(myglobal.arraycoupleList.size()<10)
	        			isRestart=true;
	    			if(refresh_start)
	    			{
	    				if(myglobal.arraycoupleList.size()<10)
	    					isRestart=false;
	    				arraycoupleList.clear();	    				
		    	        arraycoupleList.addAll(myglobal.arraycoupleList);
		    	        myglobal.arraycoupleList.clear();
		    	        refresh_start=false;
		    	        page_no=0;
	    			}
	    			else
	    			{
	    				if(page_no==0&&myglobal.arraycoupleList.size()<10)
	    					isRestart=false;
	    				arraycoupleList.addAll(myglobal.arraycoupleList);
	    				myglobal.arraycoupleList.clear();
	    			}
	    			if(arraycoupleList.size()>0)
	    			{
	    				// A new adapter is built on every non-empty reply, so the container
	    				// rebinds to the whole current list.
	    				adapter = new SimpleCardStackAdapter(likeSelActivity.this,arraycoupleList);
			        	mCardContainer.setAdapter(adapter);
	    			}	        			
	    			if(isRestart)
	    			{
	    				page_no=0;
	    				refresh_start=false;
	    				getCoupleList();
	    			}	    		
	    			
	    			// Cannot be out of range here: the list received at least one row above.
	    			if(arraycoupleList.get(0).getnickName().equals(""))
	    	    		t_name.setText("未定");
	    	    	else
	    	    		t_name.setText(arraycoupleList.get(0).getnickName());
	    	    	
	    	    	if(arraycoupleList.get(0).getisVIP()==1)
	    	    		i_vip.setVisibility(View.VISIBLE);
	    	    	else
	    	    		i_vip.setVisibility(View.GONE);
	    	    	// The header and isFavor are reset from the head entry: an already liked
	    	    	// profile shows the pressed button and sends "2" next.
	    	    	if(arraycoupleList.get(0).getisFavor()==1)
	    	    	{
	    	    		i_like.setBackgroundResource(R.drawable.like_btn_pressed);
	    	    		isFavor="2";
	    	    	}
	    	    	else
	    	    	{
	    	    		i_like.setBackgroundResource(R.drawable.like_btn);
	    	    		isFavor="1";
	    	    	}
	    	    	userId=String.valueOf(arraycoupleList.get(0).getuserID());
	        	}	        		
	        	break;
	        case MyHttpConnection.favoriteCouple:
	        	// The like reply clears both guards set in onClick, and the thread flag too,
	        	// whatever the result.
	        	MyUtil.touch_f=false;
	        	setThread_flag(false);
				myglobal.page_f=false;
	        	if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER)
	        	{
	        		Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();	        		
	        		return;
	        	}	        	
	        	else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT)
	        	{
	        		Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
	        		return;
	        	}  
	        	else if(state==MyHttpConnection.NET_RESULT_OK&&content.equals("1"))
	        	{
	        		if(isFavor.equals("1"))
	        		{
	        			i_like.setBackgroundResource(R.drawable.like_btn_pressed);
	        			isFavor="2";
	        			setFavorVal(1);
	        		}
	        		else
	        		{
	        			// Unlike marks the head entry directly and then every entry with the same
	        			// id through setFavorVal.
	        			arraycoupleList.get(0).setisFavor("2");
	        			i_like.setBackgroundResource(R.drawable.like_btn);
	        			isFavor="1";
	        			setFavorVal(2);
	        		}	        			
	        	}
	        	break;
	        case MyHttpConnection.getCoupleIntroPage:
	        	setThread_flag(false);
	        	myglobal.voice_start = false;
	        	if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER)
				{
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					
					return;
				}	        	
				else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT)
				{
					Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
					return;
				}  
				else if(state==MyHttpConnection.NET_RESULT_OK&&content.equals("1"))
				{
					// The detail screen opens only on content "1". myglobal.tempId still names the
					// profile whose like state the receiver may update later.
					Intent it=new Intent(mContext,UserDetailActivity.class);
					startActivity(it);
				}
				
			break;
			default:
				break;
	        }
	        
	    }   
	};
	/**
	 * Called by CardContainer with a count: the head entry is dropped and the header moves to the
	 * next profile, or userId is cleared when none remain.
	 */
	@Override
	public void onSizeChange(int count) {
		if(arraycoupleList!=null&&arraycoupleList.size()>0)
		{
			arraycoupleList.remove(0);
			if(arraycoupleList.size()>0)
			{
			if(arraycoupleList.get(0).getnickName().equals(""))
	    		t_name.setText("未定");
	    	else
	    		t_name.setText(arraycoupleList.get(0).getnickName());
	    	
	    	if(arraycoupleList.get(0).getisVIP()==1)
	    		i_vip.setVisibility(View.VISIBLE);
	    	else
	    		i_vip.setVisibility(View.GONE);
	    	if(arraycoupleList.get(0).getisFavor()==1)
	    	{
	    		i_like.setBackgroundResource(R.drawable.like_btn_pressed);
	    		isFavor="2";
	    	}
	    	else
	    	{
	    		i_like.setBackgroundResource(R.drawable.like_btn);
	    		isFavor="1";
	    	}
	    	userId=String.valueOf(arraycoupleList.get(0).getuserID());
			}
			else
				userId="";
		}
		
		// Prefetch threshold: at count 3 with no request running, page_no goes from 0 to 1 and the
		// reply is appended.
		if(count<=3&&!getThread_flag())
		{
			page_no++;
			refresh_start=false;
			getCoupleList();
		}
	}
	
	/**
	 * Marks every entry whose id equals userId, duplicates from different pages included. userId
	 * must be numeric, because parseInt throws on "".
	 */
	private void setFavorVal(int val)
	{
		for(int i=0;i<arraycoupleList.size();i++)
		{
			if(arraycoupleList.get(i).getuserID()==Integer.parseInt(userId))
			{
				arraycoupleList.get(i).setisFavor(String.valueOf(val));
			}
		}
	}
}
