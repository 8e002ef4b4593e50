// Stand-in for CameraX's screen-flash completion listener (renamed app.camera.CompletionCallback): only the members this project calls.
package app.camera;

public interface CompletionCallback {
    void onFlashApplied();
}
