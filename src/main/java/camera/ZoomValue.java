/*
 * Immutable value holding a current zoom ratio with its minimum and maximum, compared field by
 * field.
 */
package camera;

public final class ZoomValue {
  public final float zoomRatio;
  public final float minZoomRatio;
  public final float maxZoomRatio;

  public ZoomValue(float zoomRatio, float minZoomRatio, float maxZoomRatio) {
    this.zoomRatio = zoomRatio;
    this.minZoomRatio = minZoomRatio;
    this.maxZoomRatio = maxZoomRatio;
  }

  public final float getZoomRatio() {
    return this.zoomRatio;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ZoomValue)) {
      return false;
    }
    ZoomValue zoomValue = (ZoomValue) obj;
    // Float.compare is used instead of ==, so NaN matches NaN and 0.0f differs from -0.0f, in step
    // with Float.hashCode.
    if (Float.compare(this.zoomRatio, zoomValue.zoomRatio) != 0) {
      return false;
    }
    if (Float.compare(this.minZoomRatio, zoomValue.minZoomRatio) != 0) {
      return false;
    }
    return Float.compare(this.maxZoomRatio, zoomValue.maxZoomRatio) == 0;
  }

  @Override
  public final int hashCode() {
    float f = this.zoomRatio;
    // Uses the same three fields that equals compares.
    return Float.hashCode(this.maxZoomRatio) + io.flutter.view.g_2.e(Float.hashCode(f) * 31, 31, this.minZoomRatio);
  }

  @Override
  public final String toString() {
    return "ZoomValue(zoomRatio=" + this.zoomRatio + ", minZoomRatio=" + this.minZoomRatio + ", maxZoomRatio=" + this.maxZoomRatio + ")";
  }
}
