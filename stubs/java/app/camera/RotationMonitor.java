// Stand-in for CameraX's rotation provider (renamed app.camera.RotationMonitor): only the members this project calls.
package app.camera;

import android.view.OrientationEventListener;
import java.util.LinkedHashMap;
import java.util.Map;

public class RotationMonitor {
    public final Object lock = new Object();
    public OrientationEventListener listener;
    public final Map<Object, Object> callbacks = new LinkedHashMap<>();
    public int lastRotation;
}
