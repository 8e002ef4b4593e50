// Stand-in for a camera session's pending preview work (renamed app.camera.PendingTask): only named by
// CameraSession.
package app.camera;

public final class PendingTask {
}
