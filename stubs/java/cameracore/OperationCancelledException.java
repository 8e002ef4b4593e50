// Stand-in for CameraX's cancelled-operation failure (renamed cameracore.OperationCancelledException).
package cameracore;

public class OperationCancelledException extends RuntimeException {
    public OperationCancelledException(String message) {
        super(message);
    }
}
