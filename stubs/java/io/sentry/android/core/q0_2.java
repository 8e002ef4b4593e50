// Stand-in for Sentry's continuous profiler (R8 name io.sentry.android.core.q0_2): only the members this project calls.
package io.sentry.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

public class q0_2 {
    public final AtomicBoolean v = new AtomicBoolean();
}
