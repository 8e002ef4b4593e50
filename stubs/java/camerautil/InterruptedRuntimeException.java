// Stand-in for CameraX's unchecked interruption (renamed camerautil.InterruptedRuntimeException).
package camerautil;

public class InterruptedRuntimeException extends RuntimeException {
    public InterruptedRuntimeException(Throwable cause) {
        super(cause);
    }
}
