// Stand-in for an R8-shortened holder (io.sentry.internal.debugmeta.b_2): only the members this
// project calls.
package io.sentry.internal.debugmeta;

public class b_2 {
    public Object c;
}
