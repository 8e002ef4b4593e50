// Stand-in for a Sentry session-start holder (R8 name io.sentry.android.core.h0_2): only the members this project calls.
package io.sentry.android.core;

import io.sentry.IScopes;
import java.util.concurrent.atomic.AtomicLong;

public class h0_2 {
    public final AtomicLong a = new AtomicLong();
    /** The scopes whose session the task ends, and whether it ends it. */
    public IScopes e;
    public boolean f;
}
