package com.igexin.push.core;

/**
 * 代替个推 SDK 的配置 com.igexin.push.core.i：心跳间隔。
 */
public class i {
	private static final i instance = new i();
	private long heartbeatInterval = 240 * 1000;

	public static i a() {
		return instance;
	}

	/* 心跳间隔 (ms) */
	public long b() {
		return heartbeatInterval;
	}
}
