// Stand-in for CameraX's runtime shutdown (renamed cameracore.ShutdownTask; kind 0): the future's resolver
// releases the runtime's cameras, then completes the future.
package cameracore;

import androidx.concurrent.futures.k_2;
import androidx.concurrent.futures.m_2;

public final class ShutdownTask implements m_2<Object> {
    private final CameraRuntime runtime;
    private final int kind;

    public ShutdownTask(CameraRuntime runtime, int kind) {
        this.runtime = runtime;
        this.kind = kind;
    }

    @Override
    public Object k(k_2<Object> completer) {
        runtime.cameraRegistry.cameras.clear();
        completer.set(null);
        return "CameraX shutdownInternal";
    }
}
