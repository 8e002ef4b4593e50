/*
 * Picks a failure path by mode and replies on the main thread with the study_pdf code. Mode 0 ends
 * the current operation and replies with the exception message and the given extras. Mode 1 hands
 * everything to EditorView.replyFailure. Any other mode, including the 2 set by the four-argument
 * constructor, undoes a failed open: it clears busy, releases the path lock, marks status and save
 * state failed, publishes the state and replies.
 */
package dev.quanolor.flutter;

import io.flutter.plugin.common.MethodChannel;

/**
 * Posts a failed method-channel reply on the main thread. The default mode also marks the
 * document opening as failed.
 */
public final class FailureReplyTask implements Runnable {
  public final int mode;
  public final EditorView editor;
  public final Exception error;
  public final MethodChannel.Result result;
  public final java.util.Map extras;

  public FailureReplyTask(EditorView editor, MethodChannel.Result result, Exception error, java.util.Map extras, int mode) {
    this.mode = mode;
    this.editor = editor;
    this.result = result;
    this.error = error;
    this.extras = extras;
  }

  public FailureReplyTask(EditorView editor, MethodChannel.Result result, Exception error, java.util.Map extras) {
    this.mode = 2;
    this.editor = editor;
    this.result = result;
    this.error = error;
    this.extras = extras;
  }

  @Override
  public void run() {
    switch (this.mode) {
      case 0: {
        EditorView owner = this.editor;
        MethodChannel.Result reply = this.result;
        Exception failure = this.error;
        java.util.Map details = this.extras;
        owner.finishOperation();
        String description = failure.getMessage();
        reply.error("study_pdf", description, details);
        break;
      }
      case 1: {
        EditorView.replyFailure(this.editor, this.result, this.error, this.extras);
        break;
      }
      default: {
        EditorView owner = this.editor;
        Throwable failure = this.error;
        MethodChannel.Result reply = this.result;
        java.util.Map details = this.extras;
        owner.busy = false;
        String stalePath = owner.lockPath;
        if (stalePath != null) {
          java.util.Set registry = EditorView.lockedPaths;
          // The shared lock registry is changed only while holding its monitor, as
          // DocumentOpenTask does.
          synchronized (registry) {
            registry.remove(stalePath);
          }
        }
        owner.lockPath = null;
        String description = failure.getMessage();
        // A missing message becomes a fixed text, and the reply reads the stored status message
        // back.
        if (description == null) description = "Cannot open QuanoLor";
        owner.status.fail(description, kotlin.collections.MapsKt.emptyMap());
        owner.saveState = "failed";
        owner.publishState();
        reply.error("study_pdf", (String) owner.status.message, details);
        break;
      }
    }
  }
}
