/*
 * Empty subclass of Umeng's WeChat callback activity, inheriting its handling unchanged.
 */
package com.star.love.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
