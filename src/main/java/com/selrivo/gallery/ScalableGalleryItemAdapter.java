/*
 * Supplies one ScalableImageView per position, sized to the screen, and asks the activity's image
 * loader to fill it; when a bitmap arrives, the view gets its pixel size and switches from FIT_XY
 * to matrix scaling. kind decides how a list entry becomes a URL, and mContext must be a
 * UIBaseActivity because its loader and display options are used. parentActivity must be set
 * before the first getView, which reads the display size from it on each call.
 */
package com.selrivo.gallery;

import com.selrivo.controll.MyHttpConnection;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.selrivo.base.UIBaseActivity;
import com.selrivo.items.PortraitItem;

import java.io.File;
import java.util.ArrayList;

// Gallery页面滑动和缩放
public class ScalableGalleryItemAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<?> arrListItem = null;
	/**
	 * One of portrait, member or image; any other value treats each entry as a plain URL string.
	 */
	String kind = "";
	String path = "";
	String url = "";

	public int parentWidth;
	public int parentHeight;
	public Activity parentActivity = null;

	public ScalableGalleryItemAdapter(Context c, String kind,
			ArrayList<?> arrItem) {
		mContext = c;
		arrListItem = arrItem;
		this.kind = kind;
		vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ScalableGalleryItemAdapter(Context c, ArrayList<?> arrItem) {
		mContext = c;
		arrListItem = arrItem;
		kind = "normal";
		vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// For portrait lists the last entry is not shown, so the count is size minus one.
		return kind.equals("portrait") ? arrListItem.size() - 1 : arrListItem
				.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		displayMemoryUsage("gallery");

		getWindowSize(parentActivity);

		ScalableImageView iv = null;
		// A recycled view is reused directly as a ScalableImageView, so convertView must come from
		// this adapter.
		if (convertView == null) {
			iv = new ScalableImageView(mContext, parentWidth, parentHeight);
		} else {
			iv = (ScalableImageView) convertView;
		}

		Gallery.LayoutParams params = new Gallery.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		iv.parentWidth = parentWidth;
		iv.parentHeight = parentHeight;
		
		// FIT_XY stretches whatever is shown until loading completes and the callback switches to
		// MATRIX.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
				
		iv.setLayoutParams(params);
		if (position < arrListItem.size()) {
			if (kind.equals("portrait")) {
				PortraitItem item = (PortraitItem) arrListItem.get(position);
				url = item.getFullURL();
			} else if (kind.equals("member")) {
				// member entries are local file paths, turned into file URIs.
				File file = new File((String) arrListItem.get(position));
				Uri uriFile = Uri.fromFile(file);
				url = uriFile.toString();
			} else if (kind.equals("image")){
				url = (String) arrListItem.get(position);
				// image entries are server-relative paths, prefixed with server_img.
				url = MyHttpConnection.server_img + url;
			}else {
				url = (String) arrListItem.get(position);
			}
			((UIBaseActivity) mContext).imageLoader.displayImage(url, iv,
					((UIBaseActivity) mContext).optiongallery,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ScalableImageView scaleView = (ScalableImageView) view;
							// The bitmap's pixel size is stored before the switch to MATRIX and
							// the call to initView.
							scaleView.setImageWidth(loadedImage.getWidth());
							scaleView.setImageHeight(loadedImage.getHeight());
							scaleView.setScaleType(ImageView.ScaleType.MATRIX);
							scaleView.initView();
						}
					});
		}
		
		return iv;
	}

	public String getCropPath(String path, String w, String h) {
		// Builds a crop-service request for a server-relative image path, with width and height
		// passed as strings and nothing URL-encoded.
		String url = MyHttpConnection.server_url + "getCropImage?url="
				+ MyHttpConnection.server_img + path + "&w=" + w + "&h=" + h;
		return url;
	}

	public String getCropPath1(String path, String w, String h) {
		// Same request, but path is already a full image URL.
		String url = MyHttpConnection.server_url + "getCropImage?url="
				+ path + "&w=" + w + "&h=" + h;
		return url;
	}
	
	protected void displayMemoryUsage(String messages)
	{
	    // Example: 52428800 bytes of native heap are logged as 51200 KB under the Bitmap tag.
	    int usedKBytes = (int)(Debug.getNativeHeapAllocatedSize() / 1024);
	    String usedMegsString = String.format("%s - usedMemory = Memory Used: %d KB", 
	                                          messages, usedKBytes);
	    Log.w("Bitmap", usedMegsString); 
	}
	
	LayoutInflater vi;

	// 获取窗口的大小
	public void getWindowSize(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		parentWidth = display.getWidth();
		parentHeight = display.getHeight();
	}
}
