// Stand-in for Sentry's stack trace (io.sentry.protocol.SentryStackTrace, R8 name t_2 and field names).
package io.sentry.protocol;

import java.util.List;

public final class t_2 {
    public final List<?> a;
    /** Whether the trace is a snapshot. */
    public Boolean c;

    public t_2(List<?> frames) {
        this.a = frames;
    }
}
