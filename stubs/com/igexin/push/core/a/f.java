package com.igexin.push.core.a;

/**
 * 代替个推 SDK 的 com.igexin.push.core.a.f：C() 检查连接，轮询线程还没有在跑就启动它。
 */
public class f {
	private static final f instance = new f();

	public static f a() {
		return instance;
	}

	public void C() {
		com.igexin.push.core.f.a().h().c();
	}
}
