// Stand-in for the R8-renamed "segment created" result of Sentry replay
// (io.sentry.android.replay.capture.g_2): only the members this project calls. Capturing sends the
// segment to Sentry, a remote system, so a(...) is a plain no-op.
package io.sentry.android.replay.capture;

import io.sentry.IScopes;
import io.sentry.SentryReplayEvent;

public final class g_2 {
    /** The replay event of this segment. */
    public SentryReplayEvent a;

    /** Captures the segment through the scopes. */
    public static void a(g_2 segment, IScopes scopes) {
    }
}
