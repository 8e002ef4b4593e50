// Stand-in for Sentry's event/replay id (io.sentry.protocol.SentryId): only the members this project calls.
package io.sentry.protocol;

public final class SentryId {
    public static final SentryId EMPTY_ID = new SentryId();
}
