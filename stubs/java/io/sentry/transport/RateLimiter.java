// Stand-in for Sentry's RateLimiter (R8 field d): the observers told when a rate limit changes.
package io.sentry.transport;

import java.util.concurrent.CopyOnWriteArrayList;

public class RateLimiter {
    public final CopyOnWriteArrayList<m_2> d = new CopyOnWriteArrayList<>();
}
