/*
 * Clips the image to the largest circle that fits the view, shrunk by half the border width, and
 * then strokes that same circle as the border.
 */
package com.selrivo.imageview.round;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆形显示图片，外加一圈边框 */
public class RoundedImageView extends ImageView {
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();
	private float mBorderWidth;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The border is 3 dp in pixels, for example 6 px at density 2.
		mBorderWidth = 3 * context.getResources().getDisplayMetrics().density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(Color.WHITE);
	}

	/**
	 * invalidate redraws the view with the new color.
	 */
	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The stroke is centered on the path, so shrinking the radius by half its width keeps the
		// border inside the view, for example a 100x80 view with a 6 px border gives r = 40 - 3 =
		// 37.
		float r = Math.min(cx, cy) - mBorderWidth / 2;
		mPath.reset();
		mPath.addCircle(cx, cy, r, Path.Direction.CW);
		// save and restore limit the clip to the image, so the border drawn afterwards is not
		// clipped.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		canvas.drawCircle(cx, cy, r, mBorderPaint);
	}
}
