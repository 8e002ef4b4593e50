// Stand-in for a CameraX kind-dispatch runnable (renamed tasks.DeferredAction): only the kind this project builds.
// Kind 24 runs on the audio source's executor once it is released, and completes the release completer (second).
package tasks;

import androidx.concurrent.futures.k_2;

public class DeferredAction implements Runnable {
    private final Object second;

    public DeferredAction(int kind, Object first, Object second) {
        this.second = second;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        ((k_2<Object>) second).set(null);
    }
}
