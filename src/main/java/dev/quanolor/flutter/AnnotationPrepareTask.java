/*
 * Runs on a worker thread. It builds the annotation map for one page through the editor and times
 * that step when frame timing is active. It then hands the map, with the page, document, layer,
 * revision and navigation values, to a PageSnapshotTask on the main handler. An exception on this
 * path posts an ErrorReplyTask in mode 2 instead, so either outcome replies from the main thread.
 */
package dev.quanolor.flutter;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;

/** Prepares annotations in the background and posts the result to the main thread. */
public final class AnnotationPrepareTask implements Runnable {
  public final EditorView editor;
  public final long handle;
  public final double scaleX;
  public final double scaleY;
  public final int scrollPage;
  public final int page;
  public final long documentId;
  public final long layerId;
  public final int revision;
  public final long navigationEpoch;
  public final MethodChannel.Result result;

  public AnnotationPrepareTask(EditorView editor, long handle, double scaleX, double scaleY, int scrollPage, int page, long documentId, long layerId, int revision, long navigationEpoch, MethodChannel.Result result) {
    this.editor = editor;
    this.handle = handle;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.scrollPage = scrollPage;
    this.page = page;
    this.documentId = documentId;
    this.layerId = layerId;
    this.revision = revision;
    this.navigationEpoch = navigationEpoch;
    this.result = result;
  }

  @Override
  public final void run() {
    long start = 0;
    try {
      FrameTimingRecorder recorder = this.editor.frameTimer;
      // A generation of 0 means no timing is being recorded, so the clock is read only when it is
      // non-zero.
      long generation = recorder.currentGeneration();
      if (generation != 0) start = System.nanoTime();
      LinkedHashMap annotations;
      try {
        annotations = this.editor.prepareAnnotations(this.handle, this.scaleX, this.scaleY, this.scrollPage);
      } finally {
        // This runs in finally, so a failed preparation still records its elapsed time under the
        // same generation. Nanoseconds are divided by 1,000,000; for example 2,500,000 ns is
        // recorded as 2.5 ms.
        if (generation != 0) recorder.record("annotationPrepare", (System.nanoTime() - start) / 1_000_000.0, generation);
      }
      this.editor.mainHandler.post(new PageSnapshotTask(this.editor, this.handle, this.page, this.documentId, this.layerId, this.revision, this.navigationEpoch, this.result, annotations, this.scrollPage));
    } catch (Exception error) {
      this.editor.mainHandler.post(new ErrorReplyTask(this.editor, this.result, error, 2));
    }
  }
}
