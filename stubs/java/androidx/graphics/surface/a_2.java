// Stand-in for androidx.graphics' SurfaceControl of the pre-T (JNI) path (R8 name androidx.graphics.surface.a_2):
// a SurfaceHandle over the layer JniBindings keeps for the wrapped pointer.
package androidx.graphics.surface;

import graphics.surface.SurfaceHandle;

public final class a_2 implements SurfaceHandle {
  public final c_2 a;

  public a_2(c_2 surfaceControl) {
    this.a = surfaceControl;
  }

  @Override
  public boolean isValid() {
    android.view.SurfaceControl control = JniBindings.a.control(a.a);
    return control != null && control.isValid();
  }

  @Override
  public void release() {
    android.view.SurfaceControl control = JniBindings.a.control(a.a);
    if (control != null) {
      control.release();
    }
  }
}
