// Stand-in for Sentry's Span (R8 member names): only the members this project calls.
package io.sentry;

public class Span {
    public boolean f;
    public Object b;
}
