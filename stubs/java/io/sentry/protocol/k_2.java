// Stand-in for Sentry's exception mechanism (io.sentry.protocol.Mechanism, R8 name k_2 and field names).
package io.sentry.protocol;

public final class k_2 {
    /** Type, e.g. "chained". */
    public String a;
    /** Whether it was handled, or null. */
    public Boolean d;
    /** Exception id. */
    public Integer r;
    /** Parent exception id. */
    public Integer s;
}
