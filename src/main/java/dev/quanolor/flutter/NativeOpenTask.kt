/*
 * Resolves storage and optional local recovery for a document, then creates a native handle
 * through NativeAnnotationLoader, timed by editor.frameTimer. It optionally merges legacy bytes
 * and prepares annotations at the given scale. All of this runs in run() on whatever thread
 * executes the task, and the results go to the main thread. A mutable stage string follows
 * progress, so the failure description names the step that threw. On success the handle is stored
 * in editor.provisionalHandle before the success task is queued. On failure any non-zero handle is
 * disposed first.
 */
package dev.quanolor.flutter

import digest.toHex
import io.flutter.plugin.common.MethodChannel

/**
 * Opens the native handle for the document, then posts either DocumentOpenTask or FailureReplyTask
 * through editor.mainHandler, so the callback gets exactly one reply.
 */
class NativeOpenTask(
    private val editor: EditorView,
    private val document: AnnotationSession?,
    private val documentDigest: String,
    private val identityDigest: String,
    private val sourceBytes: ByteArray,
    private val recoveryPath: Any?,
    private val arguments: Map<*, *>,
    private val secondaryBytes: ByteArray?,
    private val legacyBytes: ByteArray?,
    private val options: Map<*, *>?,
    private val scaleX: Double,
    private val scaleY: Double,
    private val callback: MethodChannel.Result,
) : Runnable {
    override fun run() {
        editor.pipeline.enter("native_open")
        var stage = "local_recovery"
        var handle = 0L
        try {
            // With plainStorage set, storage is null, so recovery is also null and nothing is read
            // or written through a store.
            val storage = if (editor.plainStorage) {
                null
            } else {
                // An existing session's store is reused; otherwise a new store is keyed by both
                // digests and the hex form of sourceBytes.
                document?.store
                    ?: SealedAnnotationStore(
                        editor.context,
                        documentDigest,
                        identityDigest,
                        sourceBytes.toHex(),
                        recoveryPath as? String,
                    )
            }
            // Local recovery is only consulted when no session was handed in.
            val recovery = if (document == null) storage?.readRecovery() else null
            stage = "local_recovery"
            // Without a session, plainStorage plus requireLocalRecovery always reaches this throw,
            // because recovery is necessarily null.
            if (
                document == null &&
                arguments["requireLocalRecovery"] == true &&
                recovery == null
            ) {
                error("Selected local recovery is unavailable; original notes were preserved")
            }
            // The recovery's second element overrides secondaryBytes as the overlay, yet
            // secondaryBytes is still passed to the loader on its own.
            val overlayBytes = recovery?.second ?: secondaryBytes
            stage = "native_create"
            // The measured result is cast to Long; if the cast fails, handle is still 0, so the
            // catch disposes nothing.
            handle = editor.frameTimer.measure(
                "nativeOpen",
                NativeAnnotationLoader(
                    document,
                    sourceBytes,
                    overlayBytes,
                    editor,
                    secondaryBytes,
                    options,
                    arguments,
                    legacyBytes,
                ),
            ) as Long
            // Short-circuiting means augmentLegacy is only called for a new, non-plain open with
            // legacy bytes; in every other case the value is false.
            val augmentedLegacy = document == null &&
                !editor.plainStorage &&
                legacyBytes != null &&
                NativeCore.augmentLegacy(handle, legacyBytes)
            stage = "annotation_prepare"
            // A zero token means timing is disabled.
            val traceToken = editor.frameTimer.currentGeneration()
            val startNanos = if (traceToken != 0L) System.nanoTime() else 0L
            // The finally records the elapsed time even when prepare throws; for example,
            // 2,500,000 ns becomes 2.5 ms.
            val prepare = try {
                editor.prepareAnnotations(handle, scaleX, scaleY, 0)
            } finally {
                if (traceToken != 0L) {
                    editor.frameTimer.record(
                        "annotationPrepare",
                        (System.nanoTime() - startNanos) / 1e6,
                        traceToken,
                    )
                }
            }
            // Without recovery, the committed count defaults to 0.
            val committed = recovery?.first ?: 0L
            editor.provisionalHandle.set(handle)
            editor.mainHandler.post(
                DocumentOpenTask(
                    editor,
                    callback,
                    storage,
                    document,
                    committed,
                    augmentedLegacy,
                    recovery,
                    secondaryBytes,
                    prepare,
                ),
            )
        } catch (error: Exception) {
            // A handle exists only once native_create has returned, so earlier failures skip
            // disposal.
            if (handle != 0L) NativeCore.dispose(handle)
            editor.mainHandler.post(
                FailureReplyTask(
                    editor,
                    callback,
                    error,
                    AnnotationFailureMapper.describeFailure(stage, error),
                ),
            )
        }
    }
}
