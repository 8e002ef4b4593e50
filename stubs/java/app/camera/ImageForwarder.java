// Stand-in for a CameraX image-reader forwarder (renamed app.camera.ImageForwarder): only the members this project calls.
// Plain stand-in: images come from a camera device, so handleImageAvailable does nothing.
package app.camera;

import device.ImageSource;

public class ImageForwarder {
    public final Object lock = new Object();
    public int imageCount;

    public void handleImageAvailable(ImageSource source) {
    }
}
