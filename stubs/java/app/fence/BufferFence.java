// Stand-in for androidx.graphics' sync fence wrapper (renamed app.fence.BufferFence): only the members this project calls.
package app.fence;

import android.hardware.SyncFence;

public class BufferFence {
    /** The platform fence handed to SurfaceControl transactions. */
    public final SyncFence fence;

    public BufferFence(SyncFence fence) {
        this.fence = fence;
    }

    /** Blocks until the fence signals. */
    public void awaitForever() {
        fence.awaitForever();
    }

    public void close() {
        fence.close();
    }
}
