// Stand-in for androidx.graphics' canvas buffered renderer (renamed app.render.BufferRenderer): renders its
// content root into hardware buffers of its size, format and usage. A plain stand-in for the GPU: a
// render hands back the next of its buffers (at most maxBuffers, reused in turn) without rasterising
// the node's display list; its fence is an already signalled one.
package app.render;

import android.graphics.ColorSpace;
import android.graphics.RenderNode;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import app.fence.BufferFence;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class BufferRenderer {
    /** The renderer's node tree. */
    public static final class Impl {
        public RenderNode contentRoot;

        public void setContentRoot(RenderNode node) {
            contentRoot = node;
        }
    }

    /** One render of the content root. */
    public final class Request {
        /** Whether the buffer keeps the previous frame's content. */
        public boolean b;
        public ColorSpace c;
        public int transform;

        /** Sets the buffer transform. */
        public void c(int transform) {
            this.transform = transform;
        }

        /** Renders, then hands the result to the callback on the executor. */
        public void b(Executor executor, Consumer<RenderedFrame> callback) {
            executor.execute(() -> callback.accept(render()));
        }
    }

    private final int width;
    private final int height;
    private final long usage;
    private final int format;
    private final int maxBuffers;
    private final List<HardwareBuffer> buffers = new ArrayList<>();
    private int next;
    private boolean closed;
    public final Impl impl = new Impl();

    public BufferRenderer(int width, int height, long usage, int format, int maxBuffers) {
        this.width = width;
        this.height = height;
        this.usage = usage;
        this.format = format;
        this.maxBuffers = Math.max(1, maxBuffers);
    }

    public Request obtainRenderRequest() {
        return new Request();
    }

    /**
     * Unlike androidx.graphics' canvas buffered renderer, which draws the content root into the
     * buffer, applies the request's transform, colour space and preserve flag, and gives a fence
     * that signals when drawing ends, this draws nothing, ignores those settings and returns an
     * already signalled fence.
     */
    private synchronized RenderedFrame render() {
        if (closed || impl.contentRoot == null) return new RenderedFrame(null, null, 1);
        if (buffers.size() < maxBuffers) {
            buffers.add(HardwareBuffer.create(width, height, format, 1, usage));
        }
        HardwareBuffer buffer = buffers.get(next);
        next = (next + 1) % maxBuffers;
        return new RenderedFrame(buffer, new BufferFence(SyncFence.createEmpty()), 0);
    }

    /** Takes over a buffer rendered elsewhere: it is released with the renderer. */
    public synchronized void present(HardwareBuffer buffer, BufferFence fence) {
        if (!buffers.contains(buffer)) buffers.add(buffer);
    }

    /** Releases the buffers; later renders fail. */
    public synchronized void close() {
        closed = true;
        for (HardwareBuffer buffer : buffers) buffer.close();
        buffers.clear();
    }
}
