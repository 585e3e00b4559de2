package com.umeng.socialize.media;

import android.content.Context;

/**
 * 代替友盟分享 SDK 的 UMImage：要分享的网络图片。
 */
public class UMImage {
	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
