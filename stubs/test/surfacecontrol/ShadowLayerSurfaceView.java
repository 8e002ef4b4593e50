// Stands in for the layer and Surface a SurfaceView gets once attached on a device, which Robolectric does not
// create: a layer named "SurfaceView" and a Surface over it, whose layer the native SurfaceControl bindings
// are told of.
package surfacecontrol;

import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import androidx.graphics.surface.JniBindings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowLayerSurfaceView extends ShadowSurfaceView {
    private SurfaceControl control;
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceControl getSurfaceControl() {
        // The layer is made on first call even before the view is attached, while a device returns
        // null until the surface exists.
        if (control == null) {
            control = new SurfaceControl.Builder().setName("SurfaceView").build();
        }
        return control;
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private final class Holder extends FakeSurfaceHolder {
        private Surface surface;

        @Override
        public Surface getSurface() {
            if (surface == null) {
                surface = new Surface(getSurfaceControl());
                JniBindings.a.noteSurfaceLayer(surface, getSurfaceControl());
            }
            return surface;
        }
    }
}
