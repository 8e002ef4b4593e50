package graphics.surface;

import android.hardware.HardwareBuffer;
import android.view.AttachedSurfaceControl;

import app.fence.BufferFence;

import kotlin.jvm.functions.Function1;

/**
 * Extends AutoCloseable, so a transaction can be opened in try-with-resources.
 */
public interface SurfaceTransaction extends AutoCloseable {

  /**
   * Assign a buffer to the given surface.
   *
   * @param surface handle of the surface that is being modified
   * @param buffer hardware buffer to be assigned to the surface
   * @param syncFence fence for the buffer
   * @param releaseCallback callback for the released buffer
   */
  SurfaceTransaction setBuffer(
      SurfaceHandle surface,
      HardwareBuffer buffer,
      BufferFence syncFence,
      Function1 releaseCallback);

  /**
   * Show the surface.
   *
   * @param surface handle of the surface that is being shown
   */
  SurfaceTransaction show(SurfaceHandle surface);

  /**
   * Hide the surface.
   *
   * @param surface handle of the surface that is being hidden
   */
  SurfaceTransaction hide(SurfaceHandle surface);

  /**
   * Set the surface visibility based on visibility flag.
   *
   * @param surface target handle of the surface
   * @param showSurface boolean flag to indicate whether the surface should be shown or hidden
   */
  SurfaceTransaction setVisibility(SurfaceHandle surface, boolean showSurface);

  /**
   * Remove the surface.
   *
   * @param surface surface that is being removed
   */
  SurfaceTransaction remove(SurfaceHandle surface);

  /**
   * Returns void, unlike the setters, so it cannot be part of a call chain.
   */
  void attachSurface(AttachedSurfaceControl attachedSurface);

  /**
   * Set the layer of the surface.
   *
   * @param surface surface that is being modified
   */
  SurfaceTransaction setLayer(SurfaceHandle surface, int layer);

  /**
   * Set surface z order.
   *
   * @param surface handle of the surface that is being modified
   * @param zOrder z order of the content
   */
  SurfaceTransaction setZOrder(SurfaceHandle surface, int zOrder);

  /**
   * Set the transform (rotation or flip) the buffers of the surface are shown with.
   *
   * @param surface handle of the surface that is being modified
   * @param transform a buffer transform, e.g. SurfaceControl.BUFFER_TRANSFORM_ROTATE_90
   */
  SurfaceTransaction setBufferTransform(SurfaceHandle surface, int transform);

  /**
   * Returns void and ends the chain; the changes queued on this transaction are applied by this
   * call.
   */
  void commit();

  /**
   * Move the surface under different parent.
   *
   * @param surface surface that is being reparented
   * @param newParentSurface new parent of the surface
   */
  SurfaceTransaction reparent(SurfaceHandle surface, SurfaceHandle newParentSurface);
}
