/*
 * Content provider whose only working operation is openFile, which opens one fixed file in the
 * app's internal files directory for every URI, in the requested mode. That lets another app that
 * has been given CONTENT_URI read or write that file. query, getType and insert return null, and
 * delete and update report 0 rows.
 */
package com.selrivo.crop;

import java.io.File;
import java.io.FileNotFoundException;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * 没有 SD 卡时，相机通过它把照片写进内部存储的 gs_temp.jpg
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.star.love.crop/");
	private static final String TEMP_PHOTO_FILE_NAME = "gs_temp.jpg";

	@Override
	public boolean onCreate() {
		// There is nothing to set up, and returning true reports a successful load.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		// parseMode turns strings such as "r", "w" or "rw" into open flags, and opening a missing
		// file read-only throws FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
