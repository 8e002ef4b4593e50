// Stand-in for androidx.graphics' SurfaceControl.Builder calls (renamed surfacecompat.SurfaceControlCalls):
// only the members this project calls, each the platform call.
package surfacecompat;

import android.view.SurfaceControl;

public final class SurfaceControlCalls {
  public static SurfaceControl.Builder newBuilder() {
    return new SurfaceControl.Builder();
  }

  public static void setParent(SurfaceControl.Builder builder, SurfaceControl parent) {
    builder.setParent(parent);
  }

  public static void setName(SurfaceControl.Builder builder, String name) {
    builder.setName(name);
  }
}
