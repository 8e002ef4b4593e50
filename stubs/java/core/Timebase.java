// Stand-in for CameraX's clock base of frame timestamps (renamed core.Timebase): only the constants
// this project uses. UPTIME comes first: its timestamps are kept as they are, REALTIME ones are moved
// back by the realtime-to-uptime offset.
package core;

public enum Timebase {
    UPTIME,
    REALTIME
}
