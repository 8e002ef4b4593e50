// Stand-in for CameraX's image-capture exception (renamed app.camera.CaptureException): only the members this project calls.
package app.camera;

public class CaptureException extends Exception {
    public CaptureException(int imageCaptureError, String message, Throwable cause) {
        // The error code is dropped, while CameraX keeps it for getImageCaptureError.
        super(message, cause);
    }
}
