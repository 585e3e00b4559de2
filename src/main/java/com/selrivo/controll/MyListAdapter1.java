/*
 * Backs a ListView with a list of items, and how rows are drawn depends on the kind string given
 * to the constructor; only the "FriendPhone" kind inflates a row layout and fills its name and
 * phone text views. The class also holds date and duration formatting helpers and a MediaPlayer
 * path. startPlaying plays a file, and when playback ends or fails it clears the playing flag of
 * the MessageItem at curClickPos and refreshes the list. doFinish releases the player for the
 * "xiaoxineirong" kind.
 */
package com.selrivo.controll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.star.love.R;
import com.selrivo.items.FriendPhone;
import com.selrivo.items.MessageItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MyListAdapter1 extends BaseAdapter {
	private Context mContext;
	/**
	 * The element type is unchecked. getView casts to FriendPhone and the playback callbacks cast
	 * to MessageItem, so the list contents must match kind.
	 */
	private ArrayList<?> arrListItem = null; //数据内容
	MyGlobal myglobal = null;
	public String selectedIdx = "";
	public String selectedName = "";
	public int param = 0;
	ListView mListView = null; //列表显示
	public ProgressBar upload_progress = null;
	private MediaPlayer mPlayer = null;
	/**
	 * Row whose MessageItem is marked as playing, or -1 for none; both playback callbacks reset it
	 * to -1 after clearing that item's flag.
	 */
	int curClickPos = -1;
	private String kind = "" ;  //xiaoxineirong / FriendPhone
	
	public MyListAdapter1(Context c, String kind, ArrayList<?> arrItem) {
		mContext = c;
		arrListItem = arrItem;
		this.kind = kind;
		// The application context must be a MyGlobal, or this cast throws ClassCastException.
		myglobal = (MyGlobal) c.getApplicationContext();
	}

	public int getCount() {
		return arrListItem.size();
	}

	public Object getItem(int position) {
		return arrListItem.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@SuppressWarnings("unused")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position < arrListItem.size()) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A recycled convertView is reused without reinflating. For any kind other than
			// "FriendPhone", a null convertView stays null and null is returned.
			if (convertView == null) {
				if ( kind.equals("FriendPhone") ) {   //我的链接信息
					convertView = inflater.inflate(R.layout.list_item_phonelink, null);
				}
			}
			if (convertView != null && arrListItem.get(position) != null) {
				if ( kind.equals("FriendPhone") )  {  //我的链接信息
					final FriendPhone item = (FriendPhone)arrListItem.get(position);
					TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
					TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
					
					tvTitle.setText(item.getfriendName());
					tv_phone.setText(item.getfriendPhone());			
				} 
			}
		}
		return convertView;
	}
	
	 /**
	  * Maps 1 to 6 to the Monday to Saturday names; every other value, including 0 and 7, yields
	  * the Sunday name.
	  */
	 String getWeekDay(int weekday) {
		String result = "";
		if ( weekday == 1 )
			result = "星期一";
		else if ( weekday == 2 )
			result = "星期二";
		else if ( weekday == 3 )
			result = "星期三";
		else if ( weekday == 4 )
			result = "星期四";
		else if ( weekday == 5 )
			result = "星期五";
		else if ( weekday == 6 )
			result = "星期六";
		else 
			result = "星期天";

		return result;
	}
	 
	/**
	 * The hour is left unpadded and the minute is padded to two digits. With index 1, a
	 * time-of-day word chosen by hour range is put in front: 14:07 gives the 14 to 18 word plus
	 * "14:07", and 9:05 gives the 6 to 12 word plus "9:05".
	 */
	String getTime(Date d, int index) 
	{
		String result = "";
		
		int hour = d.getHours();
		
		String strMin = Integer.toString(d.getMinutes());
		if ( strMin.length() == 1 )
			strMin = "0" + strMin;

		if ( index == 1 )
		{
			String returnDay = "";
			if ( hour >= 0 && hour < 6 ) returnDay = "早上";
			else if ( hour >= 6 && hour < 12 ) returnDay = "上午";
			else if ( hour >=12 && hour < 14 ) returnDay = "中午";
			else if ( hour >= 14 && hour < 18 )returnDay = "下午";
			else if ( hour >= 18 && hour < 24 ) returnDay = "晚上";
			else returnDay = "";
			
			result = returnDay;
		}

		result += Integer.toString(hour) + ":" + strMin;
		return result;
	}
	
	
	/**
	 * Date.getMonth is zero-based, hence the increment. For 5 March at 14:07, index 1 gives "3月5日
	 * " followed by getTime's labelled "14:07"; any other index gives just "3月5日".
	 */
	String getDateTime(Date d, int index) {
		int nMonth = d.getMonth();
		nMonth ++;

		String strMonth = Integer.toString(nMonth);
		String strDay = Integer.toString(d.getDate());

		String strTime = getTime(d, 1);
		String yearTime = "";
		if ( index == 1 )
		{
			yearTime = Integer.toString(nMonth) + "月"
					+ Integer.toString(d.getDate()) + "日 "
					+ strTime;
		} else
		{
			yearTime = strMonth + "月" + strDay + "日";
		}
		
		return yearTime;
	}
	
	/**
	 * Splits a count of seconds into zero-padded hours, minutes and seconds, so 3725 gives
	 * "01:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
	 */
	String getTimeString(long timestamp)
	{
		final long s  = timestamp % 60;
        final long m  = timestamp / 60 % 60;
        final long h  = timestamp / (60 * 60);
        return String.format("%02d:%02d:%02d", h, m, s);
	}
	
	private void startPlaying(String mFileName) {
    	mPlayer = new MediaPlayer();
        try {
        	mPlayer.setDataSource(mFileName);
            // prepare blocks until the file is ready; the completion listener is attached only
            // after start.
            mPlayer.prepare();
            mPlayer.start();
            
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if ( curClickPos >= 0 ) {
						((MessageItem)arrListItem.get(curClickPos)).setPlaying(false);
						curClickPos = -1;
						notifyDataSetChanged();
					}
				}
            	
            });
        } catch (IOException e) {
        	// If the source cannot be set or prepared, the row is reset the same way as on
        	// completion, so its playing flag does not stay set.
        	if ( curClickPos >= 0 ) {
				((MessageItem)arrListItem.get(curClickPos)).setPlaying(false);
				curClickPos = -1;
				notifyDataSetChanged();
			}
        }
    }
    
    private void stopPlaying() {
        // The null check makes repeated calls, or a call before any playback, do nothing.
        if ( mPlayer != null ) {
            mPlayer.release();
            mPlayer = null;    
        }
    }

    public void doFinish() {
    	if ( kind.equals("xiaoxineirong") )
    		stopPlaying();
    }
}
