package com.igexin.push.f.b;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 代替个推 SDK 的定时任务基类 com.igexin.push.f.b.f（c.java 的心跳任务继承它）。
 * 创建时按给定的等待排定首次运行；a(long, TimeUnit) 排定下一次（取代尚未运行的那一次）。
 * 到时在后台线程运行 a()，常驻任务 (A) 接着调 c()；已停止的任务 (x) 到时只调 d() 收尾。
 */
public abstract class f {
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "igexin-timer");
			t.setDaemon(true);
			return t;
		}
	});

	/* 常驻任务 */
	public volatile boolean A;
	/* 已停止 */
	public volatile boolean x;
	private ScheduledFuture<?> next;

	public f(long delay) {
		a(delay, TimeUnit.MILLISECONDS);
	}

	/* 任务本身 */
	protected abstract void a();

	/* 任务类型 */
	public abstract int b();

	/* 常驻任务运行一次之后 */
	public void c() {
	}

	/* 停止后的收尾 */
	public abstract void d();

	public synchronized void a(long time, TimeUnit unit) {
		if (next != null)
			next.cancel(false);
		next = timer.schedule(new Runnable() {
			@Override
			public void run() {
				if (x) {
					d();
					return;
				}
				a();
				if (A)
					c();
			}
		}, time, unit);
	}
}
