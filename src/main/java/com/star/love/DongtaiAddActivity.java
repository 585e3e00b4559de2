/*
 * Composes a feed post of text, up to Macro.SIZE_DYNAMIC_FILE images and one voice clip, and
 * uploads it. The chosen image paths and the voice file and length live in history keys rather
 * than fields, so a draft outlives this screen and is cleared only after a successful post. Images
 * arrive through an action sheet leading to the camera or a file selector, and the voice comes
 * from voiceAddActivity. Each result updates history, and show_files redraws the thumbnails and
 * voice label from it. send builds a multipart request and the handler reports the outcome.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.crop.InternalStorageContentProvider;
import com.selrivo.items.ActionItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.selrivo.util.ChatUtil;
import org.selrivo.util.FileContainer;
import org.selrivo.util.FileSelectorActivity;
import org.selrivo.util.Macro;

/* 发布动态：文字、最多 Macro.SIZE_DYNAMIC_FILE 张图片（历史 pathImag6）、一段录音（历史 mp3Path / mp3second） */
@SuppressLint("HandlerLeak")
public class DongtaiAddActivity extends MyBaseActivity implements View.OnClickListener {

	EditText etContent;
	LinearLayout l_images;
	TextView t_voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dongtai_add);
		findViewById(R.id.r_Back).setOnClickListener(this);
		findViewById(R.id.t_send).setOnClickListener(this);
		findViewById(R.id.t_image).setOnClickListener(this);
		t_voice = (TextView) findViewById(R.id.t_voice);
		t_voice.setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.etContent);
		l_images = (LinearLayout) findViewById(R.id.l_images);
		show_files();
	}

	/**
	 * Splits the comma-joined draft list kept in history; an empty string gives an empty list.
	 */
	private ArrayList<String> getImages() {
		ArrayList<String> images = new ArrayList<String>();
		String path = myglobal.readHistory("pathImag6");
		if (!path.equals("")) {
			for (String p : path.split(","))
				images.add(p);
		}
		return images;
	}

	private void addImages(ArrayList<String> paths) {
		ArrayList<String> images = getImages();
		// Stops at the limit, so extra picks are dropped silently: if four slots are free, only
		// the first four paths are kept.
		for (int i = 0; i < paths.size() && images.size() < Macro.SIZE_DYNAMIC_FILE; i++)
			images.add(paths.get(i));
		String path = "";
		// Joins with commas in list order, e.g. [a, b] becomes "a,b", the form getImages splits.
		for (int i = 0; i < images.size(); i++)
			path = i == 0 ? images.get(i) : path + "," + images.get(i);
		myglobal.saveHistory("pathImag6", path);
		show_files();
	}

	private void show_files() {
		// Rebuilt wholly from history on each call, so calling it after any change keeps the view
		// in step with the stored draft.
		l_images.removeAllViews();
		int size = MyUtil.convertDipToPixels(mContext, 70);
		int padding = MyUtil.convertDipToPixels(mContext, 2);
		for (String p : getImages()) {
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
			param.setMargins(padding, padding, padding, padding);
			iv.setLayoutParams(param);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(Uri.fromFile(new File(p)).toString(), iv, optionsPortrait);
			l_images.addView(iv);
		}
		// Once a recording exists, the label shows its stored seconds.
		if (myglobal.readHistory("mp3Path").equals(""))
			t_voice.setText("录音");
		else
			t_voice.setText("语音 " + myglobal.readHistory("mp3second") + "''");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.t_image:
			// The limit is checked before the sheet opens, so a full draft never reaches the
			// camera or the selector.
			if (getImages().size() >= Macro.SIZE_DYNAMIC_FILE) {
				Toast.makeText(this, "最多只能选择" + Macro.SIZE_DYNAMIC_FILE + "张图片", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent it = new Intent(this, ActionSheetActivity.class);
			ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
			// Ids 1000 and 1001 come back as the "selected" extra in the 421 result.
			actionList.add(new ActionItem(1000, "拍  照", 0));
			actionList.add(new ActionItem(1001, "选择本地图片", 1));
			it.putParcelableArrayListExtra("actionList", actionList);
			startActivityForResult(it, 421);
			break;
		case R.id.t_voice:
			startActivityForResult(new Intent(this, voiceAddActivity.class), 84);
			break;
		case R.id.t_send:
			send();
			break;
		}
	}

	/* 拍照的临时文件，与 InternalStorageContentProvider 相同 */
	private File getSrcFile() {
		// External storage is used only when it is mounted; otherwise the file goes in the app's
		// files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return new File(Environment.getExternalStorageDirectory(), "gs_temp.jpg");
		return new File(getFilesDir(), "gs_temp.jpg");
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage, the camera gets the content provider's URI instead of a file
		// URI.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getSrcFile()));
		else
			intent.putExtra(MediaStore.EXTRA_OUTPUT, InternalStorageContentProvider.CONTENT_URI);
		try {
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机。", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the draft unchanged.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 421: {
			int selected = data.getIntExtra("selected", 0);
			if (selected == 1000) {
				takePicture();
			} else if (selected == 1001) {
				// Limits the selector to the slots still free, so its result fits within
				// addImages' cap.
				FileContainer.setMaxSelCount(Macro.SIZE_DYNAMIC_FILE - getImages().size());
				startActivityForResult(new Intent(this, FileSelectorActivity.class), 83);
			}
			break;
		}
		case 2: {
			// 下一张照片会覆盖临时文件，先复制一份
			String dest = MyGlobal.cache_path + "talk_" + System.currentTimeMillis() + ".jpg";
			try {
				// If the copy fails, the photo is not added to the draft.
				ChatUtil.copy(getSrcFile().getPath(), dest);
			} catch (IOException e) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				break;
			}
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(dest);
			addImages(paths);
			break;
		}
		case 83:
			addImages(data.getStringArrayListExtra("sel_images"));
			break;
		case 84:
			// Stores the new file and length, replacing any earlier recording.
			myglobal.saveHistory("mp3Path", data.getStringExtra("mp3File"));
			myglobal.saveHistory("mp3second", data.getStringExtra("mp3Count"));
			show_files();
			break;
		}
	}

	private void send() {
		String content = etContent.getText().toString().trim();
		ArrayList<String> images = getImages();
		String mp3Path = myglobal.readHistory("mp3Path");
		// Posting is refused only when text, images and voice are all empty; any one of them is
		// enough.
		if (content.equals("") && images.size() == 0 && mp3Path.equals("")) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// While a request is running, another tap does nothing; the handler clears the flag.
		if (getThread_flag())
			return;
		RequestParams params = new RequestParams();
		params.put("content", content);
		// bigo carries the voice length in seconds, or "0" when there is no recording.
		params.put("bigo", mp3Path.equals("") ? "0" : myglobal.readHistory("mp3second"));
		try {
			// Files go as image0, image1 and so on in draft order, then voice. A missing file
			// aborts before the flag is set, so a retry stays possible.
			for (int i = 0; i < images.size(); i++)
				params.put("image" + i, new File(images.get(i)));
			if (!mp3Path.equals(""))
				params.put("voice", new File(mp3Path));
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "文件不存在。", Toast.LENGTH_SHORT).show();
			return;
		}
		setThread_flag(true);
		MyHttpConnection con = new MyHttpConnection();
		con.post(mContext, MyHttpConnection.insertTalk, params, handler);
		prog = ProgressDialog.show(this, "", "请稍等!", true);
		prog.setCancelable(true);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog and the flag are reset for every reply, success or not, before
			// the result is examined.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			setThread_flag(false);
			// A -7 status takes priority over the reply and is passed on as a broadcast.
			if (myglobal.status.equals("-7")) {
				Intent theIntent = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			} else if (type == MyHttpConnection.insertTalk) {
				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
				} else if (content.equals("1")) {
					Toast.makeText(mContext, "发布成功。", Toast.LENGTH_SHORT).show();
					// Only a reply of 1 clears the draft keys, so a failed post keeps images and
					// voice for another try.
					myglobal.saveHistory("pathImag6", "");
					myglobal.saveHistory("mp3Path", "");
					myglobal.saveHistory("mp3second", "");
					// Asks listeners to reload the feed so the new post appears.
					Intent theIntent = new Intent("com.star.love.action.talkListRefrish");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
					finish();
				} else {
					Toast.makeText(mContext, "发布失败。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
