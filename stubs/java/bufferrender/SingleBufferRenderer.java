// Stand-in for androidx.graphics' single-buffer hardware renderer: only the members this project calls.
// A plain stand-in: no hardware buffer exists, so each render request reports a null bitmap on its executor.
package bufferrender;

import android.graphics.Bitmap;
import android.graphics.RenderNode;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class SingleBufferRenderer {
    /** Holds the node whose display list is rendered. */
    public static final class Renderer {
        private RenderNode contentRoot;

        public void setContentRoot(RenderNode node) {
            contentRoot = node;
        }
    }

    /** One render pass. */
    public static final class Request {
        /** Whether the caller waits for the frame to be presented. */
        public boolean b;

        /** Renders the content root and hands the resulting bitmap (none here) to the callback. */
        public void b(Executor executor, Consumer<? super Bitmap> callback) {
            executor.execute(() -> callback.accept(null));
        }
    }

    private final int width;
    private final int height;
    private final long usage;
    private final int format;
    private final int maxBuffers;
    public final Renderer renderer = new Renderer();
    private boolean closed;

    public SingleBufferRenderer(int width, int height, long usage, int format, int maxBuffers) {
        this.width = width;
        this.height = height;
        this.usage = usage;
        this.format = format;
        this.maxBuffers = maxBuffers;
    }

    public Request obtainRequest() {
        return new Request();
    }

    public void close() {
        closed = true;
    }
}
