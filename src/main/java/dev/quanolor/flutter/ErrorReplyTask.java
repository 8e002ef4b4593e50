/*
 * Each mode clears a different busy marker before replying with the study_pdf error code. Mode 0
 * clears the legacy-preparation flag and attaches failure details. Modes 1 and 2 end the current
 * operation. Any other mode clears the task-running flag.
 */
package dev.quanolor.flutter;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;

/**
 * Posts a failed method-channel reply on the main thread after ending the matching operation.
 * Mode 0 is legacy annotation preparation, mode 1 image import and mode 2 annotation preparation.
 */
public final class ErrorReplyTask implements Runnable {
  public final int mode;
  public final EditorView editor;
  public final MethodChannel.Result result;
  public final Exception error;

  public ErrorReplyTask(EditorView editor, MethodChannel.Result result, Exception error, int mode) {
    this.mode = mode;
    this.editor = editor;
    this.result = result;
    this.error = error;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        editor.preparingLegacy = false;
        // The mapped failure details are merged with fixed operation and stage entries.
        var extras = kotlin.collections.MapsKt.plus(AnnotationFailureMapper.describeFailure("annotation_prepare", error), kotlin.collections.MapsKt.mapOf(
            new kotlin.Pair("operation", "legacy_prepare"),
            new kotlin.Pair("stage", "legacy_decode")));
        result.error("study_pdf", "Legacy notes could not be prepared. Original annotations retained.", extras);
        break;
      }
      case 1: {
        editor.finishOperation();
        // The exception message is passed on as is and may be null.
        String detail = error.getMessage();
        result.error("study_pdf", detail, null);
        break;
      }
      case 2: {
        editor.finishOperation();
        String detail = error.getMessage();
        result.error("study_pdf", detail, null);
        break;
      }
      default: {
        editor.taskRunning = false;
        String detail = error.getMessage();
        result.error("study_pdf", detail, null);
        break;
      }
    }
  }
}
