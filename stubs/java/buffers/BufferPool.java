// Stand-in for androidx.graphics' pool of hardware buffers: a plain stand-in, it tracks no buffer
// availability, so takeAvailable returns null.
package buffers;

import app.render.HardwareRenderBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class BufferPool {
    public final ReentrantLock lock = new ReentrantLock();
    public final List<PoolEntry> entries = new ArrayList<>();
    public int mode;
    public int allocatedCount;

    public static HardwareRenderBuffer takeAvailable(BufferPool pool) {
        return null;
    }
}
