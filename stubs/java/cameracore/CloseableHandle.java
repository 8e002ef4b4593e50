// Stand-in for a CameraX resource closed when its future fails (renamed cameracore.CloseableHandle): only the
// members this project calls.
package cameracore;

public interface CloseableHandle {
    void close();
}
