// Stand-in for CameraX's image reader proxy (renamed device.ImageSource): only the members this project calls.
package device;

import app.camera.CapturedImage;

public interface ImageSource {
    CapturedImage acquireLatestImage();
}
