// Stand-in for Sentry's continuous profiler (io.sentry.android.core.AndroidContinuousProfiler): only the members this project calls.
package io.sentry.android.core;

import io.sentry.util.AutoClosableReentrantLock;
import java.util.concurrent.atomic.AtomicBoolean;

public class AndroidContinuousProfiler {
    public final AtomicBoolean isClosed = new AtomicBoolean();
    public final AutoClosableReentrantLock lock = new AutoClosableReentrantLock();
    /** Chunks stopped, and whether the profiler runs on. */
    public int stoppedChunks;
    public boolean running;

    /** Stops the current chunk; with restartProfiler the next one starts. */
    public void stop(boolean restartProfiler) {
        stoppedChunks++;
        running = restartProfiler;
    }
}
