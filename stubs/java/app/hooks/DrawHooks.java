// Stand-in for the front-buffered renderer's draw-side holder (renamed app.hooks.DrawHooks): the
// render target whose buffered renderer the render pipeline asks for buffers.
package app.hooks;

public final class DrawHooks {
    public final Object target;

    public DrawHooks(Object target) {
        this.target = target;
    }
}
