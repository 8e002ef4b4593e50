/*
 * Minimal contract for a surface that can report validity and be released.
 */
package graphics.surface;

public interface SurfaceHandle {

  boolean isValid();

  void release();
}
