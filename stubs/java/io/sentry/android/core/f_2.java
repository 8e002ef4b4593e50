// Stand-in for Sentry's screenshot-pick callback holder (R8 name io.sentry.android.core.f_2): only the members this project calls.
package io.sentry.android.core;

public class f_2 {
    public Object a;
    public Object b;
    public Object c;
}
