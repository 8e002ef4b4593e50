/*
 * Wraps a camera2 CameraCaptureSession.CaptureCallback so it can be passed wherever a
 * CaptureCallbackBase is expected, keeping it unchanged.
 */
package camera;

import android.hardware.camera2.CameraCaptureSession;

import capture.CaptureCallbackBase;

public final class CaptureCallbackWrapper extends CaptureCallbackBase {
  public final CameraCaptureSession.CaptureCallback callback;

  public CaptureCallbackWrapper(CameraCaptureSession.CaptureCallback captureCallback) {
    this.callback = captureCallback;
  }
}
