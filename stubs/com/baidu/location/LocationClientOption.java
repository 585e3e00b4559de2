package com.baidu.location;

/**
 * 代替百度定位 SDK 的 LocationClientOption：LocationClient 用到的设置。
 */
public class LocationClientOption {
	boolean openGps = false;
	String coorType = "";
	int scanSpan = 0;

	/* 是否用 GPS 定位（否则只用网络定位） */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/* 坐标系（此替身照原样交出 Android 的坐标） */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/* 两次定位的间隔 (ms) */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
