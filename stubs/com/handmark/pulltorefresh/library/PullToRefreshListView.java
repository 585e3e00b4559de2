package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 代替 Android-PullToRefresh 库的 PullToRefreshListView：里面是一个 ListView（XML 里的列表属性交给它），
 * 列表的第一行是库的页头（不可点）。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		// 库把自己的页头加在列表里，所以行的位置从 1 开始
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}
}
