/*
 * Base activity that, when created, casts the application object to MyGlobal, keeps the activity
 * as a Context, and builds four display-option sets for the shared ImageLoader. Icons get a
 * placeholder and rounded corners. Portraits get a placeholder and follow EXIF rotation. Banners
 * use RGB_565. Gallery images use the disk cache only. Subclasses can read these fields only after
 * super.onCreate has run, and until then they are null. A lock-guarded boolean lets worker threads
 * and the UI thread share one flag. onClick is an empty default.
 */
package com.selrivo.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selrivo.controll.MyGlobal;
import com.star.love.R;

abstract public class UIBaseActivity extends Activity implements View.OnClickListener {
	protected MyGlobal myglobal;
	protected Context mContext;

	/**
	 * This is the process-wide ImageLoader singleton, and it can display images only after
	 * MyGlobal.onCreate has initialized it.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions optionsIcon;
	public DisplayImageOptions optionsPortrait;
	public DisplayImageOptions optionsBanner;
	public DisplayImageOptions optiongallery;

	/**
	 * All reads and writes go through lock_thread_flag, so a value set on one thread is seen by
	 * the others.
	 */
	private boolean thread_flag = false;
	private final Object lock_thread_flag = new Object();
	protected void setThread_flag(boolean value){
		synchronized(lock_thread_flag){
			thread_flag = value;
		}
	}
	protected boolean getThread_flag(){
		synchronized(lock_thread_flag){
			return thread_flag;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast throws ClassCastException unless the application object is a MyGlobal.
		myglobal = (MyGlobal)getApplicationContext();
		mContext = this;

		// The same placeholder is shown while loading, for an empty URI and on failure, and the
		// corners are rounded with a radius of 10.
		optionsIcon = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_noimage)
			.showImageForEmptyUri(R.drawable.default_noimage)
			.showImageOnFail(R.drawable.default_noimage)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
		optionsPortrait = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_noimage)
			.showImageForEmptyUri(R.drawable.default_noimage)
			.showImageOnFail(R.drawable.default_noimage)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
		// RGB_565 stores two bytes per pixel and has no alpha channel.
		optionsBanner = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		// Memory caching is off, so every display of a gallery image decodes it again from the
		// disk cache instead of keeping the bitmap in memory.
		optiongallery = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	public void onClick(View v) {
	}
}
