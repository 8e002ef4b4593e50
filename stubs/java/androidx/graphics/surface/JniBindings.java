// Stand-in for androidx.graphics' native SurfaceControl bindings (R8-named JniBindings.a companion): the
// native ASurfaceControl pointers are ids into a table of android.view.SurfaceControl layers.
package androidx.graphics.surface;

import android.view.Surface;
import android.view.SurfaceControl;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class JniBindings {
  public static final JniBindings a = new JniBindings();

  private final Map<Long, SurfaceControl> controls = new HashMap<>();
  /** The layer behind each Surface that its maker noted, as the device's native side knows it. */
  private final Map<Surface, SurfaceControl> surfaceLayers = new WeakHashMap<>();
  private long lastId;

  /** Notes the layer that stands behind a Surface, for nCreateFromSurface. */
  public synchronized void noteSurfaceLayer(Surface surface, SurfaceControl layer) {
    surfaceLayers.put(surface, layer);
  }

  /**
   * A named child layer of the layer behind the surface, or 0 when the surface is not valid. A surface
   * whose layer nobody noted gives a layer without a parent.
   */
  public synchronized long nCreateFromSurface(Surface surface, String debugName) {
    if (surface == null || !surface.isValid()) {
      return 0L;
    }
    // Unlike the real binding, which creates the layer natively from the surface's window, this
    // builds an android.view.SurfaceControl whose parent is null when no layer was noted.
    return add(new SurfaceControl.Builder().setName(debugName).setParent(surfaceLayers.get(surface)).build());
  }

  /** A named child layer of the given one, or 0 when the parent is unknown or released. */
  public synchronized long nCreate(long surfaceControl, String debugName) {
    SurfaceControl parent = controls.get(surfaceControl);
    if (parent == null || !parent.isValid()) {
      return 0L;
    }
    return add(new SurfaceControl.Builder().setName(debugName).setParent(parent).build());
  }

  /** The layer behind a pointer, or null. */
  public synchronized SurfaceControl control(long surfaceControl) {
    return controls.get(surfaceControl);
  }

  private long add(SurfaceControl control) {
    controls.put(++lastId, control);
    return lastId;
  }
}
