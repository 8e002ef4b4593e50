// Stand-in for androidx.graphics' hardware buffer render target: only the members this project
// calls.
package app.render;

import buffers.BufferPool;

public class RenderTarget {
    public BufferPool pool;
    public long usage;
    public int width;
    public int height;
    public int format;
    public HardwareRenderBuffer currentBuffer;
    private boolean released;

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
