/*
 * Shows the signed-in user's profile screen (nickname, ID, avatar, banner, badge counts) and opens
 * the other screens from its rows. Tapping the avatar or the banner starts a chain of activity
 * results: an action sheet (request 421) picks camera or gallery, the picture lands in a cache
 * file, is cropped, recompressed and sent as a multipart POST by an AsyncTask behind a progress
 * dialog. Flags on myglobal link the steps: panel_f stops a second sheet while one is open, back_f
 * picks banner or avatar for both the upload endpoint and the user field updated, and page_f1
 * stops a second upload while one runs. Local broadcasts reload the images after an upload and
 * redraw the badges when a count is reset.
 */
package com.star.love;

import com.selrivo.controll.MyHttpConnection;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;
import com.selrivo.crop.CropImage;
import com.selrivo.crop.ImageUtil;
import com.selrivo.crop.InternalStorageContentProvider;
import com.selrivo.http.CustomMultiPartEntity;
import com.selrivo.items.ActionItem;
import com.selrivo.items.PortraitItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class wodermainActivity extends MyBaseActivity implements View.OnClickListener {

	ImageView ivBack, ivPhoto;
	TextView t_login;
	String member_sex = "", member_age = "";
	String date_str = "";
	String url12 = "";
	ProgressDialog mProgressDialog;
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static final String TEMP_FILE_NAME = "person_portrait";
	public static final String TEMP_FILE_EXT = ".jpg";
	/**
	 * mDestFile is the per-pick copy that gets cropped; mSrcFile is the fixed camera output file,
	 * set once by createNewSrcFile.
	 */
	private File mDestFile = null;
	private File mSrcFile = null;
	public HttpClient httpClient;
	MyBroadcastReceiver userInfo;
	/**
	 * Kilobytes sent so far, written on the upload thread by the progress listener and read on the
	 * UI thread in onProgressUpdate.
	 */
	int pro_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.woder_main);

		init_view();
		user_identify();
		// Must run before any camera request: with storage mounted, takePicture returns without
		// launching the camera when mSrcFile is still null.
		createNewSrcFile();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.love.action.USERInfo");
		myIntentFilter.addAction("com.star.lianai.chat.RedrawBadge");
		userInfo = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy; USERInfo reloads the name and images,
		// RedrawBadge recounts the badges.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(userInfo, myIntentFilter);
	}

	private void init_view() {

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		int width = myglobal.bannerWidth;
		int height = myglobal.bannerHeight1;
		// 背景
		RelativeLayout.LayoutParams btlo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The banner gets the global banner size in pixels instead of wrapping its image.
		btlo.width = width;
		btlo.height = height;
		ivBack.setLayoutParams(btlo);

		TextView t_btn = (TextView) findViewById(R.id.t_complite);
		t_btn.setOnClickListener(this);

		RelativeLayout r_btn = (RelativeLayout) findViewById(R.id.r_dongtai);
		r_btn.setOnClickListener(this);
		RelativeLayout r_btn1 = (RelativeLayout) findViewById(R.id.r_like);
		r_btn1.setOnClickListener(this);
		RelativeLayout r_btn2 = (RelativeLayout) findViewById(R.id.r_friend);
		r_btn2.setOnClickListener(this);
		RelativeLayout r_btn3 = (RelativeLayout) findViewById(R.id.r_card);
		r_btn3.setOnClickListener(this);
		RelativeLayout r_btn4 = (RelativeLayout) findViewById(R.id.r_exam);
		r_btn4.setOnClickListener(this);
		RelativeLayout r_btn5 = (RelativeLayout) findViewById(R.id.r_setting);
		r_btn5.setOnClickListener(this);

		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		ivPhoto.setOnClickListener(this);
	}

	private void user_identify() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date curDate = new Date(System.currentTimeMillis());
		System.out.println(formatter.format(curDate));
		date_str = formatter.format(curDate);

		TextView t_name = (TextView) findViewById(R.id.t_name);
		t_name.setText(myglobal.user.getnickName());
		TextView t_info = (TextView) findViewById(R.id.t_info);
		t_info.setText("ID:" + myglobal.user.getuserID());
		String pixel;
		String Iwidth = "200";
		// 200 dp converted to pixels and passed as both width and height, so the banner request is
		// square; the avatar below uses 100 dp the same way.
		pixel = String.valueOf(MyUtil.convertDipToPixels(mContext, Float.parseFloat(Iwidth)));
		if (!myglobal.user.getbackground().equals("")) {
			if (myglobal.user.getbackground().indexOf("://") < 0) {
				url12 = myglobal.getCropPath(myglobal.user.getbackground(), pixel, pixel);
			} else {
				url12 = myglobal.getCropPath(myglobal.user.getbackground(), pixel, pixel);
			}
			// Loads only when a background is set; with an empty value the view keeps whatever the
			// layout gave it.
			imageLoader.displayImage(url12, ivBack, optionsBanner);
		}

		Iwidth = "100";
		pixel = String.valueOf(MyUtil.convertDipToPixels(mContext, Float.parseFloat(Iwidth)));
		if (!myglobal.user.getphoto().equals("")) {
			// A bare path goes through getCropPath, while a value already holding "://" goes
			// through getCropPath1.
			if (myglobal.user.getphoto().indexOf("://") < 0) {
				url12 = myglobal.getCropPath(myglobal.user.getphoto(), pixel, pixel);
			} else {
				url12 = myglobal.getCropPath1(myglobal.user.getphoto(), pixel, pixel);
			}
			imageLoader.displayImage(url12, ivPhoto, optionsIcon);
		}
	}
	
	private void redrawBadge()
	{
		TextView tvLikeCount = (TextView) findViewById(R.id.tvLikeCount);	
		TextView tvShoucangCount = (TextView) findViewById(R.id.tvShoucangCount);
		
		// Counts are stored as strings in preferences; for example "3" shows a badge reading 3,
		// while "0" or a missing value hides it.
		int favorCount = MyUtil.getIntFromObj(MyUtil.getStringPreferences(mContext, "favorCount"));
		int zanCount = MyUtil.getIntFromObj(MyUtil.getStringPreferences(mContext, "zanCount"));
		
		if(favorCount > 0){
			tvShoucangCount.setVisibility(View.VISIBLE);
			tvShoucangCount.setText(""+favorCount);
		}else
		{
			tvShoucangCount.setVisibility(View.GONE);
		}
				
		if(zanCount > 0){
			tvLikeCount.setVisibility(View.VISIBLE);
			tvLikeCount.setText(""+zanCount);
		}else
		{
			tvLikeCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_like:
		{
			// Resets the favourite count and broadcasts RedrawBadge, which this screen's own
			// receiver handles, so the badge is gone before the next screen opens.
			MyUtil.putStringPreferences(mContext, "favorCount", "0");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.star.lianai.chat.RedrawBadge"));
			
			Intent it = new Intent(mContext, souMainActivity.class);
			startActivity(it);
		}
			break;
		case R.id.ivPhoto:
			// panel_f is cleared when the action sheet comes back with RESULT_OK (case 421); while
			// it is true, further taps open no sheet.
			if (!myglobal.panel_f) {
				myglobal.panel_f = true;
				// back_f false marks the avatar as the target; it later chooses the
				// changeUserPhoto endpoint and setphoto for the returned file.
				myglobal.back_f = false;
				getPhotoFromCameraOrAlbum();
			}
			break;
		case R.id.ivBack:
			if (!myglobal.panel_f) {
				myglobal.panel_f = true;
				// back_f true marks the banner; it later chooses changeBackground and
				// setbackground.
				myglobal.back_f = true;
				getPhotoFromCameraOrAlbum();
			}
			break;
		case R.id.t_complite:
		{
			Intent it = new Intent(mContext, PersonInfoActivity.class);
			startActivity(it);
		}
			break;
		case R.id.r_dongtai: {
			// Same reset-then-broadcast pattern as r_like, here for the like count, before opening
			// the user's own feed with call_type 0.
			MyUtil.putStringPreferences(mContext, "zanCount", "0");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.star.lianai.chat.RedrawBadge"));
			
			Intent it = new Intent(mContext, taDongtaiActivity.class);
			it.putExtra("cIdx", myglobal.user.getuserID());
			it.putExtra("call_type", 0);
			startActivity(it);
		}
			break;
		case R.id.r_friend: {
			Intent it = new Intent(mContext, friendMainActivity.class);
			startActivity(it);
		}
			break;
		case R.id.r_card:
			// The verification screen opens only when both realName and cardNo are empty; if
			// either is set, the toast is shown instead.
			if (!(myglobal.user.getrealName().equals("") && myglobal.user.getcardNo().equals(""))) {
				Toast.makeText(mContext, "您已认证。", Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent(mContext, cardMainActivity.class);
				startActivity(it);
			}
			break;
		case R.id.r_exam: {
			Intent it = new Intent(mContext, examMainActivity.class);
			startActivity(it);
		}
			break;
		case R.id.r_setting: {
			Intent it = new Intent(mContext, settingActivity.class);
			startActivity(it);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 从相机或者相册获取
	 */
	public void getPhotoFromCameraOrAlbum() {
		Intent it = new Intent(this, ActionSheetActivity.class);
		ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
		// The ids 1000 and 1001 come back as the "selected" extra, which case 421 of
		// onActivityResult maps to camera or gallery.
		actionList.add(new ActionItem(1000, "拍  照", 0));
		actionList.add(new ActionItem(1001, "选择本地图片", 1));
		it.putParcelableArrayListExtra("actionList", actionList);
		it.putExtra("actionList", actionList);

		startActivityForResult(it, 421);
	}

	/**
	 * 拍照获取图片
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 如果外部设备可用的话
		try {
			String sdcardState = Environment.getExternalStorageState();
			Uri mImageCaptureUri;
			// With storage mounted the camera writes straight into mSrcFile; otherwise it writes
			// through the internal content provider URI.
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				// have sdcard
				if (mSrcFile == null)
					return;
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			// Shown when no activity can handle the capture intent, so the flow ends here with no
			// result.
			Toast.makeText(this, "没有可用的相机。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Select image from gallery.
	 * 
	 */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	public void createNewDstFile() {
		// The name carries the current portrait count, e.g. an empty list gives
		// person_portrait0.jpg in cache_path; compressImage then runs on that path.
		mDestFile = new File(MyGlobal.cache_path, TEMP_FILE_NAME + myglobal.arrayPortrait.size() + TEMP_FILE_EXT);
		compressImage(new File(mDestFile.toString()));
	}

	/**
	 * 图片压缩
	 */
	private boolean compressImage(File fileSource) {
		FileOutputStream out = null;
		if (fileSource == null) {
			return false;
		}
		int quality = 100;
		// Size in kilobytes; a missing file has length 0, so quality stays 100 and nothing is
		// written.
		int file_size = Integer.parseInt(String.valueOf(fileSource.length() / 1024));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(fileSource.getPath(), options);
		// Up to 300 KB the file is kept; above that quality is 30000 divided by the KB size, e.g.
		// 600 KB gives 50, 1500 KB gives 20, and anything over 30000 KB is floored to 1.
		if ((300 >= file_size)) {
			quality = 100;
		} else {
			if ((30000 / file_size) == 0) {
				quality = 1;
			} else {
				quality = 30000 / file_size;
			}
		}

		// Any size over 300 KB yields quality below 100 (301 KB gives 99), and then the file is
		// rewritten in place as JPEG at that quality.
		if (quality < 100) {
			try {
				out = new FileOutputStream(fileSource); // 保存原文件
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		// Returns false only for a null file or a failed close; compression errors are printed and
		// still end here with true.
		return true;
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	private void startCropImage(String source_file, String dest_file) {
		Intent intent = new Intent(this, CropImage.class);
		// The cropper reads image-path and writes dest-path with a 320:288 aspect; the result path
		// comes back in the "image-path" extra read by the crop case.
		intent.putExtra("image-path", source_file);
		intent.putExtra("dest-path", dest_file);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 320);
		intent.putExtra("aspectY", 288);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	public void createNewSrcFile() {
		if (mSrcFile == null) {
			String sdcardState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				// One fixed name, gs_temp.jpg, so each photo taken overwrites the last; the app
				// files dir is used when external storage is not mounted.
				mSrcFile = new File(Environment.getExternalStorageDirectory(), "gs_temp.jpg");
			} else {
				mSrcFile = new File(this.getFilesDir(), "gs_temp.jpg");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled picker, camera, crop or sheet is
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				try {
					createNewDstFile();

					Uri originalUri = data.getData();
					// Both streams close when the try block ends, so the copy is complete on disk
					// before the crop starts.
					try (InputStream inStream = getContentResolver().openInputStream(originalUri);
							FileOutputStream out = new FileOutputStream(mDestFile)) {
						ImageUtil.copyStream(inStream, out);
					}

					// Source and destination are the same file, so the crop overwrites the gallery
					// copy.
					startCropImage(mDestFile.getPath(), mDestFile.getPath());
				} catch (Exception e) {
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				try {
					createNewDstFile();
					// The camera image stays in mSrcFile and the crop writes to a new destination
					// file.
					startCropImage(mSrcFile.getPath(), mDestFile.getPath());
				} catch (Exception e) {
				}
				break;
			case REQUEST_CODE_CROP_IMAGE: {
				String path = data.getStringExtra("image-path");
				File file1 = new File(path);
				compressImage(new File(file1.toString()));
				if (path != null) {
					PortraitItem item = new PortraitItem();
					item.setFullURL(Uri.fromFile(new File(file1.getAbsolutePath())).toString());
					// The cropped file keeps its path, so its file URI is evicted from both
					// caches; otherwise the image loader would show the old bitmap for that URI.
					MemoryCacheUtil.removeFromCache(item.getFullURL(), imageLoader.getMemoryCache());
					DiscCacheUtil.removeFromCache(item.getFullURL(), imageLoader.getDiscCache());

					// After the clear the list is empty, so the item is added on its own and the
					// list holds just this portrait.
					myglobal.arrayPortrait.clear();
					if (myglobal.arrayPortrait.size() > 0) {
						myglobal.arrayPortrait.add(myglobal.arrayPortrait.size() - 1, item);
					} else {
						myglobal.arrayPortrait.add(item);
					}

					// param1 is the file the upload task sends and the entry onDestroy evicts from
					// the caches.
					myglobal.param1 = path;
					// If an upload is already running, the new crop is recorded but not sent.
					if (myglobal.page_f1)
						return;

					myglobal.page_f1 = true;
					// An empty path or an empty token clears the guard again and sends nothing.
					if (myglobal.param1.equals("") || myglobal.user.gettoken().equals("")) {
						myglobal.page_f1 = false;
						return;
					}
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog.setMessage("上传中！");
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
					// Max 100 matches the percentages the upload task publishes.
					mProgressDialog.setMax(100);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

					HttpMultiPartPost netget = new HttpMultiPartPost();
					netget.execute("");// 启动图像修改任务

				}
				break;
			}
			case 421:
				myglobal.panel_f = false;
				// Defaults to 0 when the extra is missing, which matches neither action, so
				// nothing opens.
				int selected = data.getIntExtra("selected", 0);
				if (selected == 1000)
					takePicture();
				else if (selected == 1001)
					openGallery();
				break;

			default:
				break;
			}
		}
	}

	// 获取图像修改返回的数据/状态
	private String getOneItemFromResult(String result) {
		String status;
		JSONObject jsContentObj;
		// 解析
		try {
			// All spaces are removed before parsing, including any inside values.
			jsContentObj = JSON.parseObject(result.replaceAll(" ", ""));
		} catch (Exception e) {
			// A parse failure or a null object clears page_f1 and returns "-1", which
			// onPostExecute reports as a failure.
			myglobal.page_f1 = false;
			return "-1";
		}

		if (jsContentObj != null) {
			status = jsContentObj.get("status").toString();
			// On status "1" the returned "file" value is stored in the banner or avatar field
			// chosen by back_f and the user info is saved; any other status is returned unchanged.
			if (status == null || status.equals("1")) {
				myglobal.status = (String) jsContentObj.get("status");
				if (myglobal.back_f)
					myglobal.user.setbackground((String) jsContentObj.get("file"));
				else
					myglobal.user.setphoto((String) jsContentObj.get("file"));
				MyUtil.saveUserBaseInfo(mContext);
				status = "1";
			} else {
				myglobal.status = (String) jsContentObj.get("status");
			}
		} else {
			myglobal.page_f1 = false;
			return "-1";
		}
		return status;
	}

	@Override
	/* 屏蔽“back”按钮 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skipping super for the back key-down keeps Activity from starting to track it, so its
		// default back handling on key-up does not run; other keys and actions pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return false;
			} else
				return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Redrawn on every return, since other screens may change the counts stored in
		// preferences.
		redrawBadge();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Evicts the last uploaded path from both caches and drops the shared portrait list when
		// the screen closes.
		myglobal.arrayPortrait.clear();
		if (!myglobal.param1.equals("")) {
			MemoryCacheUtil.removeFromCache(myglobal.param1, imageLoader.getMemoryCache());
			DiscCacheUtil.removeFromCache(myglobal.param1, imageLoader.getDiscCache());
		}
		if(userInfo != null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(userInfo);
	}

	// 获取个人图即时更换
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents with no action are ignored; any action other than these two does nothing.
			if (intent == null || intent.getAction() == null) {
				return;
			}
			if (intent.getAction().equals("com.star.love.action.USERInfo")) {
				user_identify();
			} else if(intent.getAction().equals("com.star.lianai.chat.RedrawBadge"))
			{
				redrawBadge();
			}
		}

	}

	/**
	 * Sends the file in param1 on a background thread; the argument passed to execute is not read.
	 */
	private class HttpMultiPartPost extends AsyncTask<String, Integer, String> {
		long totalSize;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the dialog set up in the crop branch, which must exist before execute is
			// called.
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			String result = "0";
			httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost;
			// back_f, set when the avatar or banner was tapped, selects the endpoint.
			if (myglobal.back_f)
				httpPost = new HttpPost(MyHttpConnection.server_url + "changeBackground");
			else
				httpPost = new HttpPost(MyHttpConnection.server_url + "changeUserPhoto");

			try {
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {

						// Percent of the total, e.g. 51200 of 204800 bytes publishes 25 and sets
						// pro_count to 50 KB.
						publishProgress((int) ((num / (float) totalSize) * 100));
						pro_count = (int) num / 1024;
					}
				});
				// We use FileBody to transfer an image

				multipartContent.addPart("token", new StringBody(myglobal.user.gettoken(), Charset.forName("UTF-8")));
				if (!myglobal.param1.equals(""))
					multipartContent.addPart("file", new FileBody(new File(myglobal.param1), System.currentTimeMillis() + ".jpg", "image/jpeg", "utf-8"));
				// Read after all parts are added so it covers the whole body; -1 (unknown) makes
				// onProgressUpdate show the raw progress value instead of sent/total.
				totalSize = multipartContent.getContentLength();
				// Send it
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, localContext);
				// Forces the bar to full once the server has answered, whatever the listener last
				// reported.
				publishProgress(100);
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				// On any error page_f1 is cleared and "0" is returned.
				myglobal.page_f1 = false;
				result = "0";
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
			// With an unknown total only one number is shown; otherwise the text reads sent KB
			// over total KB.
			if (totalSize == -1)
				mProgressDialog.setMessage("上传中！(" + progress[0] + "KB)");
			else
				mProgressDialog.setMessage("上传中！(" + pro_count + "KB/" + Integer.toString((int) (totalSize / 1024)) + "KB)");
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.hide();
			if (result != null) {
				// Parsing also updates the user fields on success; any status other than "1" shows
				// the failure toast.
				result = getOneItemFromResult(result);
				if (!result.equals("1"))
					Toast.makeText(mContext, "上传失败。", Toast.LENGTH_SHORT).show();
				else {
					
					Toast.makeText(mContext, "上传成功。", Toast.LENGTH_SHORT).show();
				}
				
				// Sent on success or failure so this screen reloads its images through
				// user_identify; clearing page_f1 afterward lets the next crop upload.
				Intent theIntent = new Intent("com.star.love.action.USERInfo");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
				myglobal.page_f1 = false;
			}
		}

	}
}
