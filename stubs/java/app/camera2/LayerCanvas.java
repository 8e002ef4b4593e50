// Stand-in for the front layer callback's delegate (renamed app.camera2.LayerCanvas): the drawing
// layer it draws.
package app.camera2;

public final class LayerCanvas {
    public final Object layer;

    public LayerCanvas(Object layer) {
        this.layer = layer;
    }
}
