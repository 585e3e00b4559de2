package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 代替 simonvt 的 NumberPicker（只以 apklib 发布，本构建用不了）：android.widget.NumberPicker 做同样的事，
 * 这里只把监听与格式化的接口换成以本类为参数的版本。
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public interface Formatter {
		String format(int value);
	}

	/**
	 * Only this two-argument constructor exists here; the simonvt widget also offers one- and
	 * three-argument forms.
	 */
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	public void setFormatter(final Formatter formatter) {
		super.setFormatter(formatter == null ? null : new android.widget.NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return formatter.format(value);
			}
		});
	}
}
