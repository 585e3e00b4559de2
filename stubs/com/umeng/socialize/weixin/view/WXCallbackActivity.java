package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * 代替友盟分享 SDK 的 WXCallbackActivity（微信回调页 WXEntryActivity 的基类）：此替身没有回调要处理。
 */
public class WXCallbackActivity extends Activity {
}
