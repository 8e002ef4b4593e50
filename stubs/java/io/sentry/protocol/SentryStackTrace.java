// Stand-in for Sentry's stack trace (io.sentry.protocol.SentryStackTrace), with public fields.
package io.sentry.protocol;

import java.util.List;

public final class SentryStackTrace {
    public final List<?> frames;
    /** Whether the trace is a snapshot. */
    public Boolean snapshot;

    public SentryStackTrace(List<?> frames) {
        this.frames = frames;
    }
}
