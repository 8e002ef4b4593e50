// Stand-in for Datatransport's uptime clock (R8 name u2.b_2).
package u2;

import android.os.SystemClock;

public final class b_2 {
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
