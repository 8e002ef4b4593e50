/*
 * Wraps a native filter handle created from a cutoff frequency and a beta value. stabilize copies
 * one pointer's historical and current coordinates into an interleaved x,y array and runs it
 * through the native transform. It then builds a new MotionEvent in which only that pointer's
 * positions change, while the other pointers, times, metadata and action are kept. close frees the
 * native handle once and sets it to 0, after which stabilize throws.
 */
package dev.quanolor.flutter;

import android.view.MotionEvent;

/** Smooths one pointer's samples of a MotionEvent through a native stabilizer. */
public final class InkMotionStabilizer implements AutoCloseable {
  static {
    // The native methods below are resolved from this library, which is loaded when the class
    // initializes.
    System.loadLibrary("study_pdf_android");
  }

  /**
   * 0 means closed; any other value is owned by this object until close.
   */
  public long handle;

  public InkMotionStabilizer(double cutoffHz, double betaPerHz) {
    handle = create(cutoffHz, betaPerHz);
  }

  public final MotionEvent stabilize(MotionEvent event, int pointerIndex, boolean flush) {
    if (handle == 0) throw new IllegalStateException("Input filter closed");
    if (pointerIndex < 0 || pointerIndex >= event.getPointerCount()) throw new IllegalArgumentException("Input pointer missing");
    int historySize = event.getHistorySize();
    // Caps history at 8191 samples, so the raw array holds at most 8192 x,y pairs (16,384
    // doubles).
    if (historySize > 8191) throw new IllegalStateException("Input history limit");
    // The layout is x0,y0,x1,y1 and so on, with the current sample last; for example, a history of
    // 2 gives 6 doubles.
    double[] raw = new double[(historySize + 1) * 2];
    for (int index = 0; index <= historySize; index += 1) {
      raw[index * 2] = index < historySize
          ? event.getHistoricalX(pointerIndex, index)
          : event.getX(pointerIndex);
      raw[index * 2 + 1] = index < historySize
          ? event.getHistoricalY(pointerIndex, index)
          : event.getY(pointerIndex);
    }
    // The output is read with the same layout, and flush is passed as the end-of-stroke flag.
    double[] stabilized = transform(handle, raw, flush);
    int count = event.getPointerCount();
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coordinates = new MotionEvent.PointerCoords[count];
    for (int pointer = 0; pointer < count; pointer += 1) {
      properties[pointer] = new MotionEvent.PointerProperties();
      event.getPointerProperties(pointer, properties[pointer]);
      coordinates[pointer] = new MotionEvent.PointerCoords();
    }
    MotionEvent result = null;
    try {
      // Rebuild the event sample by sample with the stabilized position of the selected pointer;
      // the first sample is a move when history follows, and the original action is restored last.
      for (int sample = 0; sample <= historySize; sample += 1) {
        for (int pointer = 0; pointer < count; pointer += 1) {
          if (sample < historySize) event.getHistoricalPointerCoords(pointer, sample, coordinates[pointer]);
          else event.getPointerCoords(pointer, coordinates[pointer]);
        }
        coordinates[pointerIndex].x = (float) stabilized[sample * 2];
        coordinates[pointerIndex].y = (float) stabilized[sample * 2 + 1];
        long time = sample < historySize ? event.getHistoricalEventTime(sample) : event.getEventTime();
        if (result == null) {
          int action = historySize > 0 ? MotionEvent.ACTION_MOVE : event.getAction();
          result = MotionEvent.obtain(
              event.getDownTime(), time, action, count, properties, coordinates,
              event.getMetaState(), event.getButtonState(), event.getXPrecision(),
              event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(),
              event.getSource(), event.getFlags());
        } else {
          result.addBatch(time, coordinates, event.getMetaState());
        }
      }
      result.setAction(event.getAction());
      // result is cleared before returning, so the finally block recycles the event only when
      // building it failed. The caller owns the returned event.
      MotionEvent ownedResult = result;
      result = null;
      return ownedResult;
    } finally {
      if (result != null) result.recycle();
    }
  }

  @Override
  public final void close() {
    long current = handle;
    if (current != 0) {
      release(current);
      handle = 0;
    }
  }

  private static native long create(double cutoffHz, double betaPerHz);
  private static native void release(long handle);
  private static native double[] transform(long handle, double[] rawPoints, boolean endStroke);
}
