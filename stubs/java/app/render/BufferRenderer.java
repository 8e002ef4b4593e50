// Stand-in for androidx.graphics' buffer presenter (renamed app.render.BufferRenderer): only the members this project calls.
package app.render;

import android.hardware.HardwareBuffer;
import app.fence.BufferFence;

public interface BufferRenderer {
    void present(HardwareBuffer buffer, BufferFence fence);
}
