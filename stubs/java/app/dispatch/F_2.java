// Stand-in for CameraX's Recorder state (R8 name app.dispatch.F_2), in the Recorder's order.
package app.dispatch;

public enum F_2 {
    CONFIGURING,
    PENDING_RECORDING,
    PENDING_PAUSED,
    IDLING,
    RECORDING,
    PAUSED,
    STOPPING,
    RESETTING,
    ERROR
}
