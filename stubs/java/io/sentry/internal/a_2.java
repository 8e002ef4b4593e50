// Stand-in for Sentry's manifest version scan state (R8 name io.sentry.internal.a_2): only the members this
// project calls.
package io.sentry.internal;

import io.sentry.util.AutoClosableReentrantLock;

public final class a_2 {
    /** The shared instance, created on first use under d. */
    public static volatile a_2 c;
    public static final AutoClosableReentrantLock d = new AutoClosableReentrantLock();

    /** Whether the manifests were scanned. */
    public volatile boolean a;
    public final AutoClosableReentrantLock b = new AutoClosableReentrantLock();
}
