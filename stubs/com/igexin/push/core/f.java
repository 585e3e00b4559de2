package com.igexin.push.core;

/**
 * 代替个推 SDK 的核心管理类 com.igexin.push.core.f：持有与推送服务器的连接 h()。
 */
public class f {
	private static final f instance = new f();
	private final h connection = new h();

	public static f a() {
		return instance;
	}

	public h h() {
		return connection;
	}
}
