package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * 代替友盟分享 SDK 的 UMShareAPI。分享平台的 App 返回的结果由它转交；此替身的 share() 当场完成，没有待转交的结果。
 */
public class UMShareAPI {
	private static UMShareAPI instance;

	public static UMShareAPI get(Context context) {
		if (instance == null)
			instance = new UMShareAPI();
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
