package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 代替应用加进 Android-PullToRefresh 库里的 PullToRefreshChatListView：包着 ChatListView，
 * 只能从顶端下拉（载入更早的聊天记录）。
 */
public class PullToRefreshChatListView extends PullToRefreshBase<ChatListView> {

	public PullToRefreshChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ChatListView createRefreshableView(Context context, AttributeSet attrs) {
		ChatListView lv = new ChatListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}
}
