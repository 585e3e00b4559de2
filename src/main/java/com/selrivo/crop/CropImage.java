/*
 * Shows the central part of an image, cut to the aspect ratio given in the starting intent, and on
 * save writes it as JPEG and returns its path. onCreate reads the extras, decodes the source
 * downsampled by loadBitmap, crops it with cropCenter and shows the result. The save button writes
 * mCropped to mDestPath and ends with RESULT_OK, and discard ends with RESULT_CANCELED. With no
 * dest-path extra the source file itself is overwritten.
 */
package com.selrivo.crop;

import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrivo.base.MyBaseActivity;
import com.star.love.R;

/**
 * 图片剪裁: 按 aspectX:aspectY 取图片中央部分，保存到 dest-path(scale 时缩放为 aspectX x aspectY)
 */
public class CropImage extends MyBaseActivity {

	/**
	 * Longest side allowed after decoding; loadBitmap halves the image until both sides fit.
	 */
	private static final int MAX_SIDE = 2048;

	private String mDestPath;
	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_image);

		Intent it = getIntent();
		String imagePath = it.getStringExtra("image-path");
		mDestPath = it.getStringExtra("dest-path");
		if (mDestPath == null)
			mDestPath = imagePath;

		Bitmap bitmap = loadBitmap(imagePath);
		// A null or undecodable path ends the screen here, before mCropped is set, so save is
		// never reached with no bitmap.
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mCropped = cropCenter(bitmap, it.getIntExtra("aspectX", 0), it.getIntExtra("aspectY", 0),
				it.getBooleanExtra("scale", false));

		((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(mCropped);
		findViewById(R.id.b_save).setOnClickListener(this);
		findViewById(R.id.b_discard).setOnClickListener(this);
	}

	private Bitmap loadBitmap(String path) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until both scaled sides are at most MAX_SIDE. For example,
		// 5000×3000 tries 1, then 2, then 4, and decodes at 1250×750. If the bounds pass fails,
		// outWidth and outHeight are -1 and sample stays 1.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private Bitmap cropCenter(Bitmap bitmap, int aspectX, int aspectY, boolean scale) {
		// A missing or non-positive aspect returns the image uncropped and unscaled.
		if (aspectX <= 0 || aspectY <= 0)
			return bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cw = w;
		int ch = h;
		// Compares w/h with aspectX/aspectY by cross-multiplying in long, which avoids both
		// division and int overflow. A wider image keeps its height and trims its width: 4000×3000
		// at 1:1 gives cw 3000 and a left offset of 500.
		if ((long) w * aspectY > (long) h * aspectX)
			cw = Math.max(1, (int) ((long) h * aspectX / aspectY));
		else
			ch = Math.max(1, (int) ((long) w * aspectY / aspectX));
		Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
		if (scale)
			cropped = Bitmap.createScaledBitmap(cropped, aspectX, aspectY, true);
		return cropped;
	}

	private void save() {
		try {
			// Writes at quality 90. If the file can't be opened or written, the screen stays open
			// with a message and no result is set.
			FileOutputStream out = new FileOutputStream(mDestPath);
			mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("image-path", mDestPath);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_save:
			save();
			break;
		case R.id.b_discard:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
