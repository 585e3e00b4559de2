package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 代替友盟分享 SDK 的 UMShareListener：分享的结果。
 */
public interface UMShareListener {
	public void onResult(SHARE_MEDIA platform);

	public void onError(SHARE_MEDIA platform, Throwable t);

	public void onCancel(SHARE_MEDIA platform);
}
