package dev.quanolor.flutter

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.camera.DelegatingCallback
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The editor platform view ("study_pdf/editor"): one document, its native handle, the views that
 * show it and its own method channel "study_pdf/editor/<id>".
 */
class EditorView(
    @JvmField val plugin: QuanoLorPlugin,
    @JvmField val context: Context,
    @JvmField val viewId: Int,
    messenger: BinaryMessenger,
) : PlatformView {
    @JvmField val mainHandler: Handler = plugin.mainHandler
    /** Runs native and file work in order, off the main thread. */
    @JvmField val worker: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val closed = AtomicBoolean(false)
    @JvmField val destroyed = AtomicBoolean(false)
    @JvmField var disposed = false
    @JvmField var paused = false
    @JvmField var taskRunning = false
    @JvmField var preparingLegacy = false
    @JvmField var nativeHandle = 0L
    @JvmField var annotationSession: AnnotationSession? = null
    @JvmField var pages: List<PageInfo> = emptyList()
    /** Page previews drawing this editor's pages. */
    @JvmField val attachedViews = mutableListOf<View>()
    @JvmField var multiFingerGestures = true
    @JvmField val gestureDetector = GestureDetector(context, GestureDetector.SimpleOnGestureListener())
    private val secureFlag = SecureFlagCallback(plugin, viewId)
    private val channel = MethodChannel(messenger, "study_pdf/editor/$viewId")
    private val root = MultiFingerFrameLayout(context, this)
    @JvmField val renderer = Renderer()
    @JvmField val loader = Loader()
    /** The editor draws into ordinary views and holds no surface of its own. */
    @JvmField val hasSurface = false

    init {
        channel.setMethodCallHandler(DelegatingCallback(this, 2))
    }

    override fun getView(): View = root

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setSecure" -> {
                secureFlag.invoke(call.argument<Boolean>("enabled"))
                result.success(null)
            }
            "dispose" -> {
                taskRunning = true
                val handle = nativeHandle
                nativeHandle = 0L
                closed.set(true)
                worker.execute(DeferredTask(handle, null, this, result, call.method))
            }
            else -> result.notImplemented()
        }
    }

    /** Ends any input in progress; [commit] keeps what was drawn so far. */
    fun stopInteraction(commit: Boolean) {
        paused = true
    }

    fun releaseSurface(commit: Boolean) {}

    /** Draws one page scaled to fit [width] device pixels; [preview] draws without annotations. */
    fun drawPage(canvas: Canvas, page: Int, width: Int, preview: Boolean) {}

    /** Closes the editor after a failure: no further work starts and the handle is given back. */
    fun close() {
        if (!closed.compareAndSet(false, true)) return
        val handle = nativeHandle
        nativeHandle = 0L
        if (handle != 0L) worker.execute(NativeDisposeTask(handle))
    }

    fun finishOperation() {
        taskRunning = false
    }

    fun replyWithInk(result: MethodChannel.Result, ink: ByteArray?) {
        preparingLegacy = false
        result.success(ink)
    }

    fun replyWithError(result: MethodChannel.Result, error: Exception) {
        preparingLegacy = false
        result.error("study_pdf", error.message, null)
    }

    override fun dispose() {
        if (destroyed.getAndSet(true)) return
        close()
        disposed = true
        channel.setMethodCallHandler(null)
        secureFlag.invoke(null)
        plugin.editorViews.remove(viewId)
        plugin.viewRefs.remove(viewId)
        worker.shutdown()
    }

    /** Rendered pages kept for drawing. */
    inner class Renderer {
        fun flush() {}
        fun release() {}
    }

    /** The document load in progress, if any. */
    inner class Loader {
        fun cancel() {}
    }
}
