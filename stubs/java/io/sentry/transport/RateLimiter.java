// Stand-in for Sentry's RateLimiter (R8 field d): the observers told when a rate limit changes.
package io.sentry.transport;

import java.util.concurrent.CopyOnWriteArrayList;

public class RateLimiter {
    /** The caller implements it. */
    public interface IRateLimitObserver {
        void onRateLimitChanged(RateLimiter limiter);
    }

    public final CopyOnWriteArrayList<IRateLimitObserver> d = new CopyOnWriteArrayList<>();
}
