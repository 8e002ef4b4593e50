// Stand-in for Sentry's stack frame (io.sentry.protocol.SentryStackFrame), with public fields.
package io.sentry.protocol;

public final class SentryStackFrame {
    /** In-app, or null when unknown. */
    public Boolean inApp;
    /** Module (class name). */
    public String module;
    public String function;
    public String filename;
    public Integer lineno;
    /** Native method. */
    public Boolean _native;
}
