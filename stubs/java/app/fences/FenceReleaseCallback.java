// Stand-in for androidx.graphics' buffer-release callback of the front layer (renamed
// app.fences.FenceReleaseCallback, a kind class; kind 3): the fence of the buffer the compositor
// released becomes the layer's pending fence, which the next clear waits for; one still pending is
// closed.
package app.fences;

import app.fence.BufferFence;
import app.frontbuffer.FrontLayer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FenceReleaseCallback implements Function1<BufferFence, Unit> {
    private final Object target;
    private final int kind;

    public FenceReleaseCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Unit invoke(BufferFence fence) {
        FrontLayer layer = (FrontLayer) target;
        BufferFence previous = layer.pendingFence;
        if (previous != null) previous.close();
        layer.pendingFence = fence;
        return Unit.INSTANCE;
    }
}
