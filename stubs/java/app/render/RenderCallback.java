// Stand-in for androidx.graphics' draw-result callback: a plain stand-in, a render result is
// renderer output, so accepting one is a no-op.
package app.render;

import android.graphics.HardwareBufferRenderer;
import callbacks.EventConsumer;
import java.util.function.Consumer;

public class RenderCallback implements Consumer<HardwareBufferRenderer.RenderResult> {
    private final EventConsumer consumer;
    private final HardwareRenderBuffer buffer;

    public RenderCallback(EventConsumer consumer, HardwareRenderBuffer buffer) {
        this.consumer = consumer;
        this.buffer = buffer;
    }

    @Override
    public void accept(HardwareBufferRenderer.RenderResult result) {
    }
}
