package com.umeng.socialize.media;

import android.app.Activity;

/**
 * 代替友盟分享 SDK 的 ShareCallbackActivity（支付宝分享回调页的基类）：此替身没有回调要处理。
 */
public class ShareCallbackActivity extends Activity {
}
