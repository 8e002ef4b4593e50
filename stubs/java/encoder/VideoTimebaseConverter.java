// Stand-in for CameraX's video timebase converter (renamed encoder.VideoTimebaseConverter): only the
// members this project calls.
package encoder;

import androidx.camera.video.internal.compat.quirk.CameraUseInconsistentTimebaseQuirk;

import core.Timebase;

public class VideoTimebaseConverter {
    public TimeProvider timeProvider = new TimeProvider();
    /** Timebase the camera reports for its frames. */
    public Timebase inputTimebase;
    /** Timebase found from the first frame; null until then. */
    public Timebase detectedTimebase;
    public CameraUseInconsistentTimebaseQuirk inconsistentTimebaseQuirk;
    /** Realtime minus uptime, in microseconds; -1 until measured. */
    public long uptimeToRealtimeOffsetUs = -1L;
}
