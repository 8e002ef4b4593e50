// Stand-in for the Perfetto profiler's callback once its result timed out (R8 name io.sentry.android.core.s0_2):
// a late result is dropped.
package io.sentry.android.core;

import java.util.function.Consumer;

public class s0_2 implements Consumer<Object> {
    private final t0_2 profiler;

    public s0_2(t0_2 profiler) {
        this.profiler = profiler;
    }

    @Override
    public void accept(Object result) {
    }
}
