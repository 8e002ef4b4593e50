// Stand-in for a node of Sentry's Android linked queue (R8 name io.sentry.android.core.A0_2): its next node.
package io.sentry.android.core;

public class A0_2 {
    public Object c;
}
