// Stand-in for the camera provider's main-thread reset (renamed tasks.KindRunnable; kind 22): unbinds every
// use case of the provider, on the main thread only.
package tasks;

import camera.ThreadChecks;
import provider.CameraProviderState;

public final class KindRunnable implements Runnable {
    private final Object target;
    private final int kind;

    public KindRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        ThreadChecks.checkMainThread();
        CameraProviderState provider = (CameraProviderState) target;
        synchronized (provider.lock) {
            provider.useCaseMap.clear();
        }
    }
}
