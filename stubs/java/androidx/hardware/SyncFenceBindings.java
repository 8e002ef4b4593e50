// Stand-in for androidx.hardware's sync fence JNI bindings (renamed androidx.hardware.SyncFenceBindings): the
// signal time of a sync fence fd. Sync fences are a device's: on the JVM no fd is one, so every fd reads
// SIGNAL_TIME_INVALID.
package androidx.hardware;

import android.hardware.SyncFence;

public class SyncFenceBindings {
    public static SyncFenceBindings a = new SyncFenceBindings();

    public long nGetSignalTime(int fd) {
        return SyncFence.SIGNAL_TIME_INVALID;
    }
}
