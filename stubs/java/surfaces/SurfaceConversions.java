// Stand-in for androidx.graphics' surface handle conversion (renamed surfaces.SurfaceConversions): only the
// members this project calls.
package surfaces;

import androidx.graphics.surface.a_2;
import androidx.graphics.surface.c_2;
import graphics.surface.SurfaceHandle;

public final class SurfaceConversions {
  /** The native wrapper of a handle built by the pre-T path; any other handle is refused. */
  public static c_2 toControl(SurfaceHandle handle) {
    if (!(handle instanceof a_2)) {
      throw new IllegalArgumentException("Parent implementation is not for Android Q");
    }
    return ((a_2) handle).a;
  }
}
