// Stand-in for CameraX's surface config sizes (SurfaceConfig.ConfigSize, renamed capture.CaptureSize): only the members this project calls.
// The names are the size classes; a device's real sizes are not looked up.
package capture;

public enum CaptureSize {
    X_VGA, S720P_16_9, S1080P_16_9, S1080P_4_3, S1440P_16_9, UHD, MAXIMUM_16_9, MAXIMUM_4_3
}
