// Stand-in for Sentry's continuous profiler (R8 name io.sentry.android.core.q0_2): only the members this project calls.
package io.sentry.android.core;

import io.sentry.util.AutoClosableReentrantLock;
import java.util.concurrent.atomic.AtomicBoolean;

public class q0_2 {
    public final AtomicBoolean v = new AtomicBoolean();
    public final AutoClosableReentrantLock B = new AutoClosableReentrantLock();
    /** Chunks stopped, and whether the profiler runs on. */
    public int stoppedChunks;
    public boolean running;

    /** Stops the current chunk; with restart the next one starts. */
    public void i(boolean restart) {
        stoppedChunks++;
        running = restart;
    }
}
