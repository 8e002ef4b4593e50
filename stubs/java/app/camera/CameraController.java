// Stand-in for a camera2 request processor (renamed app.camera.CameraController): only the members this project calls.
package app.camera;

import app.session.SessionCallback;
import java.util.concurrent.Executor;

public interface CameraController {
    void submit(CameraRequest request, Executor executor, SessionCallback callback);
}
