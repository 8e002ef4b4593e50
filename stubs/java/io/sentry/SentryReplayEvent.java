// Stand-in for Sentry's replay event (io.sentry.SentryReplayEvent): only the members this project calls.
package io.sentry;

import java.util.Date;

public final class SentryReplayEvent {
    private Date timestamp;

    public Date getTimestamp() {
        return timestamp;
    }
}
