/*
 * Runs on the main thread after a document has been loaded in the background. It moves the
 * provisional native handle and the loaded data into the editor and replies with the editor's
 * state. If the editor closed in the meantime, it replies with an error and leaves the editor
 * untouched. If any step after publishing throws, the publish is rolled back: the handle is
 * disposed on the worker, pages and cache are emptied, the session is reset and the path lock is
 * released. Status and save state are then marked failed before the error reply.
 */
package dev.quanolor.flutter;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.Set;

/** Publishes a newly opened document on the main thread, or rolls it back on failure. */
public final class DocumentOpenTask implements Runnable {
  public final EditorView editor;
  public final MethodChannel.Result result;
  public final SealedAnnotationStore document;
  public final AnnotationSession annotationSet;
  public final long savedRevision;
  public final boolean legacyAugmented;
  public final kotlin.Pair recovery;
  public final byte[] serverData;
  public final Map preparedPages;

  public DocumentOpenTask(EditorView editor, MethodChannel.Result result,
      SealedAnnotationStore document, AnnotationSession annotationSet, long savedRevision, boolean legacyAugmented,
      kotlin.Pair recovery, byte[] serverData, Map preparedPages) {
    this.editor = editor;
    this.result = result;
    this.document = document;
    this.annotationSet = annotationSet;
    this.savedRevision = savedRevision;
    this.legacyAugmented = legacyAugmented;
    this.recovery = recovery;
    this.serverData = serverData;
    this.preparedPages = preparedPages;
  }

  @Override
  public final void run() {
    EditorView controller = editor;
    MethodChannel.Result reply = result;
    SealedAnnotationStore payload = document;
    AnnotationSession sessionState = annotationSet;
    long saved = savedRevision;
    boolean augmented = legacyAugmented;
    kotlin.Pair recovered = recovery;
    byte[] server = serverData;
    Map prepared = preparedPages;
    if (controller.closed.get()) {
      reply.error("study_pdf", "Editor closed during opening", null);
      return;
    }
    // getAndSet(0) takes the handle out of the provisional slot, so from here on the editor field
    // is its only holder.
    long provisional = controller.provisionalHandle.getAndSet(0);
    controller.nativeHandle = provisional;
    controller.document = payload;
    controller.hasAnnotationSession = sessionState != null;
    controller.busy = false;
    // With legacy notes merged in, the revision starts one past the saved revision, so the document
    // counts as unsaved. For example, saved revision 7 gives revision 8.
    controller.revision = saved + (augmented ? 1 : 0);
    controller.savedRevision = saved;
    // Source priority is preview, then a local session or recovery, then server data, and
    // otherwise new.
    controller.source = controller.preview ? "preview" : (sessionState != null || recovered != null) ? "local" : (server != null) ? "server" : "new";
    controller.saveState = "saved";
    try {
      // For a read-only document, native access is set through the handle before the first
      // refresh.
      if (controller.readOnly) NativeCore.INSTANCE.access(provisional, true);
      controller.refresh();
      if (!controller.readOnly) {
        // Prepared page ink is kept only for an editable document.
        for (Object entry : prepared.entrySet()) {
          // Page keys may arrive as any Number and are stored as Integer. Each value pairs the ink
          // JSON array with that page's metadata.
          int page = ((Number) ((Map.Entry) entry).getKey()).intValue();
          kotlin.Pair pageInk = (kotlin.Pair) ((Map.Entry) entry).getValue();
          controller.pageInkLists.put(Integer.valueOf(page), (org.json.JSONArray) pageInk.getFirst());
          controller.pageMetadata.put(Integer.valueOf(page), pageInk.getSecond());
        }
      }
      controller.strokeView.recomputeLayout();

      controller.restoreView();

      // A save is scheduled only for merged legacy notes, and only after the view has been
      // restored.
      if (augmented) controller.scheduleSave();
      controller.pipeline.enter("native_ready");
      reply.success(controller.stateMap());
    } catch (Exception error) {
      // The handle is cleared from the editor before disposal is queued, so the main thread no
      // longer refers to a handle the worker is freeing.
      long owned = controller.nativeHandle;
      controller.nativeHandle = 0;
      controller.worker.execute(new NativeDisposeTask(owned));
      controller.pages = kotlin.collections.CollectionsKt.emptyList();
      controller.loaded = false;
      controller.pageCache.clear();
      controller.resetSession();
      String lockPath = controller.lockPath;
      if (lockPath != null) {
        // The locked-path registry is a shared static set, so the removal holds its monitor.
        Set registry = EditorView.lockedPaths;
        synchronized (registry) {
          registry.remove(lockPath);
        }
      }
      controller.lockPath = null;
      String description = error.getMessage();
      // The fallback text is stored in status, and the reply reads its message back from there.
      if (description == null) description = "Cannot open QuanoLor";
      controller.status.fail(description, kotlin.collections.MapsKt.emptyMap());
      controller.saveState = "failed";
      controller.publishState();
      reply.error("study_pdf", (String) controller.status.message, AnnotationFailureMapper.describeFailure("publish", error));
    }
  }
}
