// Stand-in for Sentry's exception record (io.sentry.protocol.SentryException), with public fields.
package io.sentry.protocol;

public final class SentryException {
    /** Simple class name. */
    public String type;
    /** Message. */
    public String value;
    /** Package. */
    public String module;
    public Long threadId;
    public SentryStackTrace stacktrace;
    public Mechanism mechanism;
}
