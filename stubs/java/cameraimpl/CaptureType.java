// Stand-in for CameraX's use case capture type: only the constants this project uses.
package cameraimpl;

public enum CaptureType {
    VIDEO_CAPTURE
}
