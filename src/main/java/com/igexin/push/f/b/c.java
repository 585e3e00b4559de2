/*
 * A lazily created singleton task. Each run of a() stamps g.G with the current time, then either
 * sends a heartbeat request or calls h(). h() passes i.a().b() as a millisecond delay to the
 * inherited a(long, TimeUnit).
 */
package com.igexin.push.f.b;

import com.igexin.push.core.g;
import com.igexin.push.core.i;

import java.util.concurrent.TimeUnit;

public class c extends f {
    private static c instance;

    public c() {
        super(i.a().b());
        A = true;
    }

    public static c g() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    // Sends a heartbeat request when g.o is set, otherwise schedules the next run.
    @Override
    protected void a() {
        com.igexin.push.core.a.f.a().C();
        g.G = System.currentTimeMillis();
        if (g.o) {
            com.igexin.a.a.c.a.a("heartbeatReq");
            com.igexin.push.core.f.a().h().f();
        } else {
            h();
        }
    }

    @Override
    public final int b() {
        return -2147483642;
    }

    @Override
    public void c() {
        super.c();
        // After the superclass handling, h() is called again only while x is false.
        if (!x) {
            h();
        }
    }

    @Override
    public void d() {}

    public void h() {
        a(i.a().b(), TimeUnit.MILLISECONDS);
    }

    public void i() {}
}
