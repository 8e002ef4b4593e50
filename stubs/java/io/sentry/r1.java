// Stand-in for Sentry's transaction finish status (R8 name io.sentry.r1): only the members this project calls.
package io.sentry;

public class r1 {
    /** Whether a finish was requested. */
    public boolean a;
    /** The requested status. */
    public Object b;
}
