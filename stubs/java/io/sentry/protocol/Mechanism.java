// Stand-in for Sentry's exception mechanism (io.sentry.protocol.Mechanism), with public fields.
package io.sentry.protocol;

public final class Mechanism {
    /** Type, e.g. "chained". */
    public String type;
    /** Whether it was handled, or null. */
    public Boolean handled;
    /** Exception id. */
    public Integer exceptionId;
    /** Parent exception id. */
    public Integer parentId;
}
