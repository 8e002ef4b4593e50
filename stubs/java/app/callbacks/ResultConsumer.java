// Stand-in for androidx.graphics' render-result consumer (renamed app.callbacks.ResultConsumer, a kind
// class; kind 6): hands a rendered buffer and its fence to the front-buffer release callback.
package app.callbacks;

import android.hardware.HardwareBuffer;
import app.fence.BufferFence;
import app.render.RenderedFrame;
import java.util.function.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ResultConsumer implements Consumer<RenderedFrame> {
    private final Object target;
    private final int kind;

    public ResultConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(RenderedFrame frame) {
        ((Function2<HardwareBuffer, BufferFence, Unit>) target).invoke(frame.buffer, frame.fence);
    }
}
