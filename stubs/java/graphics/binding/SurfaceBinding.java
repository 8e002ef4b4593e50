// Stand-in for androidx.graphics' surface of a front-buffered layer (renamed graphics.binding.SurfaceBinding):
// the handle of its layer.
package graphics.binding;

import graphics.surface.SurfaceHandle;

public final class SurfaceBinding {
    public final SurfaceHandle surfaceControl;

    public SurfaceBinding(SurfaceHandle surfaceControl) {
        this.surfaceControl = surfaceControl;
    }
}
