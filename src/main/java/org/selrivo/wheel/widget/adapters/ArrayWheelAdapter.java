/*
 * Gives a wheel its item text from an array, plus a text size converted from sp to pixels with the
 * display metrics.
 */
package org.selrivo.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;

// 用数组给WheelView提供各项文字
public class ArrayWheelAdapter<T> {
	private Context context;
	private T[] items;
	private int textSize = 18;// sp

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	// 文字大小（像素）
	public float getTextSizePx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				context.getResources().getDisplayMetrics());
	}

	public int getItemsCount() {
		// A null array counts as zero items.
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		// Null entries show as empty text; an index outside the array throws.
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
