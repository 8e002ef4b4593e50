// Stand-in for Datatransport's CreationContextFactory: the context and the two clocks.
package com.google.android.datatransport.runtime.backends;

import android.content.Context;
import com.google.android.datatransport.runtime.time.UptimeClock;
import com.google.android.datatransport.runtime.time.WallTimeClock;

/**
 * Only stores its three arguments, unlike Datatransport's, which also builds a CreationContext for
 * each backend name.
 */
public final class CreationContextFactory {
    public final Context context;
    public final WallTimeClock wallClock;
    public final UptimeClock monotonicClock;

    public CreationContextFactory(Context context, WallTimeClock wallClock, UptimeClock monotonicClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
