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
  public final long generation;
  public final boolean autoSave;
  public final kotlin.Pair point;
  public final byte[] serverData;
  public final Map anchorMap;

  public DocumentOpenTask(EditorView editor, MethodChannel.Result result,
      SealedAnnotationStore document, AnnotationSession annotationSet, long generation, boolean autoSave,
      kotlin.Pair point, byte[] serverData, Map anchorMap) {
    this.editor = editor;
    this.result = result;
    this.document = document;
    this.annotationSet = annotationSet;
    this.generation = generation;
    this.autoSave = autoSave;
    this.point = point;
    this.serverData = serverData;
    this.anchorMap = anchorMap;
  }

  @Override
  public final void run() {
    EditorView controller = editor;
    MethodChannel.Result reply = result;
    SealedAnnotationStore payload = document;
    AnnotationSession sessionState = annotationSet;
    long session = generation;
    boolean enabled = autoSave;
    kotlin.Pair last = point;
    byte[] server = serverData;
    Map anchors = anchorMap;
    // If the editor closed meanwhile, nothing is published and the provisional handle is left
    // untouched.
    if (controller.closed.get()) {
      reply.error("study_pdf", "Editor closed during opening", null);
      return;
    }
    // The handle is taken and the provisional slot is zeroed in one atomic step, so only this task
    // owns it.
    long provisional = controller.provisionalHandle.getAndSet(0);
    controller.nativeHandle = provisional;
    controller.document = payload;
    controller.hasAnnotationSession = sessionState != null;
    controller.busy = false;
    // With auto-save on, the revision starts one past the saved revision, so the document counts
    // as unsaved. For example, generation 7 gives revision 8 against saved 7.
    controller.revision = session + (enabled ? 1 : 0);
    controller.savedRevision = session;
    // Source priority is preview, then a local session or last point, then server data, and
    // otherwise new.
    controller.source = controller.preview ? "preview" : (sessionState != null || last != null) ? "local" : (server != null) ? "server" : "new";
    controller.saveState = "saved";
    try {
      if (controller.readOnly) NativeCore.INSTANCE.access(provisional, true);
      controller.refresh();
      if (!controller.readOnly) {
        // Page anchors are stored only for an editable document.
        for (Object entry : anchors.entrySet()) {
          int page = ((Number) ((Map.Entry) entry).getKey()).intValue();
          kotlin.Pair anchor = (kotlin.Pair) ((Map.Entry) entry).getValue();
          controller.pageInkLists.put(Integer.valueOf(page), (org.json.JSONArray) anchor.getFirst());
          controller.pageMetadata.put(Integer.valueOf(page), anchor.getSecond());
        }
      }
      controller.strokeView.recomputeLayout();

      controller.restoreView();

      // The save is scheduled only after the view is restored.
      if (enabled) controller.scheduleSave();
      controller.pipeline.enter("native_ready");
      reply.success(controller.stateMap());
    } catch (Exception error) {
      // On rollback the handle is cleared before disposal is queued on the worker, so the editor
      // no longer refers to it.
      long owned = controller.nativeHandle;
      controller.nativeHandle = 0;
      controller.worker.execute(new NativeDisposeTask(owned));
      controller.pages = kotlin.collections.CollectionsKt.emptyList();
      controller.loaded = false;
      controller.pageCache.clear();
      controller.resetSession();
      // Releases this editor's path under the shared registry monitor, as the failure reply does.
      String lockPath = controller.lockPath;
      if (lockPath != null) {
        Set registry = EditorView.lockedPaths;
        synchronized (registry) {
          registry.remove(lockPath);
        }
      }
      controller.lockPath = null;
      String description = error.getMessage();
      if (description == null) description = "Cannot open QuanoLor";
      controller.status.fail(description, kotlin.collections.MapsKt.emptyMap());
      controller.saveState = "failed";
      controller.publishState();
      // Error details come from the failure mapper under the publish stage.
      reply.error("study_pdf", (String) controller.status.message, AnnotationFailureMapper.describeFailure("publish", error));
    }
  }
}
