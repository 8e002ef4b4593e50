// Stand-in for CameraX's capture node (renamed support.CaptureProcessor): only the members this project calls.
// Plain stand-in: the image-capture pipeline is a camera device, so received images and failures are dropped.
package support;

import app.camera.CapturedImage;
import capture.RequestFailure;

public class CaptureProcessor {
    public Object currentRequest;

    public void onImageReceived(CapturedImage image) {
    }

    public void onRequestFailed(RequestFailure failure) {
    }
}
