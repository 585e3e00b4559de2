/*
 * Builds the image picker around the static FileContainer.m_allFiles list. loadImages fills the
 * list before the adapter is attached, and the grid adapter renders straight from it. Item clicks
 * flip each MyFile's selected flag in place, and the recounted FileContainer.m_cSelImages drives
 * the title. Tapping b_ok returns FileContainer.getSelectedFilePaths() to the caller as the
 * activity result.
 */
package org.selrivo.util;

import java.util.ArrayList;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.star.love.R;

import org.selrivo.util.FileContainer.MyFile;

/**
 * 从手机图片里选择最多 FileContainer.MAX_SEL_COUNT 张，返回 sel_images(图片路径列表)
 */
public class FileSelectorActivity extends MyBaseActivity {

	private TextView tvTitle;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_selector);

		loadImages();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		GridView gvImages = (GridView) findViewById(R.id.gv_images);
		gvImages.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new ImageAdapter();
		gvImages.setAdapter(adapter);
		gvImages.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyFile file = FileContainer.m_allFiles.get(position);
				// A selected image can always be deselected; only selecting a new one is refused
				// once getRemainCount() reports zero or less.
				if (!file.isSelected() && FileContainer.getRemainCount() <= 0) {
					Toast.makeText(mContext, "最多只能选择" + FileContainer.MAX_SEL_COUNT + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				file.setSelected(!file.isSelected());
				// The count is recomputed from the list rather than incremented, so the title
				// matches the actual flags.
				FileContainer.m_cSelImages = FileContainer.getSelectedCount();
				showTitle();
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.b_ok).setOnClickListener(this);
		showTitle();
	}

	/** 读取手机里的图片到 FileContainer.m_allFiles */
	private void loadImages() {
		// The list and count are static and shared, so they are reset on every creation; otherwise
		// images and selections from a previous visit would remain.
		FileContainer.m_allFiles.clear();
		FileContainer.m_cSelImages = 0;
		// Rows come newest first because they are ordered by DATE_ADDED descending, and the column
		// indices 0, 1 and 2 below follow this projection's order of _ID, DATA and SIZE.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// With no cursor the list stays empty and the grid shows tv_empty instead.
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			MyFile file = new MyFile();
			file.setId(cursor.getInt(0));
			file.setSize(cursor.getLong(2));
			String path = cursor.getString(1);
			// Rows without a file path, or whose path setDirName rejects by returning false, are
			// left out.
			if (path != null && file.setDirName(path))
				FileContainer.m_allFiles.add(file);
		}
		cursor.close();
	}

	private void showTitle() {
		tvTitle.setText("选择图片(" + FileContainer.m_cSelImages + "/" + FileContainer.MAX_SEL_COUNT + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_ok:
			ArrayList<String> paths = FileContainer.getSelectedFilePaths();
			Intent data = new Intent();
			// A null path list is replaced by an empty one, so the caller always receives a list
			// under sel_images.
			data.putStringArrayListExtra("sel_images", paths == null ? new ArrayList<String>() : paths);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FileContainer.m_allFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return FileContainer.m_allFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(mContext);
				// Each cell is MyGlobal.SCR_WIDTH / 3 pixels tall and as wide as its column.
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MyGlobal.SCR_WIDTH / 3));
				ImageView image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				CheckBox check = new CheckBox(mContext);
				// The checkbox only displays state; if it took clicks or focus, it would consume
				// the tap and flip itself without reaching the grid's item listener or
				// FileContainer.
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			MyFile file = FileContainer.m_allFiles.get(position);
			// Recycled cells keep the child order built above, with the image at index 0 and the
			// checkbox at 1, which these casts rely on.
			imageLoader.displayImage("file://" + file.getPath(), (ImageView) cell.getChildAt(0), optiongallery);
			((CheckBox) cell.getChildAt(1)).setChecked(file.isSelected());
			return cell;
		}
	}
}
