// Stand-in for the camera plugin's Pigeon instance manager (renamed app.camera2.CameraBindingRegistry):
// the listener told when an instance Dart knows is gone.
package app.camera2;

public final class CameraBindingRegistry {
    public final Object finalizationListener;

    public CameraBindingRegistry(Object finalizationListener) {
        this.finalizationListener = finalizationListener;
    }
}
