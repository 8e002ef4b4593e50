// Stand-in for Sentry's continuous profiler (io.sentry.IContinuousProfiler): only close.
package io.sentry;

public class IContinuousProfiler {
    public boolean closed;

    /** Closes the profiler; with isTerminating nothing starts again. */
    public void close(boolean isTerminating) {
        closed = true;
    }
}
