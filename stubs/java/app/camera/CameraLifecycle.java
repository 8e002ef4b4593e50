// Stand-in for the lifecycle CameraX's shutdown stops (renamed; typed here as app.camera.CameraLifecycle): only the members this project calls.
package app.camera;

public interface CameraLifecycle {
    void stop();
}
