package com.igexin.sdk;

import android.content.Context;

import com.igexin.push.core.f;

import java.util.UUID;

/**
 * 代替个推 SDK 的 PushManager。initialize() 给本机一个新的 clientid 交给应用的接收器（action 10002），
 * 然后由唯一的后台线程向后台替身的 pushPoll 取发给这个 clientid 的透传消息，逐条交给接收器（action 10001）。
 */
public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		String clientId = UUID.randomUUID().toString().replace("-", "");
		f.a().h().a(context.getApplicationContext(), clientId);
		com.igexin.push.core.a.f.a().C();
	}

	/* 第三方回执：这条消息是否由本通道送达（每条只回执一次） */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return f.a().h().b(taskid, messageid);
	}
}
