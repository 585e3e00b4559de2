/*
 * One Matrix drives the drawing. initView fits the image inside the parent size and centers it,
 * zoomTo scales about a point and then re-centers any axis that is smaller than the parent, and
 * postTranslate moves it. The timed variants repost a Runnable about every 16 ms until the
 * duration has passed. Parent and image sizes must be set before initView, and the image matrix
 * affects drawing only when the scale type is MATRIX.
 */
package com.selrivo.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ScalableGallery里可缩放、可拖动的图片 */
public class ScalableImageView extends ImageView {
	public int parentWidth;// 父窗体的宽度
	public int parentHeight;// 父窗体的高度
	public int imageWidth;// 图片的宽度
	public int imageHeight;// 图片的高度

	private Matrix mMatrix = new Matrix();
	private float[] mValues = new float[9];

	public ScalableImageView(Context context, int parentWidth, int parentHeight) {
		super(context);
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		imageWidth = w;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageHeight(int h) {
		imageHeight = h;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	// 当前缩放比例
	public float getScale() {
		mMatrix.getValues(mValues);
		// Only the X scale is read, because this class scales the matrix uniformly on both axes.
		return mValues[Matrix.MSCALE_X];
	}

	// 整张图片正好放进父窗体的比例
	public float getScaleRate() {
		if (imageWidth <= 0 || imageHeight <= 0)
			return 1.0f;
		// For example, a parent of 480x800 and an image of 960x640 give min(0.5, 1.25) = 0.5.
		return Math.min((float) parentWidth / imageWidth, (float) parentHeight / imageHeight);
	}

	// 按适合比例居中显示
	public void initView() {
		float rate = getScaleRate();
		mMatrix.setScale(rate, rate);
		// For the example above, the image is drawn at 480x320 and offset by (0, 240).
		mMatrix.postTranslate((parentWidth - imageWidth * rate) / 2, (parentHeight - imageHeight * rate) / 2);
		setImageMatrix(mMatrix);
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		// Turns the absolute target scale into a relative factor, for example from a current 0.5
		// to a target 1.0 means postScale by 2 about the center point.
		float delta = scale / getScale();
		mMatrix.postScale(delta, delta, centerX, centerY);
		center();
		setImageMatrix(mMatrix);
	}

	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float from = getScale();
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			public void run() {
				// The fraction of the duration elapsed is capped at 1, so the last step lands
				// exactly on the target scale.
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - start) / durationMs;
				zoomTo(from + (scale - from) * t, centerX, centerY);
				if (t < 1.0f)
					postDelayed(this, 16);
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	// 在durationMs内上下移动dy
	public void postTranslateDur(final float dy, final float durationMs) {
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			// done holds how far the image has already moved, so each step applies only the
			// remainder and the steps add up to exactly dy.
			float done = 0;

			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - start) / durationMs;
				postTranslate(0, dy * t - done);
				done = dy * t;
				if (t < 1.0f)
					postDelayed(this, 16);
			}
		});
	}

	// 比父窗体小的方向居中
	private void center() {
		// Image bounds are mapped through the matrix to get the rectangle on screen, and an axis
		// larger than the parent is left alone so it can still be panned.
		RectF r = new RectF(0, 0, imageWidth, imageHeight);
		mMatrix.mapRect(r);
		float dx = 0, dy = 0;
		if (r.width() <= parentWidth)
			dx = (parentWidth - r.width()) / 2 - r.left;
		if (r.height() <= parentHeight)
			dy = (parentHeight - r.height()) / 2 - r.top;
		mMatrix.postTranslate(dx, dy);
	}
}
