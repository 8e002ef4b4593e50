// Stand-in for androidx.graphics' rendered front-buffer frame (renamed app.render.RenderedFrame): only the members this project calls.
package app.render;

import android.hardware.HardwareBuffer;
import app.fence.BufferFence;

public class RenderedFrame {
    public final HardwareBuffer buffer;
    /** Signals when the buffer's content is ready, or null when it already is. */
    public final BufferFence fence;
    /** 0 on success. */
    public final int status;

    public RenderedFrame(HardwareBuffer buffer, BufferFence fence, int status) {
        this.buffer = buffer;
        this.fence = fence;
        this.status = status;
    }
}
