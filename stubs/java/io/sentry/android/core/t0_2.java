// Stand-in for Sentry's Perfetto profiler (R8 name io.sentry.android.core.t0_2): its logger, the lock over
// the pending result callback, and the listener told the result.
package io.sentry.android.core;

import io.sentry.ILogger;
import java.util.function.Consumer;

public class t0_2 {
    /** Told what became of the profile. */
    public interface Listener {
        void a(io.sentry.profiling.c_2 result);
    }

    public final ILogger a;
    public final Object e = new Object();
    public Consumer<Object> g;
    public Listener i;

    public t0_2(ILogger logger) {
        this.a = logger;
    }
}
