// Stand-in for a camera2 capture request description (renamed app.camera.CameraRequest): only the members this project calls.
package app.camera;

public class CameraRequest {
}
