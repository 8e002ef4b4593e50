// Stand-in for androidx.graphics' draw-result callback: hands the consumer the pooled buffer as a
// RenderedFrame with the result's fence (null when there is none) and status.
package app.render;

import android.graphics.HardwareBufferRenderer;
import android.hardware.SyncFence;
import app.fence.BufferFence;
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
        SyncFence fence = result.getFence();
        consumer.accept(new RenderedFrame(buffer.buffer, fence == null ? null : new BufferFence(fence), result.getStatus()));
    }
}
