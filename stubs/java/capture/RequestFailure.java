// Stand-in for CameraX's capture-node request failure (renamed capture.RequestFailure): only the members this project calls.
package capture;

import app.camera.CaptureException;

public class RequestFailure {
    public RequestFailure(int requestId, CaptureException failure) {
    }
}
