/*
 * Runs annotation calls from a Flutter method channel through an AnnotationSession, and also
 * renders a RenderNode into pooled hardware buffers; kind picks the path. A kind 0 task calls
 * dispatch and posts the outcome to the editor's main handler as a new kind 1 task, or posts a
 * TaskDispatcher if dispatch fails. The kind 1 task completes the MethodChannel.Result only if the
 * editor still has the generation and session that the call started with. The render path takes or
 * adds a buffer in the target's BufferPool under the pool lock, then draws asynchronously on the
 * given executor.
 */
package dev.quanolor.flutter

import android.graphics.ColorSpace
import android.graphics.HardwareBufferRenderer
import android.graphics.RenderNode
import android.hardware.HardwareBuffer
import app.camera.TaskDispatcher
import app.render.HardwareRenderBuffer
import app.render.RenderCallback
import app.render.RenderTarget
import callbacks.EventConsumer
import compat.RenderCompat
import buffers.BufferPool
import buffers.PoolEntry
import io.flutter.plugin.common.MethodChannel
import java.io.Serializable
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock

/**
 * Runnable shared by several tasks; [kind] selects the work:
 * 0 runs an annotation call and posts its outcome, 1 delivers that outcome
 * if the editor state is unchanged, any other value renders a render node
 * into a pooled hardware buffer.
 */
class AnnotationTask : Runnable {
    val kind: Int
    /**
     * For kinds 0 and 1, owner is the EditorView and generation is the editor generation captured
     * when the call started. For rendering, owner is the RenderNode and generation is the buffer
     * transform.
     */
    val owner: Any?
    val generation: Int
    /**
     * session holds the AnnotationSession or the draw Executor, and result the
     * MethodChannel.Result or the EventConsumer. method holds the call name or the RenderTarget,
     * and payload the argument map, the call outcome or the ColorSpace.
     */
    val session: Any?
    val result: Any?
    val method: Any?
    val payload: Any?

    constructor(
        owner: EditorView,
        generation: Int,
        session: AnnotationSession,
        result: MethodChannel.Result,
        method: String,
        payload: Serializable?,
    ) {
        // Always builds a kind 1 task, so payload here is the dispatch outcome to deliver.
        kind = 1
        this.owner = owner
        this.generation = generation
        this.session = session
        this.result = result
        this.method = method
        this.payload = payload
    }

    /**
     * Takes kind explicitly, and its parameters are ordered differently from the first
     * constructor's: method comes first and kind last.
     */
    constructor(
        method: Any?,
        owner: Any?,
        session: Any?,
        payload: Any?,
        generation: Int,
        result: Any?,
        kind: Int,
    ) {
        this.kind = kind
        this.method = method
        this.owner = owner
        this.session = session
        this.payload = payload
        this.generation = generation
        this.result = result
    }

    override fun run() {
        when (kind) {
            0 -> {
                val name = method as String
                val editor = owner as EditorView
                val annotationSession = session as AnnotationSession
                val arguments = payload as Map<*, *>?
                val channelResult = result as MethodChannel.Result
                try {
                    // These two call names reset the restored legacy handle to -1 and the state
                    // version to null before dispatch runs, so the reset stays even if dispatch
                    // throws.
                    if (name == "retainLegacyRecovery" || name == "retainRecoveriesFrom") {
                        editor.restoredLegacyHandle = -1L
                        editor.restoredLegacyStateVersion = null
                    }
                    // The outcome is not completed on this thread. It is posted to editor.mainHandler
                    // as a kind 1 task.
                    @Suppress("UNCHECKED_CAST")
                    val success = annotationSession.dispatch(name, arguments as Map<String, Any?>? ?: emptyMap()) as Serializable?
                    editor.mainHandler.post(
                        AnnotationTask(
                            editor,
                            generation,
                            annotationSession,
                            channelResult,
                            name,
                            success
                        )
                    )
                } catch (e: Exception) {
                    // Failures are also completed from the main handler, through a TaskDispatcher
                    // given selector 3, the exception and the call name.
                    editor.mainHandler.post(TaskDispatcher(editor, channelResult, e, name, 3))
                }
            }
            1 -> {
                val editor = owner as EditorView
                editor.refreshState()
                val closed = editor.closed.get()
                val channelResult = result as MethodChannel.Result
                // The outcome reaches Dart only if the editor is not closed, disposed or detached,
                // has the same session instance and keeps the captured generation. For example, a
                // call started at generation 4 but answered after the editor moved to 5 gets the
                // error.
                if (!closed &&
                    editor.generation == generation &&
                    editor.annotationSession === (session as AnnotationSession) &&
                    !editor.disposed &&
                    !editor.detached
                ) {
                    channelResult.success(payload as Serializable?)
                } else {
                    // The error uses code study_pdf, with details built by AnnotationFailureMapper
                    // from the method name.
                    val error = IllegalStateException("Annotation access changed")
                    channelResult.error(
                        "study_pdf",
                        "Annotation access changed",
                        AnnotationFailureMapper.methodFailure(method as String, error)
                    )
                }
            }
            else -> {
                val renderNode = owner as RenderNode
                val colorSpace = payload as ColorSpace
                val target = method as RenderTarget
                val executor = session as Executor
                val consumer = result as EventConsumer
                // A released target draws nothing, and the consumer is never called.
                if (!target.isReleased()) {
                    val pool = target.pool
                    val lock: ReentrantLock = pool.lock
                    // The lock covers only taking, or creating and registering, a buffer; renderer
                    // setup and drawing run after it is released.
                    lock.lock()
                    val buffer: HardwareRenderBuffer
                    try {
                        var available = BufferPool.takeAvailable(pool)
                        if (available == null) {
                            // With no free buffer, a new HardwareBuffer matching the target's
                            // usage, size and format is paired with a new renderer.
                            val hardwareBuffer: HardwareBuffer = com.google.firebase.heartbeatinfo.b_2.createHardwareBuffer(
                                target.usage,
                                target.width,
                                target.height,
                                target.format
                            )
                            RenderCompat.checkApi()
                            val newRenderer = RenderCompat.createRenderer(hardwareBuffer)
                            available = HardwareRenderBuffer(hardwareBuffer, newRenderer)
                            // allocatedCount grows only in pool mode 1, and the new entry records
                            // whether it was counted.
                            val counted = pool.mode == 1
                            if (counted) {
                                pool.allocatedCount++
                            }
                            pool.entries.add(PoolEntry(available, counted))
                        }
                        buffer = available
                    } finally {
                        lock.unlock()
                    }
                    target.currentBuffer = buffer
                    val renderer: HardwareBufferRenderer = buffer.renderer
                    RenderCompat.checkRenderer(renderer)
                    RenderCompat.verifyRenderer(renderer)
                    renderer.setContentRoot(renderNode)
                    val request: HardwareBufferRenderer.RenderRequest = renderer.obtainRenderRequest()
                    RenderCompat.setColorSpace(request, colorSpace)
                    RenderCompat.setBufferTransform(request, generation)
                    // The draw runs asynchronously on executor, and the RenderCallback gets the
                    // consumer and the buffer that was drawn into.
                    request.draw(executor, RenderCallback(consumer, buffer))
                }
            }
        }
    }
}
