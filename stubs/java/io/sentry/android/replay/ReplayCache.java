// Stand-in for Sentry's replay frame cache (io.sentry.android.replay.ReplayCache): only the members
// this project calls.
package io.sentry.android.replay;

public class ReplayCache {
    public boolean closed;

    /**
     * Only sets the flag here, while Sentry's close also releases the cache's video encoder.
     */
    public void close() {
        closed = true;
    }
}
