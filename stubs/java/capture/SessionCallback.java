// Stand-in for a capture session's callback (capture.SessionCallback): handed in by the session's owner.
package capture;

public interface SessionCallback {
    void handle(CaptureSession session);
}
