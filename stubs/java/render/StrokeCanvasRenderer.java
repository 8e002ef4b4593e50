// Stand-in for Jetpack Ink's canvas stroke renderer (renamed render.StrokeCanvasRenderer).
package render;

public interface StrokeCanvasRenderer {
}
