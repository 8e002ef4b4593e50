// Stand-in for a camera request that CameraController executes: only the type.
package camera;

public class CameraRequest {
}
