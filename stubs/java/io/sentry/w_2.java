// Stand-in for Sentry's envelope sender (R8 name io.sentry.w_2): only the members this project calls.
package io.sentry;

public final class w_2 {
    public final ScopesAdapter scopes;
    public final JsonSerializer serializer;
    public final ILogger logger;
    public final long flushTimeoutMillis;
    public final int maxQueueSize;

    public w_2(ScopesAdapter scopes, JsonSerializer serializer, ILogger logger, long flushTimeoutMillis, int maxQueueSize) {
        this.scopes = scopes;
        this.serializer = serializer;
        this.logger = logger;
        this.flushTimeoutMillis = flushTimeoutMillis;
        this.maxQueueSize = maxQueueSize;
    }
}
