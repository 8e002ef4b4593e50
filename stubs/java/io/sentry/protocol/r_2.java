// Stand-in for Sentry's stack frame (io.sentry.protocol.SentryStackFrame, R8 name r_2 and field names).
package io.sentry.protocol;

public final class r_2 {
    /** In-app, or null when unknown. */
    public Boolean u;
    /** Module (class name). */
    public String f;
    /** Function. */
    public String e;
    /** File name. */
    public String d;
    /** Line number. */
    public Integer q;
    /** Native method. */
    public Boolean w;
}
