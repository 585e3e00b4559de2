/*
 * Binds a list of chat messages to rows that each hold a sent-by-me side and a received side;
 * getView shows one side by isSendItem and then one content panel by file type (1 text, 2 picture,
 * 3 voice, 4 position). Voice taps drive one MediaPlayer shared by all rows, with curClickPos
 * naming the row last started and each item's playing flag deciding, on the next rebind, whether
 * its icon animates. Taps on portraits, pictures and position panels go to the
 * OnItemClickListener. doFinish releases the player and should be called when the list is no
 * longer shown.
 */
package org.selrivo.util;

import com.selrivo.controll.MyHttpConnection;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.star.love.R;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.MessageItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Keeps the caller's list by reference, so a caller that changes arrItem must call
 * notifyDataSetChanged for the rows to follow.
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * onClickLogo receives true for the user's own portrait and false for the other party's;
	 * onClickItem receives the list position of a tapped picture or position panel.
	 */
	public interface OnItemClickListener {
	    public void onClickLogo(boolean bMine);
	    public void onClickItem(int itemIndex);
	}
	
	private Context mContext;
	private ArrayList<MessageItem> arrListItem = null;
	
	/**
	 * Cast from the application context in the constructor; supplies the user's own photo for sent
	 * rows.
	 */
	MyGlobal myglobal = null;
	OnItemClickListener mOnItemClickListener;

	/**
	 * Portrait loading shows the launcher icon while loading, for an empty URI and on failure, and
	 * caches in memory and on disc.
	 */
	DisplayImageOptions optionsPortrait;
	DisplayImageOptions optionsFile;
    /**
     * Picture messages use rounded corners of radius 10 and are cached on disc only, not in
     * memory.
     */
    DisplayImageOptions optionsRound;
	/**
	 * The one player for every voice row; null when nothing has been started or after stopPlaying.
	 */
	private MediaPlayer  					mPlayer = null;
    
    /**
     * Position of the row whose voice was last started, or -1 when none; completion and a failed
     * setDataSource reset it, a manual stop does not.
     */
    int curClickPos = -1;
    
	/**
	 * The context's application must be a MyGlobal, otherwise the cast below throws
	 * ClassCastException.
	 */
	public ChatAdapter(Context context, ArrayList<MessageItem> arrItem, OnItemClickListener listener) {
		mContext = context;
		arrListItem = arrItem;
		myglobal = (MyGlobal)context.getApplicationContext();
		
		optionsPortrait = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
		optionsFile = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
	        .cacheOnDisc(true)
	        .cacheInMemory(false)
	        .considerExifParams(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		optionsRound = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_noimage) // resource or drawable
		 	.showImageForEmptyUri(R.drawable.default_noimage) // resource or drawable
		 	.showImageOnFail(R.drawable.default_noimage) // resource or drawable
		 	.cacheInMemory(false)
		 	.cacheOnDisc(true)
		 	.displayer(new RoundedBitmapDisplayer(10))
			.considerExifParams(true)
		 .build();
		
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// The list must be non-null; the count always follows its current size.
		return arrListItem.size();
	}

	public Object getItem(int position) {
		return arrListItem.get(position);
	}

	public long getItemId(int position) {
		// The id is the position itself, so ids do not stay with a message when items are inserted
		// or removed.
		return position;
	}

	/**
	 * A position at or past the list size returns convertView unchanged, which may be null.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(position < arrListItem.size())
		{
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v = convertView;
			ViewHolder holder;
			// A recycled row already carries its holder, stored by setTag when it was first
			// inflated.
			if (v != null) {
				holder = (ViewHolder)v.getTag();
			} else {
		        holder = new ViewHolder();
				v = vi.inflate(R.layout.list_item_xiaoxineirong, null);
		        holder.tvTitle = (TextView)v.findViewById(R.id.tvItemTitle);
		        holder.otherLayout = (LinearLayout)v.findViewById(R.id.otherLayout);
		        holder.myLayout = (RelativeLayout)v.findViewById(R.id.myLayout);
		        holder.ivOtherPhoto = (ImageView)v.findViewById(R.id.ivOtherPhoto);
		        holder.tvOtherContent = (TextView)v.findViewById(R.id.tvOtherContent);
		        holder.ivMyPhoto = (ImageView)v.findViewById(R.id.ivMyPhoto);
		        holder.tvMyContent = (TextView)v.findViewById(R.id.tvMyContent);
		        
		        holder.otherVoiceLayout = (LinearLayout)v.findViewById(R.id.otherVoiceLayout);
		        holder.ivOtherVoice = (ImageView)v.findViewById(R.id.ivOtherVoice);
		        holder.tvOtherVoiceLength = (TextView)v.findViewById(R.id.tvOtherVoiceLength);
		        holder.myVoiceLayout = (LinearLayout)v.findViewById(R.id.myVoiceLayout);
		        holder.ivMyVoice = (ImageView)v.findViewById(R.id.ivMyVoice);
		        holder.tvMyVoiceLength = (TextView)v.findViewById(R.id.tvMyVoiceLength);
		        
		        holder.otherPicLayout = (LinearLayout)v.findViewById(R.id.otherPicLayout);
		        holder.ivOtherSendPhoto = (ImageView)v.findViewById(R.id.ivOtherSendPhoto);
		        holder.myPicLayout = (LinearLayout)v.findViewById(R.id.myPicLayout);
		        holder.ivMySendPhoto = (ImageView)v.findViewById(R.id.ivMySendPhoto);
		        
		        holder.otherPositionLayout = (LinearLayout)v.findViewById(R.id.otherPositionLayout);
		        holder.myPositionLayout = (LinearLayout)v.findViewById(R.id.myPositionLayout);
		        
		        holder.otherProgLayout = (LinearLayout)v.findViewById(R.id.otherProgLayout);
		        holder.myProgLayout = (LinearLayout)v.findViewById(R.id.myProgLayout);
		        
				v.setTag(holder);
			}

			// A null item leaves a recycled row showing whatever it was last bound to.
			if(v!= null && arrListItem.get(position) !=null)
			{
				MessageItem item = arrListItem.get(position);
				// Progress panels are hidden first because a recycled row may still show them from
				// an earlier uploading message.
				holder.myProgLayout.setVisibility(View.GONE);
				holder.otherProgLayout.setVisibility(View.GONE);
				if(item.isSendItem())
				{
					holder.otherLayout.setVisibility(View.GONE);
					holder.myLayout.setVisibility(View.VISIBLE);
					if(item.isBeingUpload())
						holder.myProgLayout.setVisibility(View.VISIBLE);
					
					// A photo without "://" is treated as a server-relative path: "u/1.jpg"
					// becomes server_img + "u/1.jpg", while a value with a scheme is used as is.
					String fullPhoto = (myglobal.user.getphoto().indexOf("://") < 0)? MyHttpConnection.server_img + myglobal.user.getphoto():myglobal.user.getphoto();
					ImageLoader.getInstance().displayImage(fullPhoto, holder.ivMyPhoto, optionsPortrait);
					holder.ivMyPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mOnItemClickListener != null)
							{
								mOnItemClickListener.onClickLogo(true);
							}
						}
					});
					
					// Text is turned into spans by SmileUtils at the view's own text size; every
					// other panel on this side is hidden so a recycled row shows only the text.
					if(item.getfileType() == 1)
					{
						holder.tvMyContent.setVisibility(View.VISIBLE);
						holder.myVoiceLayout.setVisibility(View.GONE);
						holder.myPicLayout.setVisibility(View.GONE);
						holder.myPositionLayout.setVisibility(View.GONE);
						holder.tvMyVoiceLength.setVisibility(View.GONE);
						holder.tvMyContent.setText(SmileUtils.getSmiledText(mContext, item.getcontent(), holder.tvMyContent.getTextSize()),
			                    TextView.BufferType.SPANNABLE);
					}
					else if(item.getfileType() == 2)
					{
						holder.myPicLayout.setVisibility(View.VISIBLE);
						holder.myVoiceLayout.setVisibility(View.GONE);
						holder.tvMyContent.setVisibility(View.GONE);
						holder.myPositionLayout.setVisibility(View.GONE);
						holder.tvMyVoiceLength.setVisibility(View.GONE);
						
						// While uploading, the content is loaded as given; otherwise ChatUtil
						// builds a crop path for a square 200 dp wide, converted to pixels by
						// MyUtil.
						if(item.isBeingUpload())
							ImageLoader.getInstance().displayImage(item.getcontent(), holder.ivMySendPhoto, optionsRound);
						else
						{
							String width = String.valueOf(MyUtil.convertDipToPixels(mContext, 200.0F));
							ImageLoader.getInstance().displayImage(ChatUtil.getInstance().getCropPath(item.getcontent(),width, width), holder.ivMySendPhoto, optionsRound);
						}
						// The position is stored as a string tag so the click handler reads the
						// row this view is bound to now, not the one it was created for.
						holder.ivMySendPhoto.setTag(Integer.toString(position));
						holder.ivMySendPhoto.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = MyUtil.getIntFromString((String)v.getTag());
								if(mOnItemClickListener != null)
								{
									mOnItemClickListener.onClickItem(pos);
								}
							}
						});
					}
					else if(item.getfileType() == 3)
					{
						holder.myVoiceLayout.setVisibility(View.VISIBLE);
						holder.tvMyVoiceLength.setVisibility(View.VISIBLE);
						holder.tvMyContent.setVisibility(View.GONE);
						holder.myPicLayout.setVisibility(View.GONE);
						holder.myPositionLayout.setVisibility(View.GONE);
						// The voice length is shown followed by the character U+201C.
						holder.tvMyVoiceLength.setText(item.getbigo() + "\u201C");
						// The animation is restarted on every rebind while the item is flagged
						// playing; otherwise the static icon replaces it.
						if(item.isPlaying())
						{
							holder.ivMyVoice.setImageResource(R.anim.voice_to_icon_anim);
							AnimationDrawable ani = (AnimationDrawable)holder.ivMyVoice.getDrawable();
							ani.start();
						}
						else
							holder.ivMyVoice.setImageResource(R.drawable.chatto_voice_playing);
						holder.ivMyVoice.setTag(Integer.toString(position));
						holder.ivMyVoice.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Taps on an uploading voice are ignored; a tap on the playing
								// voice stops it, and any other tap clears the previous row's
								// flag, records this row, releases the old player and streams
								// server_img + content.
								final int pos = MyUtil.getIntFromString((String)v.getTag());
								MessageItem item = arrListItem.get(pos);
								if(item.isBeingUpload())
									return;
								if(item.isPlaying())
								{
									item.setPlaying(false);
									stopPlaying();
								}
								else
								{
									// Only the previously started row is unflagged, so at most one
									// item shows the playing animation.
									if(curClickPos >= 0)
									{
										MessageItem lastClickedItem = arrListItem.get(curClickPos);
										lastClickedItem.setPlaying(false);
									}
									
									curClickPos = pos;
									item.setPlaying(true);
									
									// Releasing before starting keeps a single player alive;
									// startPlaying overwrites mPlayer without releasing it.
									stopPlaying();
									String filePath = MyHttpConnection.server_img + item.getcontent();
									startPlaying(filePath);
								}
								// Rebinds every visible row so icons match the changed playing
								// flags.
								notifyDataSetChanged();
							}
						});
					}
					else if(item.getfileType() == 4)
					{
						// The position panel binds no content here; a tap only reports the row
						// position to the listener.
						holder.myPositionLayout.setVisibility(View.VISIBLE);
						holder.myVoiceLayout.setVisibility(View.GONE);
						holder.myPicLayout.setVisibility(View.GONE);
						holder.tvMyContent.setVisibility(View.GONE);
						holder.tvMyVoiceLength.setVisibility(View.GONE);
						holder.myPositionLayout.setTag(Integer.toString(position));
						holder.myPositionLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = MyUtil.getIntFromString((String)v.getTag());
								if(mOnItemClickListener != null)
								{
									mOnItemClickListener.onClickItem(pos);
								}
							}
						});
					}
				}
				else
				{
					holder.otherLayout.setVisibility(View.VISIBLE);
					holder.myLayout.setVisibility(View.GONE);
					// Unlike the sent side, the progress panel is set both ways here, though it
					// was already hidden above.
					if(item.isBeingUpload())
						holder.otherProgLayout.setVisibility(View.VISIBLE);
					else
						holder.otherProgLayout.setVisibility(View.GONE);
					
					// Same path rule as for the user's photo, applied to the sender's photo on the
					// item.
					String fullPhoto = (item.getphoto().indexOf("://") < 0)? MyHttpConnection.server_img + item.getphoto():item.getphoto();
					ImageLoader.getInstance().displayImage(fullPhoto, holder.ivOtherPhoto, optionsPortrait);
					holder.ivOtherPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mOnItemClickListener != null)
							{
								mOnItemClickListener.onClickLogo(false);
							}
						}
					});
					
					// Each branch below mirrors the sent side, using the received-side views.
					if(item.getfileType() == 1)
					{
						holder.tvOtherContent.setVisibility(View.VISIBLE);
						holder.otherVoiceLayout.setVisibility(View.GONE);
						holder.otherPicLayout.setVisibility(View.GONE);
						holder.otherPositionLayout.setVisibility(View.GONE);
						holder.tvOtherVoiceLength.setVisibility(View.GONE);
						holder.tvOtherContent.setText(SmileUtils.getSmiledText(mContext, item.getcontent(), holder.tvOtherContent.getTextSize()),
			                    TextView.BufferType.SPANNABLE);
					}
					else if(item.getfileType() == 2)
					{
						holder.otherPicLayout.setVisibility(View.VISIBLE);
						holder.otherVoiceLayout.setVisibility(View.GONE);
						holder.tvOtherContent.setVisibility(View.GONE);
						holder.otherPositionLayout.setVisibility(View.GONE);
						holder.tvOtherVoiceLength.setVisibility(View.GONE);
						
						if(item.isBeingUpload())
							ImageLoader.getInstance().displayImage(item.getcontent(), holder.ivOtherSendPhoto, optionsRound);
						else
						{
							String width = String.valueOf(MyUtil.convertDipToPixels(mContext, 200.0F));
							ImageLoader.getInstance().displayImage(ChatUtil.getInstance().getCropPath(item.getcontent(),width, width), holder.ivOtherSendPhoto, optionsRound);
						}
						holder.ivOtherSendPhoto.setTag(Integer.toString(position));
						holder.ivOtherSendPhoto.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = MyUtil.getIntFromString((String)v.getTag());
								if(mOnItemClickListener != null)
								{
									mOnItemClickListener.onClickItem(pos);
								}
							}
						});
					}
					else if(item.getfileType() == 3)
					{
						holder.otherVoiceLayout.setVisibility(View.VISIBLE);
						holder.tvOtherVoiceLength.setVisibility(View.VISIBLE);
						holder.tvOtherContent.setVisibility(View.GONE);
						holder.otherPicLayout.setVisibility(View.GONE);
						holder.otherPositionLayout.setVisibility(View.GONE);
						// The same U+201C suffix as on the sent side.
						holder.tvOtherVoiceLength.setText(item.getbigo() + "\u201C");
						if(item.isPlaying())
						{
							// The received side uses its own animation and static icon, but the
							// same playing flag.
							holder.ivOtherVoice.setImageResource(R.anim.voice_from_icon_anim);
							AnimationDrawable ani = (AnimationDrawable)holder.ivOtherVoice.getDrawable();
							ani.start();
						}
						else
							holder.ivOtherVoice.setImageResource(R.drawable.chatfrom_voice_playing);
						holder.ivOtherVoice.setTag(Integer.toString(position));
						holder.ivOtherVoice.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same toggle as the sent-side voice handler, sharing curClickPos
								// and mPlayer, so starting a received voice stops a sent one and
								// vice versa.
								final int pos = MyUtil.getIntFromString((String)v.getTag());
								MessageItem item = arrListItem.get(pos);
								if(item.isBeingUpload())
									return;
								if(item.isPlaying())
								{
									item.setPlaying(false);
									stopPlaying();
								}
								else
								{
									if(curClickPos >= 0)
									{
										MessageItem lastClickedItem = arrListItem.get(curClickPos);
										lastClickedItem.setPlaying(false);
									}
									
									curClickPos = pos;
									item.setPlaying(true);
									
									stopPlaying();
									String filePath = MyHttpConnection.server_img + item.getcontent();
									startPlaying(filePath);
								}
								notifyDataSetChanged();
							}
						});
					}
					else if(item.getfileType() == 4)
					{
						// As on the sent side, no content is bound; the tag carries the position
						// for the listener.
						holder.otherPositionLayout.setVisibility(View.VISIBLE);
						holder.otherVoiceLayout.setVisibility(View.GONE);
						holder.otherPicLayout.setVisibility(View.GONE);
						holder.tvOtherContent.setVisibility(View.GONE);
						holder.tvOtherVoiceLength.setVisibility(View.GONE);
						holder.otherPositionLayout.setTag(Integer.toString(position));
						holder.otherPositionLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = MyUtil.getIntFromString((String)v.getTag());
								if(mOnItemClickListener != null)
								{
									mOnItemClickListener.onClickItem(pos);
								}
							}
						});
					}
				}
			}
			return v;
		}
		return convertView;
	}

	/**
	 * Starts streaming without blocking: prepareAsync returns at once and onPrepared starts
	 * playback. Both callers call stopPlaying first, since this replaces mPlayer without releasing
	 * the previous player.
	 */
	private void startPlaying(String path) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            	@Override
            	public void onPrepared(MediaPlayer mp) {
            		mp.start();
            	}
            });
            mPlayer.prepareAsync();
            
            // On completion the started row is unflagged, curClickPos returns to -1 and the list
            // rebinds so the icon stops animating.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            	@Override
            	public void onCompletion(MediaPlayer mp) {
            		if(curClickPos >= 0)
					{
						MessageItem item = arrListItem.get(curClickPos);
						item.setPlaying(false);
						curClickPos = -1;
						notifyDataSetChanged();
					}
				}
            });
        } catch (IOException e) {
        	// If setDataSource fails, the row's state is reset the same way as on completion, so
        	// the icon does not stay animated.
        	if(curClickPos >= 0)
			{
				MessageItem item = arrListItem.get(curClickPos);
				item.setPlaying(false);
				curClickPos = -1;
				notifyDataSetChanged();
			}
        }
    }

    /**
     * release frees the player's resources; setting null makes later calls no-ops.
     */
    private void stopPlaying() {
        if(mPlayer != null)
        {
	        mPlayer.release();
	        mPlayer = null;
        }
    }
    
    /**
     * Only releases the player; item playing flags and curClickPos are left as they are.
     */
    public void doFinish()
	{
    	stopPlaying();
    }
	
	/**
	 * Caches each row's child views, found once at inflation, so rebinding a recycled row skips
	 * findViewById.
	 */
	public class ViewHolder {
		MessageItem item;
		
		TextView tvTitle;
		LinearLayout otherLayout;
		RelativeLayout myLayout;
		ImageView ivOtherPhoto;
		TextView tvOtherContent;
		ImageView ivMyPhoto;
		TextView tvMyContent;
		
		LinearLayout otherVoiceLayout;
		ImageView ivOtherVoice;
		TextView tvOtherVoiceLength;
		LinearLayout myVoiceLayout;
		ImageView ivMyVoice;
		TextView   tvMyVoiceLength;
		
		LinearLayout otherPicLayout;
		ImageView ivOtherSendPhoto;
		LinearLayout myPicLayout;
		ImageView ivMySendPhoto;
		
		LinearLayout otherPositionLayout;
		LinearLayout myPositionLayout;
		
		LinearLayout otherProgLayout;
		LinearLayout myProgLayout;
		
	}

}
