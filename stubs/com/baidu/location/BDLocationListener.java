package com.baidu.location;

/**
 * 代替百度定位 SDK 的 BDLocationListener。
 */
public interface BDLocationListener {
	/* 收到一次定位 */
	public void onReceiveLocation(BDLocation location);

	/* 收到 POI 结果（此替身不查 POI，不会调用） */
	public void onReceivePoi(BDLocation poiLocation);
}
