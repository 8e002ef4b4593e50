// Stand-in for Sentry's ANR watchdog (R8 name io.sentry.android.core.a_2): when the main thread last answered,
// and whether an ANR was reported since.
package io.sentry.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

public class a_2 {
    public long r;
    public final AtomicBoolean s = new AtomicBoolean();
}
