/*
 * Downloads an image in the background, first decoding only its bounds and then decoding it again
 * from a fresh stream, downsampled by a power of two; if filePath is not empty, the decoded bitmap
 * is also saved as a JPEG. On the UI thread it hides the progress bar and, when decoding
 * succeeded, puts the bitmap into the view with matrix scaling.
 */
package com.selrivo.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selrivo.controll.MyGlobal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ScalableImageDownThread extends AsyncTask<String, Void, Bitmap> {
	ScalableImageView ivImage;
	ProgressBar pb;
	String filePath = "";
	MyGlobal myglobal = MyGlobal.getInstance();

	public ScalableImageDownThread(ScalableImageView ivImage, String filePath, ProgressBar pb) {
		this.ivImage = ivImage;
		this.filePath = filePath;
		this.pb = pb;
	}

	protected Bitmap doInBackground(String... urls) {
		Bitmap mBmp = null;
		String urldisplay = urls[0];
		if (urldisplay != null && !urldisplay.equals("")) {
			try {
				// The stream is opened twice because the first decode consumes it while reading
				// only the bounds.
				InputStream in = new URL(urldisplay).openStream();
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, o);
				in.close();
				int scale = 1;
				// The scale doubles while both halved sides stay at least 250: 2000x1500 gives 4
				// and decodes to 500x375.
				while ((o.outWidth / scale / 2) >= 250 && (o.outHeight / scale / 2) >= 250) {
					scale *= 2;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
				in = new URL(urldisplay).openStream();
				mBmp = BitmapFactory.decodeStream(in, null, o2);
				in.close();
				if (mBmp != null && !filePath.equals("")) {
					saveBitmapToFile(mBmp, filePath);
				}
			}  catch (Exception e) {
				// Any failure, whether network or decode, yields null, so onPostExecute leaves the
				// view unchanged.
				mBmp = null;
				e.printStackTrace();
			}
		}
		return mBmp;
	}

	protected void onPostExecute(Bitmap result) {
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
		if (result != null && ivImage != null) {
			ivImage.setImageWidth(result.getWidth());
			ivImage.setImageHeight(result.getHeight());
			ivImage.setImageBitmap(result);
			ivImage.setAdjustViewBounds(false);
			ivImage.setScaleType(ImageView.ScaleType.MATRIX);
			ivImage.invalidate();
		}
	}

	public void saveBitmapToFile(Bitmap photo, String path) {
		File f = new File(path);
		// An existing file is replaced, and the JPEG is written at quality 70.
		if (f.exists()) {
			f.delete();
		}
		try {
			OutputStream fOut = new FileOutputStream(path);
			photo.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
