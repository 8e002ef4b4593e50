// Stand-in for androidx.graphics' native SurfaceControl wrapper (R8 name androidx.graphics.surface.c_2):
// it holds the native pointer (an id of JniBindings' table).
package androidx.graphics.surface;

public final class c_2 {
  public long a;
}
