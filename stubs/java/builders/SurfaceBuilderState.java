// Stand-in for the state of androidx.graphics' pre-T SurfaceControl builder (renamed builders.SurfaceBuilderState):
// only the members this project calls.
package builders;

public final class SurfaceBuilderState {
  /** The parent view's Surface (android.view.Surface), or null. */
  public Object surface;
  /** The parent layer (androidx.graphics.surface.c_2), or null. */
  public Object parent;
  /** The layer's name (String). */
  public Object debugName;
}
