// Stand-in for androidx.graphics' SurfaceControl transaction of the pre-T (JNI) path (renamed
// graphics.surface.LegacySurfaceTransaction): the same platform transaction, taking the handles that
// path builds (androidx.graphics.surface.a_2).
package graphics.surface;

import android.view.SurfaceControl;

import androidx.graphics.surface.JniBindings;
import androidx.graphics.surface.a_2;

public class LegacySurfaceTransaction extends SurfaceControlTransaction {
  @Override
  protected SurfaceControl control(SurfaceHandle surface) {
    if (!(surface instanceof a_2)) {
      throw new IllegalArgumentException("Surface implementation is not for Android Q");
    }
    return JniBindings.a.control(((a_2) surface).a.a);
  }
}
