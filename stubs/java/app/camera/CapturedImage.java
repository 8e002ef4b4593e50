// Stand-in for CameraX's image proxy (renamed app.camera.CapturedImage): only the members this project calls.
package app.camera;

public class CapturedImage {
}
