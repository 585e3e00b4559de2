/*
 * An ImageSpan whose drawable is centred vertically on the text line. imageTop computes the
 * drawable's top from a baseline; getSize calls it with 0 to widen the line metrics, and draw
 * calls it with the real baseline y.
 */
package org.selrivo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** 文字中的表情：图片按imgSize大小画在一行文字（textSize）的中间 */
public class SmileSpan extends ImageSpan {
	private int mTextSize;

	public SmileSpan(Context context, int drawableRes, int imgSize, int textSize) {
		super(sized(context, drawableRes, imgSize));
		mTextSize = textSize;
	}

	private static Drawable sized(Context context, int drawableRes, int imgSize) {
		Drawable d = context.getResources().getDrawable(drawableRes);
		d.setBounds(0, 0, imgSize, imgSize);
		return d;
	}

	// 图片中心在一行文字的中心（以基线下的descent为底，textSize为高）
	private int imageTop(Paint paint, int baseline) {
		// Example: baseline 100, descent 5 and textSize 20 give a centre of 95, so a 30-pixel
		// image starts at 80.
		int center = baseline + paint.getFontMetricsInt().descent - mTextSize / 2;
		return center - getDrawable().getBounds().height() / 2;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int top = imageTop(paint, 0);
			int bottom = top + getDrawable().getBounds().height();
			// Math.min and Math.max only ever enlarge the text's own extents, so a small image
			// leaves the line height unchanged.
			fm.ascent = fm.top = Math.min(pfm.ascent, top);
			fm.descent = fm.bottom = Math.max(pfm.descent, bottom);
			fm.leading = pfm.leading;
		}
		return getDrawable().getBounds().right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		canvas.save();
		canvas.translate(x, imageTop(paint, y));
		getDrawable().draw(canvas);
		canvas.restore();
	}
}
