// Stand-in for CameraX's image-reader listener (renamed device.ImageAvailableListener): only the members this project calls.
package device;

public interface ImageAvailableListener {
    void onImageAvailable(ImageSource source);
}
