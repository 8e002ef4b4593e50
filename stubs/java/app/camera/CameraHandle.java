// Stand-in for CameraX's camera handle (renamed app.camera.CameraHandle): only the members this project calls.
package app.camera;

public class CameraHandle {
}
