/*
 * Fills the pane with rows of square ImageViews, one for each code plus a final delete key, all
 * sharing one click listener that tells them apart by tag. setPaneSize must be called before
 * initEmoticon, because with a width of 0 every cell is 0 px.
 */
package org.selrivo.emo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** 表情面板：在给定的LinearLayout里按行排列表情按钮（tag为表情代码），最后是删除键（tag为"emdt"） */
public class MyEmoticonPallete {
	private Context mContext;
	private LinearLayout mPane;
	private String[] mCodes;
	private int mWidth, mHeight;

	public MyEmoticonPallete(Context context, LinearLayout pane, String[] codes) {
		mContext = context;
		mPane = pane;
		mCodes = codes;
	}

	public void setPaneSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	public void initEmoticon(View.OnClickListener listener) {
		mPane.removeAllViews();
		mPane.setOrientation(LinearLayout.VERTICAL);
		int count = mCodes.length + 1;
		// 列数取能把所有按钮放进面板的最少列数
		int cols = 1;
		// For example, 55 buttons in a 480x200 pane need 11 columns to give 5 rows of 43 px = 215,
		// which is over 200, while 12 columns give 5 rows of 40 px = 200, so 12 is chosen.
		while (((count + cols - 1) / cols) * (mWidth / cols) > mHeight && cols < count)
			cols++;
		int cell = mWidth / cols;
		// Padding is one eighth of the cell on each side.
		int pad = cell / 8;
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			if (i % cols == 0) {
				row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				mPane.addView(row, new LinearLayout.LayoutParams(mWidth, cell));
			}
			ImageView btn = new ImageView(mContext);
			btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
			btn.setPadding(pad, pad, pad, pad);
			if (i < mCodes.length) {
				// The drawable with the same name as the code is looked up, and an unknown name
				// gives 0, which leaves the button blank but still tagged and clickable.
				int res = mContext.getResources().getIdentifier(mCodes[i], "drawable", mContext.getPackageName());
				if (res != 0)
					btn.setImageResource(res);
				btn.setTag(mCodes[i]);
			} else {
				btn.setImageResource(android.R.drawable.ic_input_delete);
				btn.setTag("emdt");
			}
			btn.setOnClickListener(listener);
			row.addView(btn, new LinearLayout.LayoutParams(cell, cell));
		}
	}
}
