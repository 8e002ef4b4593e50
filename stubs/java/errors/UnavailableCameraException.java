// Stand-in for CameraX's camera-unavailable failure (renamed errors.UnavailableCameraException).
package errors;

public class UnavailableCameraException extends Exception {
    public UnavailableCameraException(String message) {
        super(message);
    }
}
