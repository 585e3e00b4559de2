/*
 * Wraps a platform NumberPicker as a wheel that shows an adapter's texts and relays its events to
 * listeners. setViewAdapter copies each item's text into the picker's displayed values, with index
 * i as value i, so getCurrentItem returns an adapter index. Value changes, whether from the user
 * or from setCurrentItem, reach the changing listeners. Scroll state changes are folded into one
 * started and one finished call per gesture. When no exact height is given, onMeasure sizes the
 * wheel from the text size and visibleItems.
 */
package org.selrivo.wheel.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import org.selrivo.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/** 滚轮选择器（省/市），内部用系统的NumberPicker滚动 */
public class WheelView extends FrameLayout {
	private NumberPicker picker;
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	/**
	 * True between the first non-idle scroll state and the next idle one; it drives the
	 * once-per-gesture callbacks.
	 */
	private boolean scrolling = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		picker = new NumberPicker(context);
		// Keeps the picker's inner text field from taking focus.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker p, int oldVal, int newVal) {
				notifyChangingListeners(oldVal, newVal);
			}
		});
		picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker p, int state) {
				// Touch scrolling and flinging are both non-idle, so the flag stops a fling that
				// follows a drag from reporting a second start.
				if (state != SCROLL_STATE_IDLE && !scrolling) {
					scrolling = true;
					for (OnWheelScrollListener l : scrollingListeners)
						l.onScrollingStarted(WheelView.this);
				} else if (state == SCROLL_STATE_IDLE && scrolling) {
					scrolling = false;
					for (OnWheelScrollListener l : scrollingListeners)
						l.onScrollingFinished(WheelView.this);
				}
			}
		});
		addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	// 可见的行数，决定未指定高度时滚轮的高度
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		int count = adapter.getItemsCount();
		// An empty adapter still gets one blank row, keeping the picker's range 0..0 valid.
		String[] texts = new String[Math.max(count, 1)];
		texts[0] = "";
		for (int i = 0; i < count; i++)
			texts[i] = adapter.getItemText(i).toString();
		// Clears the old labels first so the picker never pairs the new range with the previous,
		// possibly shorter, array.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(texts.length - 1);
		picker.setDisplayedValues(texts);
		picker.setWrapSelectorWheel(false);
		// NumberPicker has setTextSize only from Android 10, so older versions keep the default
		// size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			picker.setTextSize(adapter.getTextSizePx());
		requestLayout();
	}

	public int getCurrentItem() {
		return picker.getValue();
	}

	public void setCurrentItem(int index) {
		int old = picker.getValue();
		// setValue does not call the value-change listener, so changes made here are reported by
		// hand. The picker clamps the index to its range, and an unchanged value notifies no one.
		picker.setValue(index);
		if (picker.getValue() != old)
			notifyChangingListeners(old, picker.getValue());
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, oldValue, newValue);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null) {
			// Allows twice the text size per visible row plus padding: 16px text and 5 rows give
			// 160px. An AT_MOST limit caps this, and the result is forced to EXACTLY for the
			// picker.
			int h = (int) (adapter.getTextSizePx() * 2 * visibleItems) + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
				h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
