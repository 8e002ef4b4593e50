// Stand-in for a CameraX kind-dispatch runnable (renamed support.DispatchRunnable): only the kinds this project builds.
// 19 notes a released camera of the registry (first) and finishes its deinit once none is left; 2 completes the
// service's shutdown completer (second); 23 completes the completer (second) with the fetched attributes (first).
package support;

import androidx.concurrent.futures.k_2;
import device.CameraRegistry;

public class DispatchRunnable implements Runnable {
    private final int kind;
    private final Object first;
    private final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 19: {
                CameraRegistry registry = (CameraRegistry) first;
                synchronized (registry.lock) {
                    registry.releasingCameras.remove(second);
                    if (registry.releasingCameras.isEmpty()) {
                        registry.deinitCompleter.set(null);
                        registry.deinitCompleter = null;
                        registry.deinitFuture = null;
                    }
                }
                return;
            }
            case 23:
                ((k_2<Object>) second).set(first);
                return;
            default:
                ((k_2<Object>) second).set(null);
        }
    }
}
