/*
 * Builds an AnnotationSession in run(), reads its info, and publishes it before queuing the apply
 * step on the main thread. The constructor is given a callback that overwrites stage, so a failure
 * reports the last stage reached. On failure it marks an active pipeline as failed, releases any
 * session, and still posts exactly one failure reply if release throws.
 */
package dev.quanolor.flutter

import digest.toHex
import io.flutter.plugin.common.MethodChannel

/**
 * Builds a session, reads its info, publishes it as editor.annotationSession and posts AnnotationApplyTask;
 * any failure releases the session and posts one failure reply.
 */
class ObjectPrepareTask(
    private val editor: EditorView,
    private val documentId: String,
    private val revisionId: String,
    private val variant: String,
    private val sourceBytes: ByteArray,
    private val options: LinkedHashMap<String, Any?>,
    private val token: Int,
    private val callback: MethodChannel.Result,
) : Runnable {
    override fun run() {
        var stage = "validation"
        var session: AnnotationSession? = null
        try {
            // The trailing lambda lets the constructor report its progress into stage.
            session = AnnotationSession(
                editor.context,
                documentId,
                revisionId,
                variant,
                sourceBytes.toHex(),
                options,
                sourceBytes,
            ) { stage = it }
            stage = "head_read"
            editor.pipeline.enter(stage)
            val preparation = session.info()
            // The session is published only after info() succeeds.
            editor.annotationSession = session
            editor.pipeline.enter("prepared")
            editor.mainHandler.post(
                AnnotationApplyTask(editor, token, callback, session, preparation),
            )
        } catch (error: Exception) {
            // Holding the pipeline's lock keeps the active check and the failed write together
            // against other holders of that lock.
            synchronized(editor.pipeline) {
                if (editor.pipeline.active) editor.pipeline.failed = true
            }
            try {
                session?.release()
            } finally {
                // The generic description gets stage "none", and the appended operation and stage
                // entries replace any same-named keys.
                val detail = AnnotationFailureMapper.describeFailure("none", error)
                editor.mainHandler.post(
                    FailureReplyTask(
                        editor,
                        callback,
                        error,
                        detail +
                            mapOf("operation" to "object_prepare", "stage" to stage),
                        1,
                    ),
                )
            }
        }
    }
}
