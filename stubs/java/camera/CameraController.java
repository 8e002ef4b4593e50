// Stand-in for the camera library's request executor, which its caller hands in.
package camera;

public interface CameraController {
    void execute(CameraRequest request);
}
