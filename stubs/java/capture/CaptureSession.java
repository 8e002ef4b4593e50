// Stand-in for a camera capture session (capture.CaptureSession): the callback told when it is closed.
package capture;

public class CaptureSession {
    public SessionCallback callback;
}
