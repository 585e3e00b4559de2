package com.umeng.socialize.bean;

/**
 * 代替友盟分享 SDK 的 SHARE_MEDIA：分享平台。
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
