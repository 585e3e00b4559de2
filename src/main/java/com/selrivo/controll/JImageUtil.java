/*
 * Reads a photo's EXIF orientation and returns the decoded bitmap rotated upright, where
 * getBitmapDegree maps the tag to 0, 90, 180 or 270.
 */
package com.selrivo.controll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class JImageUtil {

	// 照片的旋转角度（EXIF）
	public static int getBitmapDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Flipped or undefined orientations and read errors all give 0, so the image is left
		// unrotated.
		return 0;
	}

	// 读出照片并转正
	public static Bitmap rotateBitmap(String path) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		int degree = getBitmapDegree(path);
		// A null bitmap means the file could not be decoded.
		if (bmp == null || degree == 0)
			return bmp;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		// createBitmap can return the source itself, so the original is recycled only when a new
		// bitmap was made.
		if (rotated != bmp)
			bmp.recycle();
		return rotated;
	}
}
