// Stand-in for the front-buffered renderer's surface-side holder (renamed app.holders.RendererHolder):
// the render target whose surface a finished buffer is shown on.
package app.holders;

public final class RendererHolder {
    public final Object target;

    public RendererHolder(Object target) {
        this.target = target;
    }
}
