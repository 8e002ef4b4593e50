// Stand-in for Sentry's session replay options (io.sentry.SentryReplayOptions): only the members this
// project calls. Defaults are the 5-minute segment and 1-hour session the callers' comments name.
package io.sentry;

public final class SentryReplayOptions {
    /** Length of one replay segment, in milliseconds. */
    public long sessionSegmentDuration = 300_000L;
    /** Longest replay session, in milliseconds. */
    public long sessionDuration = 3_600_000L;
}
