// Stands in for the compositor's side of android.view.SurfaceControl.Transaction, which Robolectric does not
// run: the changes are queued and land on the layers' state (ShadowLayerSurfaceControl) when applied.
package surfacecontrol;

import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.view.SurfaceControl;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import surfacecontrol.ShadowLayerSurfaceControl.Layer;

@Implements(SurfaceControl.Transaction.class)
public class ShadowLayerTransaction {
    @RealObject
    private SurfaceControl.Transaction real;
    private final List<Runnable> pending = new ArrayList<>();

    @Implementation
    protected SurfaceControl.Transaction setVisibility(SurfaceControl control, boolean visible) {
        Layer layer = ShadowLayerSurfaceControl.layerOf(control);
        pending.add(() -> layer.visible = visible);
        return real;
    }

    @Implementation
    protected SurfaceControl.Transaction setLayer(SurfaceControl control, int z) {
        Layer layer = ShadowLayerSurfaceControl.layerOf(control);
        pending.add(() -> layer.layer = z);
        return real;
    }

    @Implementation
    protected SurfaceControl.Transaction reparent(SurfaceControl control, SurfaceControl newParent) {
        Layer layer = ShadowLayerSurfaceControl.layerOf(control);
        long parent = newParent == null ? 0 : newParent.mNativeObject;
        pending.add(() -> layer.parent = parent);
        return real;
    }

    @Implementation
    protected SurfaceControl.Transaction setBuffer(SurfaceControl control, HardwareBuffer buffer, SyncFence fence,
            Consumer<SyncFence> releaseCallback) {
        Layer layer = ShadowLayerSurfaceControl.layerOf(control);
        // The fence and release callback are dropped, so the callback is never invoked, while the
        // compositor calls it once the buffer is released.
        pending.add(() -> layer.buffer = buffer);
        return real;
    }

    @Implementation
    protected SurfaceControl.Transaction setBufferTransform(SurfaceControl control, int transform) {
        Layer layer = ShadowLayerSurfaceControl.layerOf(control);
        pending.add(() -> layer.transform = transform);
        return real;
    }

    @Implementation
    protected SurfaceControl.Transaction setFrameRate(SurfaceControl control, float frameRate, int compatibility,
            int changeFrameRateStrategy) {
        Layer layer = ShadowLayerSurfaceControl.layerOf(control);
        pending.add(() -> layer.frameRate = frameRate);
        return real;
    }

    @Implementation
    protected void apply(boolean sync) {
        for (Runnable change : pending) {
            change.run();
        }
        pending.clear();
    }
}
