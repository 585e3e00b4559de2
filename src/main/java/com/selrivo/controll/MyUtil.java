/*
 * Static helpers. The parsers are lenient and turn null or bad input into "" or 0. The class also
 * covers dp conversion, dates, toasts and dialogs, Handler messages, cache-directory setup and the
 * "love_pref" preferences. The logged-in user is stored there as JSON, built by reflecting over
 * the fields of UserItem, and is read back through setPropertys. touch_f is a shared flag that
 * CardContainer reads to block touches.
 */
package com.selrivo.controll;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.items.UserItem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyUtil {

	private static final String PREF_NAME = "love_pref";
	private static final String KEY_USER = "login_user";

	public static int scWidth = 0;
	public static int scHeight = 0;
	/**
	 * While this is true, CardContainer consumes every touch event.
	 */
	public static boolean touch_f = false;

	public static String getStrWithObj(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static String getStrFromObj(Object obj) {
		return getStrWithObj(obj);
	}

	/**
	 * Every exception is caught, so null, non-numeric or out-of-range input all give 0, and trim
	 * allows surrounding spaces.
	 */
	public static int getIntFromString(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getIntFromObj(Object obj) {
		return getIntFromString(getStrWithObj(obj));
	}

	public static long getLongFromString(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double getDoubleFromString(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/*保留n位小数*/
	public static String getStringN(String str, int n) {
		// For example, ("3.14159", 2) gives "3.14", and bad input formats as 0, giving "0.00"; the
		// default locale decides the decimal separator.
		return String.format("%." + n + "f", getDoubleFromString(str));
	}

	public static boolean isValid(String str) {
		return str != null && str.length() > 0;
	}

	public static int convertDipToPixels(Context context, float dip) {
		// Adding 0.5 rounds to the nearest pixel, for example 16 dip at density 1.5 gives 24.5,
		// which truncates to 24.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	/*毫秒时间 → yyyy-MM-dd*/
	public static String getDate(long time) {
		// A time of 0 means no date and returns an empty string.
		if (time == 0)
			return "";
		// Formats in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static int getMaxDayInMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear drops the current day and time so they cannot push the month, and the month
		// argument is 1-based while Calendar counts from 0, so February is passed as 2.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showQuestionView(Context context, String title, String message, String okText,
			String cancelText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// setCancelable(false) means back or an outside tap will not close the dialog, so one of
		// the two buttons must be pressed.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener)
				.setCancelable(false).show();
	}

	public static void gotoHandler(int type, int state, String content, Handler handler) {
		// The receiver reads "type", "state" and "content" from getData(), and the message's what
		// field stays 0.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putInt("state", state);
		b.putString("content", content);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public static void postRefreshComplete(final PullToRefreshBase<?> lvList) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}

	public static void setCachePath(Context context) {
		// The external cache directory can be null when external storage is unavailable, and in
		// that case internal cache is used.
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		MyGlobal.cache_path = dir.getAbsolutePath() + "/";
		MyHttpConnection.file_cache_path = MyGlobal.cache_path;
		checkDirExist(MyGlobal.cache_path);
	}

	public static boolean checkDirExist(String path) {
		if (!isValid(path))
			return false;
		File dir = new File(path);
		// Returns true if the directory already existed or was just created.
		return dir.exists() || dir.mkdirs();
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void putStringPreferences(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	public static String getStringPreferences(Context context, String key) {
		return getPref(context).getString(key, "");
	}

	public static void putBooleanPreferences(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}

	public static void saveAlreadyStart(Context context) {
		putBooleanPreferences(context, "alreadyStart", true);
	}

	public static void saveAlreadyChat(Context context) {
		putBooleanPreferences(context, "alreadyChat", true);
	}

	public static boolean isAlreadyChat(Context context) {
		return getPref(context).getBoolean("alreadyChat", false);
	}

	/*保存登录用户（字段名与服务器JSON同名）*/
	public static void saveUserBaseInfo(Context context) {
		MyGlobal myglobal = (MyGlobal) context.getApplicationContext();
		JSONObject obj = new JSONObject();
		try {
			// Every non-static field of UserItem, private ones included, is stored as its string
			// value under its Java field name, and a null field becomes the text "null".
			for (Field f : UserItem.class.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				f.setAccessible(true);
				obj.put(f.getName(), String.valueOf(f.get(myglobal.user)));
			}
		} catch (IllegalAccessException e) {
			// If reading a field fails, nothing is saved and the earlier entry stays.
			return;
		}
		putStringPreferences(context, KEY_USER, obj.toJSONString());
	}

	public static void loadUserInfo(Context context) {
		MyGlobal myglobal = (MyGlobal) context.getApplicationContext();
		if (myglobal.user == null)
			myglobal.user = new UserItem();
		String saved = getStringPreferences(context, KEY_USER);
		if (isValid(saved))
			myglobal.user.setPropertys(JSONObject.parseObject(saved));
	}

	public static void clearLoginInfo(Context context) {
		MyGlobal myglobal = (MyGlobal) context.getApplicationContext();
		getPref(context).edit().remove(KEY_USER).commit();
		// The in-memory user is reset through recycle, as well as removing the stored copy.
		myglobal.user.recycle();
		myglobal.birth = "";
	}
}
