package com.baidu.location;

/**
 * 代替百度定位 SDK 的 BDLocation：一次定位的经纬度。
 */
public class BDLocation {
	private double latitude;
	private double longitude;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
