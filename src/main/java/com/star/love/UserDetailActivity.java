/*
 * Shows one member's profile page from the record in myglobal.m_CoupleIntro and lets the viewer
 * act on it. onCreate fills the header, photo, status icons and a row of photo thumbnails, and
 * prepares the share title, text, link and image. Clicks post requests through MyHttpConnection:
 * profile info, favorite toggle, common friends and unread messages. The Handler field receives
 * each reply, clears the busy flags and opens the next screen. The flags myglobal.page_f and the
 * base thread flag stop a second request of the same kind from starting while one is pending,
 * until the reply arrives.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.ExpandAnimation;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

import org.selrivo.util.ChatUtil;

@SuppressLint("HandlerLeak")
public class UserDetailActivity extends MyBaseActivity implements View.OnClickListener {
	ImageView ivBackPic;
	ImageView ivOption;
	ImageView ivPhoto;
	/**
	 * Scratch URL reused for the background image and then the avatar; it holds the last crop path
	 * built in user_identify.
	 */
	String url12 = "";
	/**
	 * Favor value sent in the last favorite request, "1" to set and "2" to clear. The handler
	 * reads it to decide which icon and state to apply.
	 */
	String strFavor = "";
	int width = 0;
	ImageView i_vip, i_sou, i_line;
	TextView t_adress, t_linkphone, t_line, tvTitle;
	/**
	 * Chosen by otherData: true for the data section (val 1), false otherwise. The getCoupleInfo
	 * reply turns it into call_type 0 or 1.
	 */
	Boolean data_main = true;
	LinearLayout weiboLayout = null;
	String linkUrl = "";
	String stitle = "";
	String sContent = "";
	/**
	 * Image URL used for most share targets. onCreate derives it the same way as the avatar, but
	 * without cropping.
	 */
	String i_str = "";
	LinearLayout secImagesParent;
	LinearLayout secImages;
	/**
	 * Member id copied from myglobal at creation and used in the share link. The click handlers
	 * read myglobal.tempId directly instead.
	 */
	String tempId = "";
	UMImage image_path;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_detail);

		// Full screen width, used later to size the thumbnail row to one third of it.
		width = MyGlobal.SCR_WIDTH;

		tempId = myglobal.tempId;
		// Share link is the server share base with the member id appended, so each profile shares
		// its own page.
		linkUrl = MyHttpConnection.server_share + tempId;
		stitle = myglobal.m_CoupleIntro.getnickName() + "的会员主页";
		sContent = "定制你喜欢的人。" + myglobal.m_CoupleIntro.getnickName() + "的个人主页，快过来看看……";

		weiboLayout = (LinearLayout) findViewById(R.id.weiboLayout);
		Button btn1 = (Button) findViewById(R.id.btnCancel);
		btn1.setOnClickListener(this);

		Button btn11 = (Button) findViewById(R.id.btnWeixin);
		btn11.setOnClickListener(this);

		Button btn12 = (Button) findViewById(R.id.btnWeixintuan);
		btn12.setOnClickListener(this);

		Button btn13 = (Button) findViewById(R.id.btnSina);
		btn13.setOnClickListener(this);

		Button btn14 = (Button) findViewById(R.id.btnKongjian);
		btn14.setOnClickListener(this);

		Button btn15 = (Button) findViewById(R.id.btnqq);
		btn15.setOnClickListener(this);

		init_view();
		user_identify();
		// Picks the share image. A photo value without "://" is a server-relative name and gets
		// server_img prefixed. A value with "://" is already absolute and is used as is. An empty
		// photo falls back to the generic share logo.
		if (!myglobal.m_CoupleIntro.getphoto().equals("")) {
			if (myglobal.m_CoupleIntro.getphoto().indexOf("://") < 0) {
				i_str = MyHttpConnection.server_img + myglobal.m_CoupleIntro.getphoto();
				image_path = new UMImage(UserDetailActivity.this, i_str);
			} else {
				i_str = myglobal.m_CoupleIntro.getphoto();
				image_path = new UMImage(UserDetailActivity.this, i_str);
			}
		} else {
			i_str = MyHttpConnection.server_sharelogo;
			image_path = new UMImage(UserDetailActivity.this, i_str);
		}
	}

	/**
	 * Looks up the views, wires click listeners and sizes the background image to the banner
	 * dimensions kept in myglobal. It must run before user_identify, which writes into these
	 * views.
	 */
	private void init_view() {
		ivBackPic = (ImageView) findViewById(R.id.ivBack);
		ivOption = (ImageView) findViewById(R.id.ivOption);
		ivOption.setVisibility(View.VISIBLE);
		ivOption.setOnClickListener(this);

		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		ivPhoto.setOnClickListener(this);

		i_vip = (ImageView) findViewById(R.id.i_vip);
		i_sou = (ImageView) findViewById(R.id.i_sou);
		i_line = (ImageView) findViewById(R.id.i_line);

		t_line = (TextView) findViewById(R.id.t_line);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		t_adress = (TextView) findViewById(R.id.t_adress);
		t_linkphone = (TextView) findViewById(R.id.t_linkphone);
		TextView t_data = (TextView) findViewById(R.id.t_data);
		TextView t_dontai = (TextView) findViewById(R.id.t_dontai);
		TextView t_exchange = (TextView) findViewById(R.id.t_exchange);
		// Section labels depend on the current user's sex field, not the profile's. A value of 1
		// gives the feminine pronoun, and any other value gives the masculine one.
		if (myglobal.user.getsex() == 1) {
			t_data.setText("她的资料");
			t_dontai.setText("她的动态");
			t_exchange.setText("她的交友条件");
		} else {
			t_data.setText("他的资料");
			t_dontai.setText("他的动态");
			t_exchange.setText("他的交友条件");
		}

		// Local width shadows the screen-width field only inside this method. The background image
		// gets the banner size, not the screen width.
		int width = myglobal.bannerWidth;
		int height = myglobal.bannerHeight;
		RelativeLayout.LayoutParams btlo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		btlo.width = width;
		btlo.height = height;
		ivBackPic.setLayoutParams(btlo);
		// 返回
		RelativeLayout r_btn = (RelativeLayout) findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);

		RelativeLayout r_btn1 = (RelativeLayout) findViewById(R.id.r_data);
		r_btn1.setOnClickListener(this);

		RelativeLayout r_btn2 = (RelativeLayout) findViewById(R.id.r_dontai);
		r_btn2.setOnClickListener(this);

		RelativeLayout r_btn3 = (RelativeLayout) findViewById(R.id.r_exchange);
		r_btn3.setOnClickListener(this);

		RelativeLayout r_btn4 = (RelativeLayout) findViewById(R.id.r_linkphone);
		r_btn4.setOnClickListener(this);

		LinearLayout l_btn = (LinearLayout) findViewById(R.id.l_sou);
		l_btn.setOnClickListener(this);

		LinearLayout l_btn1 = (LinearLayout) findViewById(R.id.l_chat);
		l_btn1.setOnClickListener(this);

		LinearLayout l_btn2 = (LinearLayout) findViewById(R.id.l_bin1);
		l_btn2.setOnClickListener(this);
		secImagesParent = (LinearLayout) findViewById(R.id.li_image_frame);
		secImages = (LinearLayout) findViewById(R.id.secImages);
	}

	/**
	 * Copies the profile record into the views: title, friend count, distance, images, online
	 * state, VIP badge, thumbnails and favorite icon. Empty strings in the record get fallback
	 * texts instead of blank or broken labels.
	 */
	private void user_identify() {
		if (myglobal.m_CoupleIntro.getnickName().equals("")) {
			tvTitle.setText("未定");
		} else
			tvTitle.setText(myglobal.m_CoupleIntro.getnickName());

		if (myglobal.m_CoupleIntro.getfriendCount().equals("")) {
			t_linkphone.setText("0位熟人, 点击查看");
		} else {
			t_linkphone.setText(myglobal.m_CoupleIntro.getfriendCount() + "位熟人, 点击查看");
		}

		// The distance string "未定" is shown without a unit. Any other value gets "km" appended, so
		// "3.2" shows as "3.2km".
		if (myglobal.m_CoupleIntro.getdistance().equals("未定")) {
			t_adress.setText("未定");
		} else {
			t_adress.setText(myglobal.m_CoupleIntro.getdistance() + "km");
		}
		// Crop size is 200 dip converted to pixels, as a string passed as both width and height.
		// Relative paths go through getCropPath and absolute ones through getCropPath1. The avatar
		// below repeats this at 100 dip.
		String Iwidth = MyUtil.convertDipToPixels(mContext, 200.0F) + "";
		if (!myglobal.m_CoupleIntro.getbackground().equals("")) {
			if (myglobal.m_CoupleIntro.getbackground().indexOf("://") < 0) {
				url12 = myglobal.getCropPath(myglobal.m_CoupleIntro.getbackground(), Iwidth, Iwidth);
			} else
				url12 = myglobal.getCropPath1(myglobal.m_CoupleIntro.getbackground(), Iwidth, Iwidth);
			imageLoader.displayImage(url12, ivBackPic, optionsBanner);
		}

		Iwidth = MyUtil.convertDipToPixels(mContext, 100.0F) + "";
		if (!myglobal.m_CoupleIntro.getphoto().equals("")) {
			if (myglobal.m_CoupleIntro.getphoto().indexOf("://") < 0) {
				url12 = myglobal.getCropPath(myglobal.m_CoupleIntro.getphoto(), Iwidth, Iwidth);
			} else
				url12 = myglobal.getCropPath1(myglobal.m_CoupleIntro.getphoto(), Iwidth, Iwidth);
			imageLoader.displayImage(url12, ivPhoto, optionsIcon);
		}

		if (myglobal.m_CoupleIntro.getisOnline() == 1) {
			t_line.setText("online");
			i_line.setBackgroundResource(R.drawable.online_icon);
		} else {
			t_line.setText("offline");
			i_line.setBackgroundResource(R.drawable.offline_icon);
		}

		if (myglobal.m_CoupleIntro.getisVIP() == 1) {
			i_vip.setVisibility(View.VISIBLE);
		} else
			i_vip.setVisibility(View.GONE);

		// Thumbnail row height is a third of the screen. Each square is that third minus two
		// margins. With a 1080 px screen and padding converting to 6 px, each image is 360 - 12 =
		// 348 px with 6 px on every side, so three fit per row.
		secImagesParent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, width / 3));
		int padding = MyUtil.convertDipToPixels(mContext, 2.0F);
		LayoutParams param = new LayoutParams(width / 3 - padding * 2, width / 3 - padding * 2);
		param.setMargins(padding, padding, padding, padding);
		String path = myglobal.m_CoupleIntro.getimageList();
		// Old thumbnails are removed first, so calling this again does not stack duplicate images.
		secImages.removeAllViews();
		// When the image list is null or empty, the single profile photo is shown instead. If both
		// are empty, the row is hidden.
		if (path == null || path.equals("")) {
			path = myglobal.m_CoupleIntro.getphoto();
		}
		if (path.equals("")) {
			secImagesParent.setVisibility(View.GONE);

		} else {
			secImagesParent.setVisibility(View.VISIBLE);

			String[] split = path.split(",");
			for (int i = 0; i < split.length; i++) {
				ImageView ivItem = new ImageView(mContext);
				ivItem.setLayoutParams(param);
				ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(split[i].indexOf("://") < 0 ? MyHttpConnection.server_img + split[i] : split[i], ivItem,
						optionsPortrait);
				// The tag "img_0," plus the index marks the thumbnail. onClick parses it back to
				// know which image to open first.
				ivItem.setTag("img_0," + i);
				ivItem.setOnClickListener((View.OnClickListener) mContext);
				secImages.addView(ivItem);
			}
		}

		if (myglobal.m_CoupleIntro.getisFavor() == 1) {
			i_sou.setBackgroundResource(R.drawable.icon_collect_sel);
		} else
			i_sou.setBackgroundResource(R.drawable.personalpage_collect_btn);
	}

	/**
	 * Requests the member's full info and records which section asked (1 for data, other for
	 * exchange conditions). It does nothing without a member id, or while another page_f request
	 * is pending. The flag is cleared in the getCoupleInfo reply.
	 */
	private void otherData(int val) {
		if (myglobal.tempId.equals("") || myglobal.page_f)
			return;
		if (val == 1)
			data_main = true;
		else
			data_main = false;
		myglobal.page_f = true;
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("coupleID", myglobal.tempId);
		con.post(mContext, MyHttpConnection.getCoupleInfo, params, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			close_panel();
			break;
		// 返回
		case R.id.r_Back:
			setResultStr();
			finish();
			break;
		case R.id.ivOption:
			// Opening the share panel goes through the handler as message 203 after a 10 ms delay.
			// The animation then starts from the message loop rather than inside the click.
			handler.postDelayed(new Runnable() {
				public void run() {
					gotoHandler(203);
				}
			}, 10);
			break;
		case R.id.r_linkphone:
			// A common-friends or chat request is already pending, so the click is ignored. The
			// flag is reset when the reply reaches the handler.
			if (getThread_flag())
				return;
			setThread_flag(true);
			MyHttpConnection con1 = new MyHttpConnection();
			RequestParams params1 = new RequestParams();
			params1.put("coupleID", myglobal.tempId);
			con1.post(UserDetailActivity.this, MyHttpConnection.getCommonFriendList, params1, handler);
			break;
		case R.id.r_data:
			otherData(1);
			break;
		case R.id.r_dontai:
			if (myglobal.tempId.equals(""))
				return;
			Intent it = new Intent(mContext, taDongtaiActivity.class);
			// The member id is passed as an int, so the next screen gets a numeric cIdx with
			// call_type 1.
			it.putExtra("cIdx", Integer.parseInt(myglobal.tempId));
			it.putExtra("call_type", 1);
			startActivity(it);
			break;
		case R.id.r_exchange:
			otherData(2);
			break;
		case R.id.l_sou:
			if (myglobal.tempId.equals("") || myglobal.page_f) {
				return;
			}
			// Toggles the favorite. If it is currently set (1), "2" is sent to clear it; any other
			// value sends "1" to set it. The icon only changes after the server reply.
			if (myglobal.m_CoupleIntro.getisFavor() == 1)
				strFavor = "2";
			else
				strFavor = "1";
			myglobal.page_f = true;
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("coupleID", myglobal.tempId);
			params.put("isFavor", strFavor);
			con.post(mContext, MyHttpConnection.favoriteCouple, params, handler);
			break;
		case R.id.l_chat:
			// Chat first requires the current user to have a photo. Without one, a dialog chain
			// offers to go to the user's own page.
			if (myglobal.user.getphoto().equals("")) {
				showDialog1();
				break;
			}
			// Every listed profile field must be filled, which means a non-empty string or a
			// non-zero code. Otherwise the user is asked to complete their info and chat does not
			// start.
			if (myglobal.user.getnickName().equals("") || myglobal.user.getage() == 0
					|| myglobal.user.getlivingName().equals("") || myglobal.user.getheight() == 0
					|| myglobal.user.getweight() == 0 || myglobal.user.geteducation() == 0
					|| myglobal.user.getmarriage() == 0 || myglobal.user.getnationality() == 0
					|| myglobal.user.getreligion() == 0 || myglobal.user.getddy() == 0) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("花6秒钟让我们了解您")
						.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent it_intent = new Intent(mContext, PersonInfoActivity.class);
								startActivity(it_intent);
							}
						}).setNegativeButton("不了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();
				break;
			}
			if (getThread_flag())
				return;
			setThread_flag(true);
			// The message list is emptied before the unread-message request. On success the
			// handler passes this list to ChatUtil.
			myglobal.arrayMessage2.clear();
			if (!myglobal.tempId.equals("")) {
				MyHttpConnection con2 = new MyHttpConnection();
				RequestParams params2 = new RequestParams();
				params2.put("coupleID", myglobal.tempId);
				con2.post(mContext, MyHttpConnection.getNoReceivedMsgList, params2, handler);
				break;
			}
			// Without a member id no request is sent, so the busy flag set above is released here.
			// Otherwise later clicks would stay blocked.
			setThread_flag(false);
			return;
		case R.id.btnWeixin:
			new ShareAction(UserDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
					.withTitle(stitle).withText(sContent)

					.withTargetUrl(linkUrl).withMedia(image_path).share();
			close_panel();
			break;

		case R.id.btnWeixintuan:
			// The WeChat moments variant puts the bracketed title and the content text together in
			// the title.
			new ShareAction(UserDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
					.withTitle("【" + stitle + "】" + "  " + sContent)

					.withText(sContent).withTargetUrl(linkUrl).withMedia(image_path).share();
			close_panel();
			break;

		case R.id.btnSina:
			// The Sina share always uses the generic share logo, not the member's photo.
			UMImage image = new UMImage(UserDetailActivity.this, MyHttpConnection.server_sharelogo);
			new ShareAction(UserDetailActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
					.withText("【" + stitle + "】" + "  " + sContent)

					.withTargetUrl(linkUrl).withMedia(image).share();
			close_panel();
			break;

		case R.id.btnqq:
			new ShareAction(UserDetailActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
					.withText(sContent)

					.withMedia(image_path).withTitle(stitle).withTargetUrl(linkUrl).share();
			close_panel();
			break;
		case R.id.btnKongjian:
			new ShareAction(UserDetailActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
					.withTitle(stitle).withText(sContent)

					.withTargetUrl(linkUrl).withMedia(image_path).share();
			close_panel();
			break;
		default:
			break;
		}
		// Runs after the switch for every click. Only views tagged with the "img_" prefix
		// continue. For "img_0,3", substring(4) gives "0,3", and element [1] gives index 3.
		if (v.getTag() != null) {
			String tag = v.getTag().toString();
			if (tag.startsWith("img_")) {
				int index = MyUtil.getIntFromString(tag.substring(4).split(",")[1]);
				String path = myglobal.m_CoupleIntro.getimageList();
				if (path == null || path.equals("")) {
					path = myglobal.m_CoupleIntro.getphoto();
				}
				if (path == null || path.equals(""))
					return;
				String[] split = path.split(",");
				// The shared URL list is rebuilt from the same image list, or the photo fallback,
				// that built the thumbnails. The clicked index then lines up with the list handed
				// to the viewer.
				myglobal.imageUrls.clear();
				for (int i = 0; i < split.length; i++) {
					myglobal.imageUrls.add(split[i]);
				}
				Intent it_intent = new Intent(this, ImageViewActivity1.class);
				it_intent.putExtra("img_pos", String.valueOf(index));
				it_intent.putExtra("call_type", "0");
				it_intent.putStringArrayListExtra("arrImgName", myglobal.imageUrls);
				startActivity(it_intent);
			}
		}
	}

	/**
	 * Reports the share outcome (success, failure or cancel) as a short toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(UserDetailActivity.this, " 分享成功！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(UserDetailActivity.this, " 分享失败！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(UserDetailActivity.this, " 分享取消！", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The share library needs the results coming back from platform clients forwarded here, or
		// its callbacks may not fire.
		UMShareAPI.get(UserDetailActivity.this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * First prompt when the user has no photo. Agreeing broadcasts GOTO_WODE and closes this
	 * screen. Declining asks once more through showDialog2.
	 */
	private void showDialog1() {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("来一张头像吧！")
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent theIntent = new Intent("com.star.love.action.GOTO_WODE");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
						finish();
					}
				}).setNegativeButton("不了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog2();
					}
				}).create().show();
	}

	private void showDialog2() {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("不展示自己了？")
				.setPositiveButton("立即脱单", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent theIntent = new Intent("com.star.love.action.GOTO_WODE");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
						finish();
					}
				}).setNegativeButton("光棍到底", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	/**
	 * Receives the reply for every request started here, plus local message 203. The type field
	 * selects the branch, and state and content give the result. Each network branch resets the
	 * busy flags it owns, so a failed request still unblocks the button.
	 */
	public Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// When myglobal.status is "-7", no per-type handling happens. The progress dialog is
			// dismissed, all busy flags are cleared and the Talogin action is broadcast.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				myglobal.voice_start = false;
				myglobal.page_f = false;
				Intent theIntent = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			} else {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				switch (type) {
				case MyHttpConnection.getCoupleInfo:
					setThread_flag(false);
					myglobal.page_f = false;
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK && content.equals("1")) {
						Intent it = new Intent(mContext, otherInfoActivity.class);
						if (data_main)
							it.putExtra("call_type", 0);
						else
							it.putExtra("call_type", 1);
						startActivity(it);
					}
					break;
				case MyHttpConnection.favoriteCouple:
					setThread_flag(false);
					myglobal.page_f = false;
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK && content.equals("1")) {
						// Applies the value that was sent: "1" marks the profile as favored (1),
						// and anything else stores 2. The shared record then matches the icon.
						if (strFavor.equals("1")) {
							i_sou.setBackgroundResource(R.drawable.icon_collect_sel);
							myglobal.m_CoupleIntro.setisFavor(1);
						} else {
							i_sou.setBackgroundResource(R.drawable.personalpage_collect_btn);
							myglobal.m_CoupleIntro.setisFavor(2);
						}
					}
					break;
				case MyHttpConnection.getCommonFriendList:
					setThread_flag(false);
					myglobal.voice_start = false;
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK && content.equals("1")) {
						Intent it = new Intent(mContext, PhoneFriendList.class);
						startActivity(it);
					}
					break;
				case MyHttpConnection.getNoReceivedMsgList:
					setThread_flag(false);
					if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
						Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
						Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
					} else if (state == MyHttpConnection.NET_RESULT_OK && content.equals("1")) {
						// On success the unread messages go to ChatUtil before the chat screen
						// opens. The member id and nickname are passed so the chat knows its
						// partner.
						ChatUtil.getInstance().addMsgItemList(myglobal.arrayMessage2);
						String selectedMemberIdx = String.valueOf(myglobal.tempId);
						String selectedMemberName = myglobal.m_CoupleIntro.getnickName();
						Intent it = new Intent(mContext, chattingActivity.class);
						it.putExtra("selectedMemberIdx", selectedMemberIdx);
						it.putExtra("selectedMemberName", selectedMemberName);
						startActivity(it);
					}
					break;
				// Local message posted when the share panel opens. It runs the expand animation on
				// weiboLayout for 300 ms.
				case 203:
					ExpandAnimation expandAni = new ExpandAnimation(weiboLayout, 300);
					weiboLayout.startAnimation(expandAni);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Sends a message to the handler carrying only a type in its bundle. state and content are
	 * then absent and read as 0 and null.
	 */
	private void gotoHandler(final int type) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Animates the share panel with the same ExpandAnimation used to open it. When the animation
	 * ends, it posts message type 202 to the handler.
	 */
	private void close_panel() {
		ExpandAnimation expandAni = new ExpandAnimation(weiboLayout, 300);

		expandAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gotoHandler(202);
			}
		});
		weiboLayout.startAnimation(expandAni);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the on-screen back button. It publishes the favorite state before
		// finishing and returns false without passing the key on.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				setResultStr();
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the profile's current favor value as a string in myglobal.suoId and broadcasts
	 * SetSuo. Receivers can then read the new state after this screen closes.
	 */
	private void setResultStr() {
		myglobal.suoId = String.valueOf(myglobal.m_CoupleIntro.getisFavor());
		Intent theIntent = new Intent("com.star.love.action.SetSuo");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
