// Stand-in for Sentry's exception record (io.sentry.protocol.SentryException, R8 field names).
package io.sentry.protocol;

public final class SentryException {
    /** Type (simple class name). */
    public String a;
    /** Value (message). */
    public String b;
    /** Module (package). */
    public String c;
    /** Thread id. */
    public Long d;
    /** Stack trace (t_2). */
    public t_2 e;
    /** Mechanism (k_2). */
    public k_2 f;
}
