// Stand-in for Datatransport's WallTimeClock.
package com.google.android.datatransport.runtime.time;

public final class WallTimeClock {
    public long getTime() {
        return System.currentTimeMillis();
    }
}
