// Stand-in for Sentry's LifecycleWatcher (R8 member names): the last session start, the scopes whose
// session its timer task ends, and whether it ends it.
package io.sentry.android.core;

import io.sentry.IScopes;
import java.util.concurrent.atomic.AtomicLong;

public class LifecycleWatcher {
    public final AtomicLong a = new AtomicLong();
    public IScopes e;
    public boolean f;
}
