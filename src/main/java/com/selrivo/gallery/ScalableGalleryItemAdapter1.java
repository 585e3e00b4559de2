/*
 * Supplies one inflated page per position, built from lyt_gallery_iv and holding a
 * ScalableImageView with id ivScallable, a progress bar and a small preview image; ScalableGallery
 * looks up the same id inside the selected page. Child views are found once and cached in a
 * ViewHolder stored as the view's tag. The constructors read the screen size from the static
 * parentActivity, so it must be set before any adapter is created. For member and image kinds, the
 * loader callbacks show the progress bar and preview while loading and hide them afterwards.
 */
package com.selrivo.gallery;

import com.selrivo.controll.MyHttpConnection;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Debug;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.star.love.R;
import com.selrivo.base.UIBaseActivity;
import com.selrivo.items.PortraitItem;

import java.io.File;
import java.util.ArrayList;

// Gallery页面滑动和缩放
public class ScalableGalleryItemAdapter1 extends BaseAdapter {

	private ArrayList<?> arrListItem = null;
	String kind = "";
	String path = "";
	String url = "";
	String smallUrl = "";

	public int parentWidth;
	public int parentHeight;
	/**
	 * Static, so one activity is shared by every instance and is read at construction time.
	 */
	public static Activity parentActivity = null;

	public ScalableGalleryItemAdapter1(Context c, String kind, ArrayList<?> arrItem) {
		mContext = c;
		arrListItem = arrItem;
		this.kind = kind;
		vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reads the display size once; getView then copies it into every page.
		getWindowSize(parentActivity);
	}

	public ScalableGalleryItemAdapter1(Context c, ArrayList<?> arrItem) {
		mContext = c;
		arrListItem = arrItem;
		kind = "normal";
		vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getWindowSize(parentActivity);
	}

	@Override
	public int getCount() {
		// portrait lists leave the last entry out of the count.
		return kind.equals("portrait") ? arrListItem.size() - 1 : arrListItem.size();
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

		View v = convertView;
		ViewHolder viewHolder = null;
		if (v == null) {
			v = vi.inflate(R.layout.lyt_gallery_iv, null);
			viewHolder = new ViewHolder();
			viewHolder.scalableIv = (ScalableImageView) v.findViewById(R.id.ivScallable);
			viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.progLoading);
			viewHolder.ivSmallView = (ImageView) v.findViewById(R.id.ivSmallView);
			// The holder rides on the view's tag, so a recycled page skips the child lookups.
			v.setTag(viewHolder);
		} else {
			v = convertView;
			v = (ScalableImageView) v;
			viewHolder = (ViewHolder) v.getTag();
		}
		
		Gallery.LayoutParams galleryParams = new Gallery.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		v.setLayoutParams(galleryParams);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		viewHolder.scalableIv.parentWidth = parentWidth;
		viewHolder.scalableIv.parentHeight = parentHeight;
		// Until a bitmap loads, the image size is taken to be the screen size.
		viewHolder.scalableIv.imageWidth = parentWidth;
		viewHolder.scalableIv.imageHeight = parentHeight;
		viewHolder.scalableIv.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.scalableIv.setLayoutParams(params);
		
		if (position < arrListItem.size()) {
			if (kind.equals("portrait")) {
				PortraitItem item = (PortraitItem) arrListItem.get(position);
				url = item.getFullURL();
			} else if (kind.equals("member")) {
				File file = new File((String) arrListItem.get(position));
				Uri uriFile = Uri.fromFile(file);
				url = uriFile.toString();
			} else if (kind.equals("image")){
				url = (String) arrListItem.get(position);
				// An entry that already contains '://' is used as it is; any other entry is
				// prefixed with server_img.
				if (url.indexOf("://") < 0)
					url = MyHttpConnection.server_img + url;
			}else {
				url = (String) arrListItem.get(position);
			}
			((UIBaseActivity) mContext).imageLoader.displayImage(url, viewHolder.scalableIv,
					kind.equals("member") || kind.equals("image") ? ((UIBaseActivity) mContext).optiongallery
							: ((UIBaseActivity) mContext).optiongallery, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The listener receives only the image view, so the progress bar and
							// preview are reached as its siblings through its parent.
							if (kind.equals("member") || kind.equals("image") ) {
								((View) view.getParent()).findViewById(R.id.progLoading).setVisibility(View.VISIBLE);
								((View) view.getParent()).findViewById(R.id.ivSmallView).setVisibility(
										View.VISIBLE);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// On failure only the progress bar is hidden; the preview stays
							// visible.
							if (kind.equals("member") || kind.equals("image"))
								((View) view.getParent()).findViewById(R.id.progLoading).setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (kind.equals("member") || kind.equals("image")) {
								((View) view.getParent()).findViewById(R.id.progLoading).setVisibility(View.GONE);
								((View) view.getParent()).findViewById(R.id.ivSmallView).setVisibility(View.GONE);
							}
							// Runs for every kind, giving the view the bitmap's size before matrix
							// scaling and initView.
							ScalableImageView scaleView = (ScalableImageView) view;
							scaleView.setImageWidth(loadedImage.getWidth());
							scaleView.setImageHeight(loadedImage.getHeight());
							scaleView.setScaleType(ImageView.ScaleType.MATRIX);
							scaleView.initView();
						}
					});

		}
		
		return v;
	}

	protected void displayMemoryUsage(String messages) {
		int usedKBytes = (int) (Debug.getNativeHeapAllocatedSize() / 1024);
	}

	// 获取窗口的大小
	public void getWindowSize(Activity act) {
		// act must be non-null; the constructors pass the static parentActivity.
		Display display = act.getWindowManager().getDefaultDisplay();
		parentWidth = display.getWidth();
		parentHeight = display.getHeight();
	}

	LayoutInflater vi;
	private Context mContext;
	/**
	 * Caches the child views of one page, so getView does not search the layout again when the
	 * page is reused.
	 */
	class ViewHolder {
		ScalableImageView scalableIv;
		ProgressBar progressBar;
		ImageView ivSmallView;
		RelativeLayout secMain;
	}
}
