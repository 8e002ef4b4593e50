// Stand-in for Sentry's Android connection status provider (R8 name io.sentry.android.core.j_2; h = update the
// cached status): the times the cache was refreshed.
package io.sentry.android.core;

public class j_2 {
    public int refreshes;

    public void h(boolean force) {
        if (force) refreshes++;
    }
}
