package com.igexin.a.a.c;

import android.util.Log;

/**
 * 代替个推 SDK 的日志类 com.igexin.a.a.c.a。
 */
public class a {
	public static void a(String msg) {
		Log.d("PushSdk", msg);
	}
}
