// Stand-in for Sentry's executor service (io.sentry.ISentryExecutorService): only close.
package io.sentry;

public interface ISentryExecutorService {
    /** Closes the executor, waiting up to timeoutMillis for its tasks. */
    void close(long timeoutMillis);
}
