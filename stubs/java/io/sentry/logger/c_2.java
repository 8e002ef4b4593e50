// Stand-in for Sentry's logger batch processor owner (R8 name io.sentry.logger.c_2): its options and the
// batch processor flushed (b = flush within the timeout).
package io.sentry.logger;

import io.sentry.SentryOptions;

public class c_2 {
    public interface Processor {
        void b(long timeoutMillis);
    }

    public final SentryOptions b;
    public final Processor e;

    public c_2(SentryOptions options, Processor processor) {
        this.b = options;
        this.e = processor;
    }
}
