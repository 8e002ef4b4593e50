// Stand-in for androidx.graphics' shared SurfaceControl factory (renamed surface.SurfaceProviders): the one
// graphics.surface.SurfaceProvider the layer builders and transactions come from.
package surface;

import graphics.surface.SurfaceProvider;

public final class SurfaceProviders {
    public static final SurfaceProvider PROVIDER = new SurfaceProvider();

    private SurfaceProviders() {
    }
}
