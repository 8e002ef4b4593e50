// Stand-in for androidx.graphics' rendered front-buffer frame (renamed app.render.RenderedFrame): only the members this project calls.
package app.render;

import android.hardware.HardwareBuffer;
import app.fence.BufferFence;

public class RenderedFrame {
    public RenderedFrame(HardwareBuffer buffer, BufferFence fence, int status) {
    }
}
