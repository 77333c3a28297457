/*
 * Runs a repeating timer task: each run first re-arms itself a_5 ms ahead (from m.I), then, only
 * when several flags in com.igexin.push.core.g and two com.igexin.push.util.a checks pass, logs,
 * calls b_2.a().g(), sets g.E to 100 and calls g.g().h(). h() registers and arms it; i() pushes
 * the next run seven days out.
 */
package com.igexin.push.f.b;

import com.igexin.push.config.m;
import com.igexin.push.d.b_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class e extends h {
    private long a_5 = m.I;
    private AtomicBoolean b = new AtomicBoolean(false);

    public e() {
        super(604800000L);
        o = true;
    }

    private void a(long l) {
        a(l, TimeUnit.MILLISECONDS);
    }

    public static e g() {
        return f.a;
    }

    @Override
    protected void a() {
        // reschedule the next run before checking the state flags
        a(a_5, TimeUnit.MILLISECONDS);
        boolean a2 = com.igexin.push.util.a.a(System.currentTimeMillis());
        if (!com.igexin.push.core.g.l && com.igexin.push.core.g.h && com.igexin.push.core.g.i
                && com.igexin.push.core.g.j && !com.igexin.push.core.g.l && !a2 && com.igexin.push.util.a.b()) {
            com.igexin.b.a.c.a.b("PollingTimerTask|run = true");
            b_2.a().g();
            com.igexin.push.core.g.E = 100L;
            g.g().h();
        }
    }

    @Override
    public int b() {
        return 20160629;
    }

    public void h() {
        // Flag b limits registration to one call per instance, while the delay is re-armed on
        // every call.
        if (!b.get()) {
            com.igexin.b.a.b.c.b().a(this, false, true);
            b.set(true);
        }
        a(a_5);
    }

    public void i() {
        a(604800000L, TimeUnit.MILLISECONDS);
    }
}
