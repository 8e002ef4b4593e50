/*
 * Adapts a SurfaceControl to the SurfaceHandle interface by passing validity checks and release
 * straight through to it.
 */
package graphics.surface;

import android.view.SurfaceControl;

final public class SurfaceControlHandle implements SurfaceHandle {
  public final SurfaceControl surfaceControl;

  public SurfaceControlHandle(SurfaceControl surfaceControl) {
    this.surfaceControl = surfaceControl;
  }

  @Override
  public final boolean isValid() {
    return this.surfaceControl.isValid();
  }

  @Override
  public final void release() {
    this.surfaceControl.release();
  }
}
