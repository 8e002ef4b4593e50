// Stand-in for androidx.graphics' sync fence wrapper (renamed app.fence.BufferFence): only the members this project calls.
package app.fence;

import android.hardware.SyncFence;

public class BufferFence {
    public BufferFence(SyncFence fence) {
    }
}
