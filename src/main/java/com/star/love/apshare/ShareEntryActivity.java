/*
 * Empty subclass of Umeng's share callback activity, inheriting all its behavior.
 */
package com.star.love.apshare;

import com.umeng.socialize.media.ShareCallbackActivity;

public class ShareEntryActivity extends ShareCallbackActivity {

}
