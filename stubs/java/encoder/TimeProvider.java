// Stand-in for CameraX's clock source (renamed encoder.TimeProvider): only the members this project
// calls. Both clocks are read from android.os.SystemClock, in microseconds.
package encoder;

import android.os.SystemClock;

public class TimeProvider {
    public long uptimeUs() {
        return SystemClock.uptimeMillis() * 1000;
    }

    public long realtimeUs() {
        return SystemClock.elapsedRealtime() * 1000;
    }
}
