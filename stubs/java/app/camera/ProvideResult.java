// Stand-in for CameraX's SurfaceRequest.Result (renamed app.camera.ProvideResult): its result code (0 used
// successfully, 1 request cancelled, 2 invalid surface, 3 surface already provided, 4 will not provide).
package app.camera;

public final class ProvideResult {
    /**
     * Only the code is kept, whereas CameraX's result also carries the surface.
     */
    public final int code;

    public ProvideResult(int code) {
        this.code = code;
    }
}
