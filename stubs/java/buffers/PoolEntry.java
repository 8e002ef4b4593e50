// Stand-in for androidx.graphics' buffer pool entry: only the members this project calls.
package buffers;

import app.render.HardwareRenderBuffer;

public class PoolEntry {
    private final HardwareRenderBuffer buffer;
    private final boolean counted;

    public PoolEntry(HardwareRenderBuffer buffer, boolean counted) {
        this.buffer = buffer;
        this.counted = counted;
    }
}
