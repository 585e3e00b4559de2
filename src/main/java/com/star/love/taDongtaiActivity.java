/*
 * Shows a pull-to-refresh, paged list of posts for the id passed as "cIdx": each post has text, a
 * like count, and may also have a voice clip and a row of image thumbnails. Rows arrive through
 * myglobal.arrayTalkList1, a shared buffer that the activity copies into arrayTalkList and then
 * clears. Page 0 (pull down, or a refresh) replaces the list, and later pages (pull up) are
 * appended. All network results come back through one Handler that switches on the request type. A
 * request in flight is guarded by the base-class thread flag, while like, delete and voice
 * playback share myglobal.voice_start as a single busy flag. With call_type 0 the rows offer
 * delete; with any other value they offer a like toggle.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.TalkList;

import java.io.IOException;
import java.util.ArrayList;


@SuppressLint("HandlerLeak")
public class taDongtaiActivity extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Pull-to-refresh wrapper; actualListView is the ListView inside it that holds the adapter and
	 * the item click listener.
	 */
	PullToRefreshListView lvList;
	ListView				actualListView;
	
	ItemAdapter adapter = null;
	
	/**
	 * Last page requested: a refresh resets it to 0, load-more increments it before sending, and a
	 * failed load-more decrements it back.
	 */
	int 		page_no = 0;
	/**
	 * 0 shows the delete button on each row; any other value shows the like toggle and changes the
	 * title.
	 */
	int call_type = 0;
	/**
	 * Sent as "coupleID" with every list request.
	 */
	int cIdx = 0;
	/**
	 * Screen width in pixels; the image strip is width/3 tall and each thumbnail is sized from it.
	 */
	int		width = 0;
	/**
	 * Index of the row whose voice clip is marked playing, or -1 when none, so starting a new clip
	 * can clear the old row's icon.
	 */
	int curClickPos = -1;
	/**
	 * Post whose like toggle is awaiting a server reply, kept so the handler can undo the
	 * optimistic change on failure.
	 */
	TalkList zanItem = null;
	/**
	 * True while a page-0 request is pending; the handler uses it to choose between replacing and
	 * appending, and to decide whether to roll back page_no.
	 */
	boolean refresh_start = false;
	/**
	 * Copied from myglobal.isMore3 after each successful page; once false, pulling up only ends
	 * the refresh animation.
	 */
	boolean isMore = true;
	private MediaPlayer			    mPlayer = null;
	
	/**
	 * Backing list shared with the adapter by reference, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<TalkList> arrayTalkList = new ArrayList<TalkList>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.general_list);
		
		cIdx = getIntent().getIntExtra("cIdx", 0);
		call_type = getIntent().getIntExtra("call_type", 0);
		
		RelativeLayout r_btn = (RelativeLayout) findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title depends on call_type; for another user's list it also depends on whether the
		// logged-in user's sex value is 1.
		if (call_type == 0)
		{
			tvTitle.setText("我的动态");
		}
		else
		{
			if (myglobal.user.getsex() == 1)
				tvTitle.setText("她的动态");
			else
				tvTitle.setText("他的动态");
		}
		
		width = MyGlobal.SCR_WIDTH;
		
		lvList 			= (PullToRefreshListView) findViewById(R.id.lvList);
		actualListView 	= lvList.getRefreshableView();
        lvList.setScrollingWhileRefreshingEnabled(true);
		lvList.setMode(PullToRefreshBase.Mode.BOTH);
			
        // On a fresh start, take the preloaded rows and empty the shared buffer so that later
        // responses, which land in the same buffer, hold only new rows.
        if (savedInstanceState == null)
        {
	        arrayTalkList.clear();
			arrayTalkList.addAll(myglobal.arrayTalkList1);
			myglobal.arrayTalkList1.clear();
        }
        
		adapter 		= new ItemAdapter(mContext,arrayTalkList);
		actualListView.setAdapter(adapter);
		
		// Always asks for page 0 on create; when it arrives it replaces the preloaded rows.
		show_TalkList();
        
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				show_TalkList();
			}
				
			// Load-more runs only if more pages exist and no request is in flight; e.g. with page
			// 0 shown it sends page=1, and a failure sets page_no back to 0.
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(isMore == true && getThread_flag() == false)
				{
					setThread_flag(true);
					page_no++;
					
					myglobal.param1 = Integer.toString(page_no);
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					con.bRefresh = false;
					params.put("page", Integer.toString(page_no));
					params.put("coupleID", String.valueOf(cIdx));
					con.post(mContext, MyHttpConnection.getTalkListWithUserID, params, handler);
				}
				else
				{
					// Nothing is sent, so the pull-up indicator has to be released explicitly.
					MyUtil.postRefreshComplete(lvList);
				}
			}
        });
        
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions here are shifted by one relative to arrayTalkList, so the first post
				// arrives as position 1.
				position = position-1;
				if (position <0||position >= arrayTalkList.size())
					return;
			}
		});
        
		// Listens for the local "talkVoiceEnd" action; the receiver is unregistered in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.love.action.talkVoiceEnd");
		talkVoice = new MyBroadcastReceiver(); 
		LocalBroadcastManager.getInstance(mContext).registerReceiver(talkVoice, myIntentFilter);
	}
	
	/**
	 * If a request is already running, this only stops the refresh animation; otherwise it marks a
	 * refresh and asks for page 0 with bRefresh set.
	 */
	private void show_TalkList() {
		if (getThread_flag() == true)
			MyUtil.postRefreshComplete(lvList);
		else
		{
			refresh_start = true;
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			con.bRefresh = true;
			params.put("page", "0");
			params.put("coupleID", String.valueOf(cIdx));
			con.post(mContext, MyHttpConnection.getTalkListWithUserID, params, handler);
		}
	}
	
	/**
	 * Reads "type", "state" and "content" from the message bundle; type selects the request that
	 * finished and state its outcome.
	 */
	public Handler handler = new Handler()
	{		
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int		    type          = msg.getData().getInt("type");
			int		    state         = msg.getData().getInt("state");
			String 			content = msg.getData().getString("content");
			
			// A global status of "-7" overrides every result: it clears both busy flags and
			// broadcasts the "Talogin" action without touching the list.
			if(myglobal.status.equals("-7"))
			{
				if(prog!=null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				myglobal.voice_start = false;
				Intent theIntent = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
				return;
			}
			if(prog!=null) {
				prog.dismiss();
				prog = null;
			}
			switch(type)
			{
				// The like was already applied on screen before sending; on any non-OK state it is
				// reverted, e.g. isZan 0→1 with count 5→6 becomes 0 and 6−1=5.
				case MyHttpConnection.zanTalk:
					myglobal.voice_start = false;
					setThread_flag(false);
					if(state!=MyHttpConnection.NET_RESULT_OK)	// 没赞成，恢复原来的赞
					{
						zanItem.setisZan(1 - zanItem.getisZan());
						zanItem.setzanCount(zanItem.getzanCount() + (zanItem.getisZan() == 1 ? 1 : -1));
						adapter.notifyDataSetChanged();
					}
					if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER)
					{
						Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();

						break;
					}
					if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					{
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();

						break;
					}
					
					break;
				// A failed load-more rolls back page_no so a retry asks for the same page; a
				// failed refresh leaves page_no as it was.
				case MyHttpConnection.getTalkListWithUserID:
					if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER)
					{
						Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
						if(refresh_start == false)
							page_no--;
						refresh_start = false;
						lvList.onRefreshComplete();
						setThread_flag(false);
						break;
					}
					else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					{
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
						if(refresh_start == false)
							page_no--;
						refresh_start = false;
						lvList.onRefreshComplete();
						setThread_flag(false);
						break;
					}
					else if(state==MyHttpConnection.NET_RESULT_OK)
					{
						isMore = myglobal.isMore3;
						
						lvList.onRefreshComplete();
						// A refresh replaces every row and resets page_no and curClickPos, because
						// row indexes no longer match; load-more appends the buffer instead.
						if(refresh_start ==  true)
						{
							arrayTalkList.clear();
							arrayTalkList.addAll(myglobal.arrayTalkList1);
							myglobal.arrayTalkList1.clear();
							refresh_start = false;
							page_no = 0;
							curClickPos = -1;
						}
						else
						{
							arrayTalkList.addAll(myglobal.arrayTalkList1);
							myglobal.arrayTalkList1.clear();
						}
						
						adapter.notifyDataSetChanged();
						setThread_flag(false);
					}
					break;
				// After a delete, the list is reloaded from page 0 only when the server content is
				// "1".
				case MyHttpConnection.delTalk:
					
					setThread_flag(false);
					myglobal.voice_start = false;
					if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER)
					{
						Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();

						break;
					}
					if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					{
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();

						break;
					}
					if (state == MyHttpConnection.NET_RESULT_OK && content.equals("1"))
						show_TalkList();
					break;
			}
		}
	};

	/**
	 * Adapter over the activity's list that binds each post to a recycled row through
	 * PersonViewHolder.
	 */
	public class ItemAdapter extends BaseAdapter {
		
		public ItemAdapter(Context context, ArrayList<TalkList> objects) {
			items = objects;
		}
		private ArrayList<TalkList> items;
	 
		@Override
		public int getCount() {
			return items.size();
		}
	 
		@Override
		public TalkList getItem(int position) {
			return items.get(position);
		}
	 
		@Override
		public long getItemId(int position) {
			return position;
		}
	 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
	 
			PersonViewHolder viewHolder;
	 
			// Views are inflated and looked up once per new row; the holder is stored in the row's
			// tag for later reuse.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				v = inflater.inflate(R.layout.list_item_tadongtai, null);
	 
				viewHolder = new PersonViewHolder();
				viewHolder.secImagesParent = (LinearLayout) v.findViewById(R.id.li_image_frame);
				viewHolder.secImages = (LinearLayout) v.findViewById(R.id.secImages);
				viewHolder.l_like = (LinearLayout) v.findViewById(R.id.l_like);
				viewHolder.r_voice = (RelativeLayout) v.findViewById(R.id.r_voice);
				
				viewHolder.tvTitle	= (TextView) v.findViewById(R.id.tvItemTitle);
				viewHolder.tv_voice = (TextView) v.findViewById(R.id.tv_voice);
				viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				viewHolder.tv_like = (TextView) v.findViewById(R.id.tv_like);
				viewHolder.tv_del = (TextView) v.findViewById(R.id.tv_del);
				
				viewHolder.i_voice	= (ImageView) v.findViewById(R.id.i_voice);
				viewHolder.i_like	= (ImageView) v.findViewById(R.id.i_like);
				
				v.setTag(viewHolder);
			} else {
				viewHolder = (PersonViewHolder) v.getTag();
			}
	 
			final TalkList item = items.get(position);
			if (item != null) {
				if(call_type == 0)
				{
					viewHolder.tv_del.setVisibility(View.VISIBLE);
					// The row index is stored as a string tag and read at click time, because
					// recycled views are re-tagged for each new position.
					viewHolder.tv_del.setTag(Integer.toString(position));
					viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							final int position = MyUtil.getIntFromString((String)v.getTag());
							if (position <0||position >= items.size())
								return;
							
							new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage("您确定要删除这条动态吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									TalkList item = items.get(position);
									
									// The delete is sent only when no other like, delete or
									// playback holds voice_start; the handler clears the flag on
									// the reply.
									if(myglobal.voice_start==false)
									{
										myglobal.voice_start = true;
										
										MyHttpConnection con = new MyHttpConnection();
    									RequestParams params = new RequestParams();
    									params.put("talkID", String.valueOf(item.gettalkID()));
    									con.post(mContext, MyHttpConnection.delTalk, params, handler);
									}
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							})
							.create()
							.show();
							
						}
					});
				}
				else
					viewHolder.tv_del.setVisibility(View.GONE);
				
				viewHolder.tvTitle.setText(item.getcontent());
				
				if (item.getisZan() == 1)
					viewHolder.i_like.setBackgroundResource(R.drawable.like_red_btn);	
				else
					viewHolder.i_like.setBackgroundResource(R.drawable.like_grey_btn);
				
				
				// Like toggles exist only when viewing another user's posts.
				if (call_type != 0)
				{
					viewHolder.l_like.setTag(Integer.toString(position));
					viewHolder.l_like.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							int position = MyUtil.getIntFromString((String)v.getTag());
							TalkList item = items.get(position);
							if (position <0||position >= items.size() || myglobal.voice_start == true)
								return;

							// The toggle is optimistic: the icon and count change at once, "2" is
							// sent to remove a like and "1" to add one, and zanItem lets the
							// handler revert it.
							myglobal.voice_start = true;
							zanItem = item;
							if (item.getisZan()==1)
							{
								item.setisZan(0);
								item.setzanCount(item.getzanCount()-1);
								
								MyHttpConnection con = new MyHttpConnection();
    							RequestParams params = new RequestParams();
    							
    							params.put("talkID", String.valueOf(item.gettalkID()));
    							params.put("isZan", "2");
    							con.post(mContext, MyHttpConnection.zanTalk, params, handler);
							}
							else
							{
								item.setisZan(1);
								item.setzanCount(item.getzanCount()+1);
								
								MyHttpConnection con = new MyHttpConnection();
    							RequestParams params = new RequestParams();
    							
    							params.put("talkID", String.valueOf(item.gettalkID()));
    							params.put("isZan", "1");
    							con.post(mContext, MyHttpConnection.zanTalk, params, handler);
							}
							notifyDataSetChanged();
						}
					});
				}
				// Counts below 1 are shown as "0 likes".
				if (item.getzanCount() < 1)
					viewHolder.tv_like.setText("0 likes");
				else
					viewHolder.tv_like.setText(String.valueOf(item.getzanCount()) + " likes");		
				viewHolder.tv_time.setText(String.valueOf(MyUtil.getDate(item.gettalkTime())));		
				// The voice row appears only for a non-empty voice path; this call expects the
				// path to be non-null.
				if(!item.getvoicePath().equals(""))
				{
					
					viewHolder.r_voice.setVisibility(View.VISIBLE);
					if (item.isPlaying())
						viewHolder.i_voice.setBackgroundResource(R.drawable.icon_audio_stop);
					else
						viewHolder.i_voice.setBackgroundResource(R.drawable.audiocontent_red_icon);
					viewHolder.tv_voice.setText(item.getbigo()+"''");
					
					viewHolder.r_voice.setTag(Integer.toString(position));
					viewHolder.r_voice.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							int position = MyUtil.getIntFromString((String)v.getTag());
							TalkList item = items.get(position);
							
							if (position <0||position >= items.size())
								return;

							// Tapping a playing row stops it; tapping another row clears the
							// previous row's mark, marks this one and releases any old player
							// first.
							if(item.isPlaying())
							{
					        	item.setPlaying(false);
								
					        	stopPlaying();
					        	
							}
							else
							{
								if (curClickPos >=0) {
						        	TalkList pItem = items.get(curClickPos);
						        	pItem.setPlaying(false);
						        }
								
								curClickPos = position; 
								item.setPlaying(true);
					        	// stopPlaying also resets voice_start, so the busy check just
					        	// below starts from a cleared flag.
					        	stopPlaying();
					        	
								String urll = item.getvoicePath();
					        	if (urll.equals("")||myglobal.voice_start == true)
					        		return;
					        	
					        	myglobal.voice_start = true;
					        	
					        	// relative paths are served from the app's media host
					        	if (urll.indexOf("://") < 0)
									urll = MyHttpConnection.server_img + urll;
					        	
					        	// The data source is set before prepareAsync, and playback starts
					        	// in onPrepared once preparing completes, so the UI thread does
					        	// not block.
					        	mPlayer = new MediaPlayer();
					    	
					        	try {

					        		mPlayer.setDataSource(urll);
					        		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					        			@Override
					        			public void onPrepared(MediaPlayer mp) {
					        				mp.start();
					        			}
					        		});
					        		mPlayer.prepareAsync();
					        		
					        		// At the end of a clip, the playing mark and curClickPos are
					        		// cleared and voice_start is freed for the next action.
					        		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					                    public void onCompletion(MediaPlayer mp) {
					                    	if (curClickPos >=0) {
									        	TalkList pItem = items.get(curClickPos);
									        	pItem.setPlaying(false);
									        	curClickPos = -1;
									        	notifyDataSetChanged();
					                    	}
					                    	myglobal.voice_start = false;
					                    }
					                });

					        	} catch (IOException e) {
					        		if (curClickPos >=0) {
							        	TalkList pItem = items.get(curClickPos);
							        	pItem.setPlaying(false);
							        	curClickPos = -1;
							        	notifyDataSetChanged();
					        		}
						        	myglobal.voice_start = false;
					        	}	
							}
							
							notifyDataSetChanged();
						}
					});		
				}
				else
				{
					viewHolder.r_voice.setVisibility(View.GONE);
				}
				
				// Worked sizing: width 1080 and 2dp = 6px give a 360px strip with 348px thumbnails
				// plus 6px margins on each side (348+12=360).
				viewHolder.secImagesParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width/3));
				
				int padding = MyUtil.convertDipToPixels(mContext, 2);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width/3-2*padding,width/3-2*padding);
				param.setMargins(padding, padding, padding, padding);
				
				String path = item.getimagePath();
				// Crop size for the image URLs: 100dp converted to pixels, as a string.
				String Iwidth = String.valueOf(MyUtil.convertDipToPixels(mContext, 100));
				// Recycled rows may still hold thumbnails from another post, so they are removed
				// before rebinding.
				viewHolder.secImages.removeAllViews();
				if (path == null||path.equals(""))
				{
					viewHolder.secImagesParent.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.secImagesParent.setVisibility(View.VISIBLE);
					// imagePath is comma-separated, with one thumbnail per entry; each is tagged
					// "img_<row>,<index>" for the activity's onClick.
					String[] split = path.split(",");
				      
					for(int i=0;i<split.length;i++){
						ImageView ivItem = new ImageView(mContext);
						ivItem.setLayoutParams(param);
						ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
						
						imageLoader.displayImage(myglobal.getCropPath(split[i],Iwidth,Iwidth), ivItem, optionsPortrait);
						
						ivItem.setTag("img_" + position + "," + i);
						// The cast requires mContext to implement View.OnClickListener; this
						// activity's onClick parses the tags set above.
						ivItem.setOnClickListener((View.OnClickListener) mContext);
				       
						viewHolder.secImages.addView(ivItem);
					}
				}
			}
	 
			return v;
		}
	}
	
	/**
	 * Caches the row's child views so getView does not repeat findViewById calls on recycled rows.
	 */
	public class PersonViewHolder {
		TextView tvTitle, tv_voice, tv_time, tv_like, tv_del;
		
		LinearLayout l_like;
		LinearLayout secImages;
	    LinearLayout secImagesParent;
	    
		RelativeLayout r_voice;
		
		ImageView i_voice, i_like;
	}

	/**
	 * Handles the back button, then any view tagged "img_"; e.g. "img_3,1" opens post 3's images
	 * starting at index 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.r_Back:
				finish();
				break;
			default:
				break;
		}
		
		String tag_str;
        if(v.getTag()==null)
        	return;
        
        tag_str = v.getTag().toString();
        
        
        if(tag_str.startsWith("img_"))
        {
        	int pos = MyUtil.getIntFromString(tag_str.substring(4).split(",")[0]);
        	int index = MyUtil.getIntFromString(tag_str.substring(4).split(",")[1]);
        	String imgPath = arrayTalkList.get(pos).getimagePath();
        	
        	if (imgPath==null||imgPath.equals(""))
        		return;
        	
    		String[] split = imgPath.split(",");
    		// myglobal.imageUrls is refilled with every path of the tapped post and passed to the
    		// viewer along with the start index.
    		myglobal.imageUrls.clear();
			for(int i=0;i<split.length;i++){
					myglobal.imageUrls.add(split[i]);
			}    		
			
			Intent it_intent = new Intent(this, ImageViewActivity1.class);
    		it_intent.putExtra("img_pos", String.valueOf(index));
    		it_intent.putExtra("call_type", "0");
    		it_intent.putStringArrayListExtra("arrImgName", myglobal.imageUrls);
    		
    		startActivity(it_intent);
        	
        }
	}

	/**
	 * Releases the single player and frees voice_start; it is called before new playback, on the
	 * voice-end broadcast and in onDestroy.
	 */
	private void stopPlaying() {
		if (mPlayer != null)
			{
			mPlayer.release();
			mPlayer = null;
			}
		
		myglobal.voice_start = false;
	}
	
	
	/**
	 * Empties both the shared buffer and the local list so that no stale rows remain for the next
	 * screen.
	 */
	private void call_clear()
	{
		myglobal.arrayTalkList1.clear();
		if(arrayTalkList != null) arrayTalkList.clear();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // The back key is consumed here: the lists are cleared, the activity finishes and false is
	    // returned instead of the default handling.
	    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
	    	call_clear();
	    	finish();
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
		// Fetches again whenever the list is empty on resume; if a request is already running,
		// show_TalkList only ends the refresh animation.
		if (arrayTalkList==null||arrayTalkList.size()==0)
			show_TalkList();
		
		super.onResume();
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null && intent.getAction()!=null)
			{
				if(intent.getAction().equals("com.star.love.action.talkVoiceEnd"))
				{
					setThread_flag(false);
					myglobal.voice_start = false;
					
					if(adapter!=null)	adapter.notifyDataSetChanged();
					stopPlaying();
				}
			}
		}
    } 
    MyBroadcastReceiver talkVoice;
    
	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the player released before the activity is torn down.
		if(talkVoice!=null)	LocalBroadcastManager.getInstance(mContext).unregisterReceiver(talkVoice);
		
		stopPlaying();
		super.onDestroy();
	}
}
