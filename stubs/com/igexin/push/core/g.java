package com.igexin.push.core;

/**
 * 代替个推 SDK 的全局状态 com.igexin.push.core.g（c.java 用到的两项）。
 */
public class g {
	/* 上一次心跳的时间 (ms) */
	public static long G = 0;
	/* 在线：上一次向推送服务器轮询成功 */
	public static volatile boolean o = false;
}
