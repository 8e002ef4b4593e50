/*
 * Frees one native document handle through the native core when run, as queued on the editor's
 * worker.
 */
package dev.quanolor.flutter;

public final class NativeDisposeTask implements Runnable {
    public final long handle;

    public NativeDisposeTask(long handle) {
        this.handle = handle;
    }

    @Override
public final void run() {
        NativeCore.INSTANCE.dispose(handle);
    }
}
