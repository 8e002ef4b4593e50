// Stand-in for androidx.graphics' SurfaceControl transaction of the Android T path (renamed
// graphics.surface.SurfaceControlTransaction): SurfaceTransaction over android.view.SurfaceControl.Transaction.
// It takes the handles that path builds (SurfaceControlHandle).
package graphics.surface;

import android.hardware.HardwareBuffer;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

import app.fence.BufferFence;

import kotlin.jvm.functions.Function1;

public class SurfaceControlTransaction implements SurfaceTransaction {
  protected final SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();

  /** The platform layer behind a handle; a handle built for the other path is refused. */
  protected SurfaceControl control(SurfaceHandle surface) {
    if (!(surface instanceof SurfaceControlHandle)) {
      throw new IllegalArgumentException("Surface implementation is not for Android T");
    }
    return ((SurfaceControlHandle) surface).surfaceControl;
  }

  @Override
  public SurfaceTransaction setBuffer(
      SurfaceHandle surface, HardwareBuffer buffer, BufferFence syncFence, Function1 releaseCallback) {
    transaction.setBuffer(control(surface), buffer, syncFence == null ? null : syncFence.fence,
        releaseCallback == null ? null : fence -> releaseCallback.invoke(new BufferFence(fence)));
    return this;
  }

  @Override
  public SurfaceTransaction show(SurfaceHandle surface) {
    return setVisibility(surface, true);
  }

  @Override
  public SurfaceTransaction hide(SurfaceHandle surface) {
    return setVisibility(surface, false);
  }

  @Override
  public SurfaceTransaction setVisibility(SurfaceHandle surface, boolean showSurface) {
    transaction.setVisibility(control(surface), showSurface);
    return this;
  }

  /** Detaches the surface from its parent, which takes it off screen. */
  @Override
  public SurfaceTransaction remove(SurfaceHandle surface) {
    transaction.reparent(control(surface), null);
    return this;
  }

  /** The queued changes are applied with the next frame the attached surface draws. */
  @Override
  public void attachSurface(AttachedSurfaceControl attachedSurface) {
    attachedSurface.applyTransactionOnDraw(transaction);
  }

  @Override
  public SurfaceTransaction setLayer(SurfaceHandle surface, int layer) {
    transaction.setLayer(control(surface), layer);
    return this;
  }

  /** The platform orders siblings by their layer, so the z order is set as the layer. */
  @Override
  public SurfaceTransaction setZOrder(SurfaceHandle surface, int zOrder) {
    transaction.setLayer(control(surface), zOrder);
    return this;
  }

  @Override
  public SurfaceTransaction setBufferTransform(SurfaceHandle surface, int transform) {
    transaction.setBufferTransform(control(surface), transform);
    return this;
  }

  @Override
  public void commit() {
    transaction.apply();
  }

  @Override
  public SurfaceTransaction reparent(SurfaceHandle surface, SurfaceHandle newParentSurface) {
    transaction.reparent(control(surface), newParentSurface == null ? null : control(newParentSurface));
    return this;
  }

  @Override
  public void close() {
    transaction.close();
  }
}
