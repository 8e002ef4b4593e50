// Stand-in for the low-latency renderer's parameters (renamed app.render.RenderConfig): buffer and node
// sizes, the transforms asked of renders and of shown buffers (null for none), and the layer frames are
// put on (null for none).
package app.render;

public final class RenderConfig {
    public final int bufferWidth;
    public final int bufferHeight;
    public final int nodeWidth;
    public final int nodeHeight;
    public Integer renderTransform;
    public Integer bufferTransform;
    public Integer layer;

    public RenderConfig(int bufferWidth, int bufferHeight, int nodeWidth, int nodeHeight) {
        this.bufferWidth = bufferWidth;
        this.bufferHeight = bufferHeight;
        this.nodeWidth = nodeWidth;
        this.nodeHeight = nodeHeight;
    }
}
