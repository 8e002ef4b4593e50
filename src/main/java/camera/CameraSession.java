package camera;

import app.camera.PendingTask;

import capture.CaptureSession;
import capture.PreviewMode;
import capture.SessionListener;

/**
 * Running and ready are reported separately.
 */
public interface CameraSession {
  boolean isRunning();

  boolean isReady();

  void stop();

  void setListener(SessionListener sessionListener);

  /**
   * The result reports whether configuration succeeded.
   */
  boolean configure(PreviewMode previewMode, CaptureSession captureSession);

  void setPaused(boolean z);

  void setTorch(boolean z);

  PendingTask getPreview();

  /** Runs the camera work queued while the session was not ready. */
  void runPending();
}
