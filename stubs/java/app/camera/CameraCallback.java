// Stand-in for a CameraX camera consumer (renamed app.camera.CameraCallback): only the members this project calls.
package app.camera;

public interface CameraCallback {
    void accept(CameraHandle camera);
}
