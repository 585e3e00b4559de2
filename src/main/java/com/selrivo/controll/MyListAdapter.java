/*
 * Binds a list of feed entries to rows for an Android ListView and handles each row's taps. The
 * constructor fixes the kind string, which picks the row count formula; rows are only built when
 * the kind is "TalkList". Taps on the like area, friend link and avatar post HTTP requests whose
 * replies go to the hosting activity's handler, so the context must be that activity. Voice clips
 * play through one MediaPlayer at a time. The shared myglobal.voice_start flag is set by both
 * playback and these requests, so while it is set, further taps are ignored.
 */
package com.selrivo.controll;

import com.selrivo.controll.MyHttpConnection;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.star.love.DongtaimainActivity;
import com.star.love.R;
import com.selrivo.base.UIBaseActivity;
import com.selrivo.items.TalkList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class MyListAdapter extends BaseAdapter {
	ProgressDialog mProgressDialog;
	private ArrayList<?> arrListItem = null;	
	MyGlobal myglobal = null;
	public String selectedIdx = "";
	public String etValue =  "";
	public boolean editMode = false;
	public int param = 0;
	ListView mListView = null;
	private Context mContext;
	/**
	 * Index of the item whose clip is playing, or -1 when none is; used to clear the previous
	 * item's playing mark.
	 */
	int curClickPos = -1;
	private MediaPlayer mPlayer = null;
	/**
	 * Screen width in pixels, split into thirds to size the thumbnail strip.
	 */
	int width = 0;
	private String kind;
	public MyListAdapter(Context context, String kind, ArrayList<?> arrItem) {
		
		mContext = context;
		this.arrListItem = arrItem;
		this.kind = kind;
		// The cast assumes the application object is a MyGlobal; any other Application class
		// throws ClassCastException here.
		myglobal = (MyGlobal)(context.getApplicationContext());		
		width = MyGlobal.SCR_WIDTH;
	} 

	@Override
	public int getCount() {
		int count = 0;
		// For this kind, 0 or 1 items give that many rows; otherwise the count is 1 + (size + 1) /
		// 3, so 2 items give 2 rows and 5 items give 3.
		if (kind.equals("tianshibang"))
			if (arrListItem.size() <= 1)
				count = arrListItem.size();
			else {
				count = 1 + ((arrListItem.size() + 1)/3);
			}
		else if (kind.equals("shop_product")) {
			// Each full group of five items takes three rows, and a leftover of 1–2 adds one row
			// while 3–4 adds two; for example, 7 items give 3 + 1 = 4 rows.
			count = (arrListItem.size()/5)*3;
			int remainder = arrListItem.size()%5;
			if (remainder!=0) {
				if (remainder<=2)
					count += 1;
				else
					count += 2;
			}
		} 
		else
			count = arrListItem.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the raw item list, so for the grouped kinds a row position and an item index are
		// not the same thing.
		return arrListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Shows a blocking two-button dialog; null listeners are swapped for no-op ones, and because
	 * it is not cancelable the user must press a button to close it.
	 */
	public static void showQuestionView(Context mContext, String title, String content, String okString, 
			  String cancelString, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		if ( okListener == null){
			okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
				};
		}
		if ( cancelListener == null){
			cancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
				};
		}
		// the cancel action is placed on the positive button and the ok action on the negative one
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(title)
				.setMessage(content).setCancelable(false).setPositiveButton(cancelString, cancelListener)
				.setNegativeButton(okString, okListener).create();
		alertDialog.show();
		return;
	};
	/**
	 * Caches the child views of one inflated item_dongtai row; it is stored as the row's tag so
	 * recycled rows skip the findViewById lookups.
	 */
	public class ViewHolderTalk
	{
		LinearLayout l_like, secImages, secImagesParent;
		RelativeLayout r_voice;
		TextView tvTitle, tv_voice, tv_time, tv_name, tv_education,
		tv_age, tv_height, tv_address, tv_like, tv_link, tv_location;
		ImageView ivItemIcon, i_voice, i_vip, i_like;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Positions at or past the item count get a blank View rather than an exception.
		if (position < arrListItem.size()) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			if (kind.equals("TalkList")) {
				ViewHolderTalk holder;
				// A recycled row is trusted to carry a ViewHolderTalk tag, which holds only while
				// every non-blank row comes from this branch.
				if (convertView != null) {
					holder = (ViewHolderTalk) convertView.getTag(); 
				} else {
					convertView = vi.inflate(R.layout.item_dongtai, null);

					holder = new ViewHolderTalk();
					holder.secImagesParent = (LinearLayout)convertView.findViewById(R.id.li_image_frame);
					holder.secImages = (LinearLayout)convertView.findViewById(R.id.secImages);
					holder.l_like = (LinearLayout)convertView.findViewById(R.id.l_like);
					holder.r_voice = (RelativeLayout)convertView.findViewById(R.id.r_voice);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
					holder.tv_voice = (TextView) convertView.findViewById(R.id.tv_voice);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_education = (TextView) convertView.findViewById(R.id.tv_education);
					holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
					holder.tv_height = (TextView) convertView.findViewById(R.id.tv_height);
					holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
					holder.tv_link = (TextView) convertView.findViewById(R.id.tv_link);
					holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
					holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);

					holder.ivItemIcon = (ImageView) convertView.findViewById(R.id.ivItemIcon);
					holder.i_voice = (ImageView) convertView.findViewById(R.id.i_voice);
					holder.i_vip = (ImageView) convertView.findViewById(R.id.i_vip);
					holder.i_like = (ImageView) convertView.findViewById(R.id.i_like);
					convertView.setTag(holder);
				}
				if (holder != null && arrListItem.get(position) != null) {
					holder = (ViewHolderTalk) convertView.getTag();
					final TalkList item = (TalkList) arrListItem.get(position);
					if (item.getisZan() == 1) {
						holder.i_like.setBackgroundResource(R.drawable.like_red_btn);
					} else {
						holder.i_like.setBackgroundResource(R.drawable.like_grey_btn);
					}
					// The position is stored as a string tag and read back at tap time, because
					// recycled rows are rebound to new positions and listeners.
					holder.l_like.setTag(Integer.toString(position));
					holder.l_like.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = MyUtil.getIntFromString((String) v.getTag());
							final TalkList item = (TalkList) arrListItem.get(position);
							if (position >= 0 && position < arrListItem.size()) {
								// Reusing the voice flag as a busy guard means a like tap is
								// dropped while a clip plays or an earlier request has set it; in
								// this file it is cleared only by stopPlaying and the playback
								// callbacks.
								if (myglobal.voice_start) { 
									return;
								}
								myglobal.voice_start = true;
								// The like is toggled locally before the server answers: un-liking
								// sends isZan "2" and lowers the count, liking sends "1" and
								// raises it, and notifyDataSetChanged redraws the icon and count.
								if (item.getisZan() == 1) {
									item.setisZan(0);
									item.setzanCount(item.getzanCount() - 1);
									MyHttpConnection con = new MyHttpConnection();
									RequestParams params = new RequestParams();
									params.put("talkID", String.valueOf(item.gettalkID()));
									params.put("isZan", "2");
									con.post(mContext, MyHttpConnection.zanTalk, params, ((DongtaimainActivity)mContext).handler);
								} else {
									item.setisZan(1);
									item.setzanCount(item.getzanCount() + 1);
									MyHttpConnection con = new MyHttpConnection();
									RequestParams params = new RequestParams();
									params.put("talkID", String.valueOf(item.gettalkID()));
									params.put("isZan", "1");
									con.post(mContext, MyHttpConnection.zanTalk, params, ((DongtaimainActivity)mContext).handler);
								}
								notifyDataSetChanged();
							}
						}
					});
					// The link shows the entry's friend count, and tapping it requests the
					// common-friend list for the entry's user, whose id is kept in myglobal.tempId
					// for the reply.
					holder.tv_link.setText(String.valueOf(item.getfriendCount()) + "位熟人");
					holder.tv_link.setTag(Integer.toString(position));
					holder.tv_link.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = MyUtil.getIntFromString((String) v.getTag());
							final TalkList item = (TalkList) arrListItem.get(position);
							if (position >= 0 && position < arrListItem.size()) {
								if (myglobal.voice_start) {
									return;
								}
								myglobal.voice_start = true;
								myglobal.tempId = String.valueOf(item.getuserID());
								MyHttpConnection con = new MyHttpConnection();
								RequestParams params = new RequestParams();
								params.put("coupleID", String.valueOf(item.getuserID()));
								con.post(mContext, MyHttpConnection.getCommonFriendList, params, ((DongtaimainActivity)mContext).handler);
							}
						}
					});
					if (item.getisVIP() == 1)
						holder.i_vip.setVisibility(View.VISIBLE);
					else
						holder.i_vip.setVisibility(View.GONE);
					// Education codes 1 to 6 map to fixed level labels; any other value, 0
					// included, shows the placeholder label.
					if (item.geteducation() == 1)
						holder.tv_education.setText("初中");
					else if (item.geteducation() == 2)
						holder.tv_education.setText("高中");
					else if (item.geteducation() == 3)
						holder.tv_education.setText("大专");
					else if (item.geteducation() == 4)
						holder.tv_education.setText("本科");
					else if (item.geteducation() == 5)
						holder.tv_education.setText("硕士");
					else if (item.geteducation() == 6)
						holder.tv_education.setText("博士");
					else 
						holder.tv_education.setText("未定");


					// Counts below 1, including negatives left by un-liking, are shown as "0
					// likes".
					if (item.getzanCount() < 1)
						holder.tv_like.setText("0 likes");
					else
						holder.tv_like.setText(String.valueOf(item.getzanCount()) + " likes");
					
					// Distance is either the placeholder string or a number string, which goes
					// through MyUtil.getStringN with 2 and gets a "km" suffix.
					if (item.getdistance().equals("未定"))
						holder.tv_location.setText("未定");
					else
						holder.tv_location.setText(MyUtil.getStringN(item.getdistance(), 2) + "km");
					if (item.getlivingName().equals(""))
						holder.tv_address.setText("未定");
					else
						holder.tv_address.setText(item.getlivingName());
					
					// Height and age below 1 are treated as unknown and show the placeholder.
					if (item.getheight() <1)
						holder.tv_height.setText("未定");
					else
						holder.tv_height.setText(String.valueOf(item.getheight()) + "cm");

					if (item.getage() <1)
						holder.tv_age.setText("未定");
					else
						holder.tv_age.setText(String.valueOf(item.getage()) + "岁");


					holder.tv_time.setText(String.valueOf(MyUtil.getDate(item.gettalkTime())));
					holder.tv_name.setText(item.getnickName());
					holder.tvTitle.setText(item.getcontent());

					// The voice bar shows only when a voice path exists; its icon follows the
					// item's isPlaying mark, so the bar stays right after notifyDataSetChanged.
					if (!item.getvoicePath().equals("")) {
						holder.r_voice.setVisibility(View.VISIBLE);
						if (item.isPlaying())
							holder.i_voice.setBackgroundResource(R.drawable.icon_audio_stop);
						else
							holder.i_voice.setBackgroundResource(R.drawable.audiocontent_red_icon);
						holder.tv_voice.setText(item.getbigo() + "''");
						holder.r_voice.setTag(Integer.toString(position));
						holder.r_voice.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int position = MyUtil.getIntFromString((String) v.getTag());
								final TalkList item = (TalkList) arrListItem.get(position);
								if (position >= 0 && position < arrListItem.size()) {
									// A tap on the playing clip stops it; any other tap clears the
									// previous item's mark, records this position, and stops
									// before starting. That order matters, because stopPlaying
									// clears voice_start, without which startPlaying would return
									// at once.
									if (item.isPlaying()) {
										item.setPlaying(false);
										stopPlaying();
									} else {
										if (curClickPos >= 0) {
											TalkList pItem = (TalkList) arrListItem.get(curClickPos);
											pItem.setPlaying(false);
										}
										curClickPos = position;
										item.setPlaying(true);
										stopPlaying();
										startPlaying(item.getvoicePath());
									}
									notifyDataSetChanged();
								}
							}
						});
					} else {
						holder.r_voice.setVisibility(View.GONE);
					}
					
					// Thumbnails are requested at 100 dp in pixels, as a string. A photo path
					// without "://" is treated as server-relative and goes through getCropPath,
					// while a full URL goes through getCropPath1.
					String Iwidth = String.valueOf(MyUtil.convertDipToPixels(mContext, 100));
					String url;
					if (item.getphoto().indexOf("://") < 0)
						url = myglobal.getCropPath(item.getphoto(), Iwidth, Iwidth);
					else
						url = myglobal.getCropPath1(item.getphoto(), Iwidth, Iwidth);
					((UIBaseActivity) mContext).imageLoader.displayImage(url, holder.ivItemIcon, ((UIBaseActivity) mContext).optionsIcon);
					holder.ivItemIcon.setTag(Integer.toString(position));
					// Tapping the avatar requests the entry user's intro page under the same busy
					// flag, with the user id kept in tempId.
					holder.ivItemIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = MyUtil.getIntFromString((String) v.getTag());
							final TalkList item = (TalkList) arrListItem.get(position);
							if (position >= 0 && position < arrListItem.size()) {
								if (myglobal.voice_start) {
									return;
								}
								myglobal.voice_start = true;
								myglobal.tempId = String.valueOf(item.getuserID());
								MyHttpConnection con = new MyHttpConnection();
								RequestParams params = new RequestParams();
								params.put("coupleID", String.valueOf(item.getuserID()));
								con.post(mContext, MyHttpConnection.getCoupleIntroPage, params, ((DongtaimainActivity)mContext).handler);
							}
						}
					});
					
						// The strip is one third of the screen wide per thumbnail. Each square is
						// width / 3 minus 2 dp on each side, with 2 dp margins, so three fit
						// across: at 1080 px and 4 px padding, each is 352 + 8 = 360 px.
						holder.secImagesParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 3));
						int padding = MyUtil.convertDipToPixels(mContext, 2);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width / 3 - padding * 2, width / 3 - padding * 2);
						param.setMargins(padding, padding, padding, padding);
						String path = item.getimagePath();
						// Recycled rows still hold their old thumbnails, so the strip is emptied
						// before refilling.
						holder.secImages.removeAllViews();
						if (path != null && !path.equals("")) {
							holder.secImagesParent.setVisibility(View.VISIBLE);
							String[] split = path.split(",");
							// at most four thumbnails are shown
							for (int i = 0; i < split.length; i++) { 
								if (i < 4) {
									ImageView ivItem = new ImageView(mContext);
									ivItem.setLayoutParams(param);
									ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
									((UIBaseActivity) mContext).imageLoader.displayImage(
											myglobal.getCropPath(split[i], Iwidth, Iwidth), 
											ivItem, 
											((UIBaseActivity) mContext).optionsPortrait);
									// The tag "img_<position>,<index>" lets the activity, which
									// must implement View.OnClickListener, tell which entry and
									// which image was tapped.
									ivItem.setTag("img_" + position + "," + i);

									ivItem.setOnClickListener((View.OnClickListener) mContext);
									holder.secImages.addView(ivItem);
								}
							}
						} else {
							holder.secImagesParent.setVisibility(View.GONE);
						}
			}
		} else {
			convertView = new View(mContext);
		}
	}

		return convertView;
}
	/**
	 * Empty paths are ignored, and a busy flag makes the call a no-op. A path without "://" is
	 * prefixed with MyHttpConnection.server_img, then loaded with prepareAsync and started in
	 * onPrepared.
	 */
	private void startPlaying(String urll) {
		if (urll.equals("")) return;
		if (myglobal.voice_start) {
			return;
		}
		myglobal.voice_start = true;
		if (urll.indexOf("://") < 0) urll = MyHttpConnection.server_img + urll;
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
			mPlayer.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
							// On natural completion the playing item is unmarked, curClickPos is
							// reset and the flag is cleared, but only when a position is recorded.
							if (curClickPos >= 0) {
								TalkList pItem = (TalkList) arrListItem.get(curClickPos);
								pItem.setPlaying(false);
								curClickPos = -1;
								notifyDataSetChanged();
								myglobal.voice_start = false;
							}
						}
					}
			);
		} catch (IOException e) {
			// If setDataSource fails, the item mark and flag are rolled back so the bar returns to
			// its idle icon and new taps are accepted.
			if (curClickPos >= 0) {
				TalkList pItem = (TalkList) arrListItem.get(curClickPos);
				pItem.setPlaying(false);
				curClickPos = -1;
				notifyDataSetChanged();
			}
			myglobal.voice_start = false;
		}      
	}
	/**
	 * Releases the current player if there is one, and clears voice_start in every case, which
	 * also clears a flag set by a pending request.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		myglobal.voice_start = false;
	}
	/**
	 * Only the TalkList kind owns a player, so the host should call this when it finishes to
	 * release it.
	 */
	public void doFinish() 
	{
		if (kind.equals("TalkList")) {
			stopPlaying();
		}
	}

	private TextView findViewById(int tvitemtitle) {
		return null;
	}
	/**
	 * Days 1 to 6 map to Monday through Saturday labels; any other value, including 0 or 7, gives
	 * the Sunday label.
	 */
	String getWeekDay(int day) {
		String result = "";
		result = (day == 1 ? "星期一" : 
						(day == 2 ? "星期二" : 
						 (day == 3 ? "星期三" : 
							(day == 4 ? "星期四" : 
								(day == 5 ? "星期五" : 
									(day == 6 ? "星期六" : "星期天"))))));
		return result;
	}
	/**
	 * Reads hour and minute through Date's deprecated getters in the default time zone. The minute
	 * is zero-padded but the hour is not, so 9:05 becomes "9:05".
	 */
	String getTime(Date date, int withPeriod) {
		String result = "";
		String settime = "";
		int h = date.getHours();
		String m = Integer.toString(date.getMinutes());
		if (m.length() == 1) m = "0" + m;

		// With withPeriod 1 a period label is prefixed by hour band: 0–5, 6–11, 12–13, 14–17 and
		// 18–23. For example, 14:05 gets the afternoon label followed by "14:05".
		if (withPeriod == 1) {
			if (h >= 0 && h < 6) {
				settime = "早上";
			} else if (h >= 6  && h < 12){
				settime = "上午";
			} else if (h >= 12 && h < 14){
				settime = "中午";
			} else if (h >= 14 && h < 18){
				settime = "下午";
			} else if (h >= 18 && h < 24){
				settime = "晚上";
			}
		}  
		result = settime + Integer.toString(h) + ":" + m;
		return result;
	}
	String getDateTime(Date date, int withTime) {
		String result = "";
		String d = "";
		if (withTime == 1) {
			// getMonth is zero-based, hence the +1: March 7 becomes "3月7日", and with withTime 1
			// the period-labelled time follows after a space.
			d = Integer.toString(date.getMonth() + 1) + '月' + Integer.toString(date.getDate()) + "日 " + getTime(date, 1);
		} else {
			d = Integer.toString(date.getMonth() + 1) + '月' + Integer.toString(date.getDate()) + "日";
		}
		result = d;
		return result;
	}
	/**
	 * Turns a count of seconds into hh:mm:ss, so 3725 becomes "01:02:05". Hours do not wrap at 24,
	 * so 90000 gives "25:00:00".
	 */
	String getTimeString(long time) {
		String formatString = "%02d:%02d:%02d";
		long hours = time / 3600;
		long minutes = (time % 3600) / 60;
		long seconds = time % 60;

		String result = String.format(formatString, hours, minutes, seconds);
		return result;
	}
}
