// Stand-in for the low-latency renderer's layer surface (renamed layer.SurfaceLayer): the handle of its layer.
package layer;

import graphics.surface.SurfaceHandle;

public final class SurfaceLayer {
    public final SurfaceHandle control;

    public SurfaceLayer(SurfaceHandle control) {
        this.control = control;
    }
}
