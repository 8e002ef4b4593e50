// Stands in for the compositor's layer state behind android.view.SurfaceControl, which Robolectric does not
// keep: each layer's name and parent from its builder, and what committed transactions set on it
// (ShadowLayerTransaction), read back with layerOf.
package surfacecontrol;

import android.hardware.HardwareBuffer;
import android.os.Parcel;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceControl;

@Implements(SurfaceControl.class)
public class ShadowLayerSurfaceControl extends ShadowSurfaceControl {
    /**
     * Entries stay after a SurfaceControl is released and go only at the reset between tests,
     * while on a device releasing removes the layer.
     */
    private static final Map<Long, Layer> LAYERS = new HashMap<>();

    /** One layer as the compositor holds it. */
    public static final class Layer {
        public String name;
        /** Order of creation. */
        public long created;
        /** The parent layer's native object, 0 for none. */
        public long parent;
        public HardwareBuffer buffer;
        public boolean visible;
        public int layer;
        public int transform;
        public float frameRate;
    }

    @Implementation(minSdk = 29)
    protected static long nativeCreate(SurfaceSession session, String name, int w, int h, int format, int flags,
            long parentObject, Parcel metadata) {
        long nativeObject = ShadowSurfaceControl.nativeCreate(session, name, w, h, format, flags, parentObject, metadata);
        // A new layer starts empty, also when the native object number of a layer of an earlier test comes again.
        Layer layer = new Layer();
        layer.created = System.nanoTime();
        synchronized (ShadowLayerSurfaceControl.class) {
            LAYERS.put(nativeObject, layer);
        }
        layer.name = name;
        layer.parent = parentObject;
        return nativeObject;
    }

    public static synchronized Layer layerOf(long nativeObject) {
        return LAYERS.computeIfAbsent(nativeObject, key -> new Layer());
    }

    /** The last layer made with the name, or null. */
    public static synchronized Layer layerNamed(String name) {
        Layer found = null;
        for (Layer layer : LAYERS.values()) {
            if (name.equals(layer.name) && (found == null || layer.created > found.created)) found = layer;
        }
        return found;
    }

    public static Layer layerOf(SurfaceControl control) {
        return layerOf(control.mNativeObject);
    }

    @Resetter
    public static synchronized void reset() {
        ShadowSurfaceControl.reset();
        LAYERS.clear();
    }
}
