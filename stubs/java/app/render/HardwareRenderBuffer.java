// Stand-in for androidx.graphics' pooled hardware buffer with its renderer: only the members this
// project calls.
package app.render;

import android.graphics.HardwareBufferRenderer;
import android.hardware.HardwareBuffer;

public class HardwareRenderBuffer {
    public final HardwareBuffer buffer;
    public final HardwareBufferRenderer renderer;

    public HardwareRenderBuffer(HardwareBuffer buffer, HardwareBufferRenderer renderer) {
        this.buffer = buffer;
        this.renderer = renderer;
    }
}
