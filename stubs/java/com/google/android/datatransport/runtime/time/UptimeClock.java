// Stand-in for Datatransport's UptimeClock.
package com.google.android.datatransport.runtime.time;

import android.os.SystemClock;

public final class UptimeClock {
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
