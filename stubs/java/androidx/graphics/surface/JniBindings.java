// Stand-in for androidx.graphics' native SurfaceControl bindings (R8-named JniBindings.a companion): the
// native ASurfaceControl pointers are ids into a table of android.view.SurfaceControl layers.
package androidx.graphics.surface;

import android.view.Surface;
import android.view.SurfaceControl;

import java.util.HashMap;
import java.util.Map;

public final class JniBindings {
  public static final JniBindings a = new JniBindings();

  private final Map<Long, SurfaceControl> controls = new HashMap<>();
  private long lastId;

  /**
   * A named layer for the window behind the surface, or 0 when the surface is not valid. The window's
   * own layer is not reachable from a Surface in Java, so the new layer starts without a parent.
   */
  public synchronized long nCreateFromSurface(Surface surface, String debugName) {
    if (surface == null || !surface.isValid()) {
      return 0L;
    }
    return add(new SurfaceControl.Builder().setName(debugName).build());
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
