// Stand-in for CameraX's process-wide instance (renamed app.camera.CameraService): only the members this project calls.
package app.camera;

import device.CameraRegistry;
import java.util.concurrent.Executor;
import kotlin.Lazy;

public class CameraService {
    public CameraLifecycle lifecycle;
    /** Lazily created {@link RotationMonitor}. */
    public Lazy<RotationMonitor> rotationMonitor;
    public CameraRegistry registry;
    public Executor executor;
}
