/*
 * Application subclass used as process-wide state. It holds static screen metrics and the cache
 * path, the logged-in user, lists of loaded items that activities read and change directly, and
 * references to some live activities. onCreate runs these steps in order: it publishes the
 * instance, reads the display metrics and derives the banner sizes, sets the cache path,
 * initializes the image loader, restores the saved user, opens the database and starts push. It
 * also offers helpers for the "history" preferences, server crop URLs and emoticon text.
 */
package com.selrivo.controll;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrivo.db.DBAdapter;
import com.selrivo.items.CoupleIntro;
import com.selrivo.items.FavorList;
import com.selrivo.items.FriendPhone;
import com.selrivo.items.MessageItem;
import com.selrivo.items.NVersion;
import com.selrivo.items.PortraitItem;
import com.selrivo.items.TalkList;
import com.selrivo.items.UserItem;
import com.selrivo.items.addressComponent;
import com.selrivo.items.coupleList;
import com.star.love.MainActivity;

import java.util.ArrayList;

import org.selrivo.util.SmileUtils;

public class MyGlobal extends Application {

	/**
	 * This is set in onCreate and stays null before that.
	 */
	private static MyGlobal instance = null;

	/**
	 * These defaults are in use only until onCreate replaces them with the real display metrics.
	 */
	public static int SCR_WIDTH = 480;
	public static int SCR_HEIGHT = 800;
	public static float SCR_DENSITY = 1.0F;
	/**
	 * MyUtil.setCachePath fills this with an absolute path that ends in "/".
	 */
	public static String cache_path = "";

	public UserItem user = new UserItem();
	public UserItem otherUser = new UserItem();
	public CoupleIntro m_CoupleIntro = new CoupleIntro();
	public NVersion NewVersion = new NVersion();
	public addressComponent m_addressComponent = new addressComponent();
	/**
	 * This stays null until some code stores a location fix in it.
	 */
	public BDLocation locData = null;
	public DBAdapter dbAdp = null;

	public ArrayList<TalkList> arrayTalkList = new ArrayList<TalkList>();
	public ArrayList<TalkList> arrayTalkList1 = new ArrayList<TalkList>();
	public ArrayList<FriendPhone> arrayFriendPhone = new ArrayList<FriendPhone>();
	public ArrayList<coupleList> arraycoupleList = new ArrayList<coupleList>();
	public ArrayList<coupleList> arrayFriendList = new ArrayList<coupleList>();
	public ArrayList<MessageItem> arrayMessage = new ArrayList<MessageItem>();
	public ArrayList<MessageItem> arrayMessage1 = new ArrayList<MessageItem>();
	public ArrayList<MessageItem> arrayMessage2 = new ArrayList<MessageItem>();
	public ArrayList<FavorList> arrayFavorList = new ArrayList<FavorList>();
	public ArrayList<PortraitItem> arrayPortrait = new ArrayList<PortraitItem>();
	public ArrayList<String> imageUrls = new ArrayList<String>();
	public ArrayList<String> imageUrls6 = new ArrayList<String>();

	public String status = "";
	public String tempId = "";
	public String suoId = "";
	public String param1 = "";
	public String first = "";
	public String birth = "";
	public String result7 = "";

	public boolean isMore = true;
	public boolean isMore1 = true;
	public boolean isMore2 = true;
	public boolean isMore3 = true;
	public boolean logout = false;
	public boolean page_f = false;
	public boolean page_f1 = false;
	public boolean page_voice = false;
	public boolean panel_f = false;
	public boolean back_f = false;
	public boolean voice_start = false;

	public int bannerWidth = 0;
	public int bannerHeight = 0;
	public int bannerHeight1 = 0;

	/**
	 * Other screens reach these activities through these fields, for example vipPayActivity
	 * finishes vipService after a successful payment, and examMainActivity registers itself here.
	 */
	public MainActivity mainActivity = null;
	public Activity examMainActivity = null;
	public Activity vipService = null;

	/*表情代码，与drawable同名*/
	public String[] emoticons = { "e415", "e056", "e057", "e414", "e405", "e106", "e418", "e417", "e40d", "e40a",
			"e404", "e105", "e409", "e40e", "e402", "e108", "e403", "e058", "e407", "e401", "e40f", "e40b", "e406",
			"e413", "e411", "e412", "e410", "e107", "e059", "e416", "e408", "e40c", "e11a", "e10c", "e32c", "e32a",
			"e32d", "e328", "e32b", "e022", "e023", "e327", "e329", "e32e", "e335", "e334", "e337", "e336", "e13c",
			"e330", "e331", "e326", "e03e", "e11d" };

	/**
	 * Returns null if it is called before onCreate.
	 */
	public static MyGlobal getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCR_WIDTH = dm.widthPixels;
		SCR_HEIGHT = dm.heightPixels;
		SCR_DENSITY = dm.density;
		bannerWidth = SCR_WIDTH;
		// For example, a screen 1080 px wide gives banner heights of 648 (3/5) and 540 (1/2).
		bannerHeight = SCR_WIDTH * 3 / 5;
		bannerHeight1 = SCR_WIDTH / 2;
		// This also sets MyHttpConnection.file_cache_path and creates the directory.
		MyUtil.setCachePath(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Restores user from the JSON saved under "login_user" in the "love_pref" preferences.
		MyUtil.loadUserInfo(this);
		dbAdp = new DBAdapter(this);
		dbAdp.open();
		PushManager.getInstance().initialize(this);
	}

	@Override
	public void onTerminate() {
		// Android does not call onTerminate on production devices, so in practice these clears run
		// only in emulated processes.
		arrayTalkList.clear();
		arrayTalkList1.clear();
		arrayFriendPhone.clear();
		arraycoupleList.clear();
		arrayFriendList.clear();
		arrayMessage.clear();
		arrayMessage1.clear();
		arrayMessage2.clear();
		arrayFavorList.clear();
		mainActivity = null;
		super.onTerminate();
	}

	public void saveHistory(String key, String value) {
		SharedPreferences sp = getSharedPreferences("history", Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the calling thread until the value is stored.
		sp.edit().putString(key, value).commit();
	}

	public String readHistory(String key) {
		// A missing key is read as an empty string.
		return getSharedPreferences("history", Context.MODE_PRIVATE).getString(key, "");
	}

	/*服务器裁剪图片：相对路径*/
	public String getCropPath(String path, String w, String h) {
		// For example, path "a.jpg" with w "100" and h "80" gives server_url + "getCropImage?url="
		// + server_img + "a.jpg&w=100&h=80", and the path is appended as-is.
		return MyHttpConnection.server_url + "getCropImage?url=" + MyHttpConnection.server_img + path + "&w=" + w + "&h=" + h;
	}

	/*服务器裁剪图片：完整URL*/
	public String getCropPath1(String path, String w, String h) {
		return MyHttpConnection.server_url + "getCropImage?url=" + path + "&w=" + w + "&h=" + h;
	}

	/*把文本中的表情代码换成图片*/
	public CharSequence GetSendText(Context context, String text) {
		// Emoticon images are sized to 16 dp, converted to pixels for this context's density.
		return SmileUtils.getSmiledText(context, text, MyUtil.convertDipToPixels(context, 16));
	}
}
