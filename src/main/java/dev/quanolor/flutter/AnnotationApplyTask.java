package dev.quanolor.flutter;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/** Applies prepared annotations on the main thread if the document is unchanged. */
public final class AnnotationApplyTask implements Runnable {
  public final EditorView editor;
  public final int token;
  public final MethodChannel.Result result;
  public final AnnotationSession annotationSet;
  public final Object annotationMap;

  public AnnotationApplyTask(EditorView editor, int token, MethodChannel.Result result, AnnotationSession annotationSet, Map annotationMap) {
    this.editor = editor;
    this.token = token;
    this.result = result;
    this.annotationSet = annotationSet;
    this.annotationMap = annotationMap;
  }

  @Override
  public final void run() {
    // A closed editor or a changed document token means the prepared result is stale, so its
    // session is released and dropped with an error reply.
    if (editor.closed.get() || editor.generation != token) {
      annotationSet.release();
      result.error("study_pdf", "Annotation preparation retired", null);
      return;
    }
    // The session is installed before busy is cleared and the reply is sent, so the caller sees it
    // in place.
    editor.annotationSession = annotationSet;
    editor.busy = false;
    result.success(annotationMap);
  }
}
