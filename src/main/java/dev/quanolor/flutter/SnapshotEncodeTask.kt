/*
 * Encodes an editor snapshot and posts the outcome to the editor's main handler. A successful
 * encode posts DeferredTask2 with the encoded data, and a failure posts FailureReplyTask with the
 * mapped failure details.
 */
package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.Ref

class SnapshotEncodeTask(
    val checkpoint: AnnotationSession?,
    val session: EditorView,
    val revision: Long,
    val captured: Long,
    val cache: CacheState,
    val callback: MethodChannel.Result
) : Runnable {
    override fun run() {
        // The stage label starts as object_checkpoint when a checkpoint is given and as
        // snapshot_encode otherwise. The capture callback receives this same reference, so the
        // value it holds when an exception escapes is the stage passed to stageFailure.
        val failureReason = Ref.ObjectRef<String>().apply {
            element = if (checkpoint == null) "snapshot_encode" else "object_checkpoint"
        }

        try {
            val encodedData = session.encodeSnapshot(
                revision,
                captured,
                cache,
                checkpoint,
                StringCaptureCallback(1, failureReason)
            )

            session.mainHandler.post(
                DeferredTask2(session, revision, callback, encodedData)
            )
        } catch (error: Exception) {
            val details = AnnotationFailureMapper.stageFailure(failureReason.element, error)
            session.mainHandler.post(
                FailureReplyTask(
                    session,
                    callback,
                    error,
                    details,
                    0
                )
            )
        }
    }
}
