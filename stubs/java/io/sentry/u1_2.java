// Stand-in for Sentry's span (R8 name io.sentry.u1_2): only the members this project calls.
package io.sentry;

public class u1_2 {
    public boolean f;
    public Object b;
}
