// Stand-in for CameraX's process camera provider state (renamed provider.CameraProviderState): only the
// members this project calls.
package provider;

import java.util.HashMap;
import java.util.HashSet;

public class CameraProviderState {
    public final Object lock = new Object();
    /** The runtime (cameracore.CameraRuntime), or null. */
    public Object cameraRuntime;
    public Object context;
    public Object initFuture;
    public Object shutdownFuture;
    /** Bound use cases by lifecycle. */
    public final HashMap<Object, Object> useCaseMap = new HashMap<>();
    public final HashSet<Object> lifecycleSet = new HashSet<>();

    public void updateRuntime(Object runtime, Object context) {
        this.cameraRuntime = runtime;
        this.context = context;
    }
}
