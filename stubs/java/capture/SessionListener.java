// Stand-in for a camera session's listener (capture.SessionListener): only named by CameraSession.
package capture;

public interface SessionListener {
}
