// Stand-in for Sentry's profile chunk data (R8 name io.sentry.w0): only the members this project calls.
package io.sentry;

public class w0 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
}
