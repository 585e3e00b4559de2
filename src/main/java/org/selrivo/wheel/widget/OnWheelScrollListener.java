/*
 * Two callbacks bracket one scroll, each receiving the scrolling wheel.
 */
package org.selrivo.wheel.widget;

// 滚轮开始/停止滚动时回调
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
