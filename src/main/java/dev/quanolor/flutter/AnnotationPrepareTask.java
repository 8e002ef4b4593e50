package dev.quanolor.flutter;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;

/** Prepares annotations in the background and posts the result to the main thread. */
public final class AnnotationPrepareTask implements Runnable {
  public final EditorView editor;
  public final long stamp;
  public final double scaleX;
  public final double scaleY;
  public final int pageIndex;
  public final int flags;
  public final long offsetX;
  public final long offsetY;
  public final int rotation;
  public final long seed;
  public final MethodChannel.Result result;

  public AnnotationPrepareTask(EditorView editor, long stamp, double scaleX, double scaleY, int pageIndex, int flags, long offsetX, long offsetY, int rotation, long seed, MethodChannel.Result result) {
    this.editor = editor;
    this.stamp = stamp;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.pageIndex = pageIndex;
    this.flags = flags;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.rotation = rotation;
    this.seed = seed;
    this.result = result;
  }

  @Override
  public final void run() {
    // This is the start time, read only when timing is on.
    long thread = 0;
    try {
      FrameTimingRecorder recorder = this.editor.frameTimer;
      long generation = recorder.currentGeneration();
      // A zero generation means timing is off, so no clock is read and no sample is recorded.
      if (generation != 0) thread = System.nanoTime();
      LinkedHashMap annotations;
      try {
        annotations = this.editor.prepareAnnotations(this.stamp, this.scaleX, this.scaleY, this.pageIndex);
      } finally {
        if (generation != 0) recorder.record("annotationPrepare", (System.nanoTime() - thread) / 1_000_000.0, generation);
      }
      // The prepared annotations go to the snapshot task on the main thread.
      this.editor.mainHandler.post(new PageSnapshotTask(this.editor, this.stamp, this.flags, this.offsetX, this.offsetY, this.rotation, this.seed, this.result, annotations, this.pageIndex));
    } catch (Exception error) {
      // Any failure, including one while recording, ends the operation through mode 2 on the main
      // thread.
      this.editor.mainHandler.post(new ErrorReplyTask(this.editor, this.result, error, 2));
    }
  }
}
