/*
 * Renders one frame at a time. render() records the target's pending draws into its render node,
 * asks the buffered renderer for a buffer on the handler thread, and hands the result to a
 * BufferReleaseCallback, which shows the buffer and starts the next queued request.
 * frameScheduled, the request queue kept in context, and the frameCancelled and pending flags are
 * shared with that callback. The second constructor builds the same class as a registrar whose
 * factory methods hand out handlers bound to it, along with helpers for the display, the lifecycle
 * owner and main-thread posting.
 */
package app.render

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import app.callbacks.ResultConsumer
import app.camera2.CameraBinding
import app.camera2.CameraBindingA
import app.camera2.CameraBindingB
import app.camera2.CameraBindingC
import app.camera2.CameraBindingCodec
import app.camera2.CameraBindingD
import app.camera2.CameraBindingE
import app.camera2.CameraBindingF
import app.camera2.CameraBindingG
import app.camera2.CameraBindingH
import app.camera2.CameraBindingI
import app.camera2.CameraBindingRegistry
import app.camera2.RecordingControl
import app.camera2.ComponentAttached
import app.camera2.LayerCanvas
import app.camera2.MessengerAdapter
import app.camera2.RegistrarState
import app.tasks.RunnableTask
import app.camera2.SettingsAdapter
import app.drawing.DrawingLayer
import app.frontbuffer.RenderRequest
import app.frontbuffer.RenderTarget
import app.holders.RendererHolder
import app.hooks.DrawHooks
import dev.quanolor.flutter.NodeUtils
import dev.quanolor.flutter.PaintBlending
import graphics.threading.HandlerThreadHolder
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.e_2
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Renders queued requests on a handler thread, and serves as the registrar that hands out
 * the API handlers. The fields hold different objects depending on the constructor used.
 */
class RenderPipeline {

    /** `true` while a request is being rendered; later requests wait in the queue. */
    var frameScheduled = false
    /**
     * Run and then cleared by BufferReleaseCallback once the queue is empty and pending is set.
     */
    var pendingCallback: Any? = null
    /**
     * A HandlerThreadHolder in the render form, and the BinaryMessenger in the registrar form.
     */
    val handlerThread: Any
    /**
     * DrawHooks whose target supplies the buffered renderer in the render form; a
     * CameraBindingRegistry in the registrar form.
     */
    val bufferTarget: Any?
    var codecSink: Any? = null
    /**
     * In the render form, an AtomicBoolean set by cancel() and consumed by getAndSet(false) in
     * BufferReleaseCallback, so one cancel drops one buffer.
     */
    val frameCancelled: Any

    /** Pending render queue, or the context when built as a registrar. */
    var context: Any? = null
    /**
     * In the render form, an AtomicBoolean: while it is true cancel() does nothing, and the
     * callback's drain step runs pendingCallback.
     */
    val pending: Any?
    var drainTask: Any? = null

    /**
     * Render form: sets the flags, the empty queue and the drain task that cancel(), render() and
     * BufferReleaseCallback cast to AtomicBoolean, ArrayDeque and RunnableTask.
     */
    constructor(handlerThread: HandlerThreadHolder, drawHooks: DrawHooks?, rendererHolder: RendererHolder?) {
        this.handlerThread = handlerThread
        bufferTarget = drawHooks
        codecSink = rendererHolder
        frameCancelled = AtomicBoolean(false)
        context = ArrayDeque<RenderRequest>()
        pending = AtomicBoolean(false)
        drainTask = RunnableTask(this, 4)
    }

    // ─── HandlerThread / Looper ────────────────────────────────────────────
    fun cancel() {
        if (!(pending as AtomicBoolean).get()) {
            // Makes the in-flight buffer be dropped when it arrives.
            (frameCancelled as AtomicBoolean).set(true)
            val thread = handlerThread as HandlerThreadHolder
            val handler = thread.handler
            // Removes only callbacks and messages posted with this pipeline as their token, then
            // queues the drain task.
            handler.removeCallbacksAndMessages(this)
            handler.post(drainTask as RunnableTask)
        }
    }

    /**
     * Only one frame is in flight at a time. The first call records and requests a buffer, and
     * calls made before its BufferReleaseCallback runs go to the queue. Example: A renders, B is
     * queued, C is dropped because B is still waiting, and A's callback then renders B.
     */
    fun render(request: RenderRequest) {
        if (!frameScheduled) {
            frameScheduled = true
            val canvas = request.target.renderNode.beginRecording()
            // Runs one recording pass per pending entry; each pass works on request.target's state
            // rather than on the entry itself.
            for (param in request.target.pendingParams) {
                val renderTarget = request.target
                val state = renderTarget.state
                val width = renderTarget.width
                val height = renderTarget.height
                // A requested clear waits for and drops the previous fence, then wipes the canvas.
                if (state.layer.clearRequested.compareAndSet(true, false)) {
                    val pendingFence = state.layer.pendingFence
                    if (pendingFence != null) {
                        val layer = state.layer
                        // Blocks this thread until the old fence signals, so the clear happens
                        // only after that.
                        pendingFence.awaitForever()
                        pendingFence.close()
                        layer.pendingFence = null
                    }
                    PaintBlending.clearCanvas(canvas)
                }
                val binding = state.layer.callback
                if (binding != null) {
                    val drawingLayer = (binding.delegate as LayerCanvas).layer as DrawingLayer
                    // The first thread to render a layer is recorded as its render thread, and the
                    // assertions that follow check against it.
                    if (drawingLayer.renderThread == null) {
                        drawingLayer.renderThread = Thread.currentThread()
                    }
                    drawingLayer.assertRenderThread()
                    drawingLayer.assertRenderThread()
                    val offscreen = drawingLayer.offscreenNode
                    // Rebuilt only when the node is missing or the size has changed. For example,
                    // a target going from 1080x1920 to 1920x1080 gets a new node set up with 1920
                    // and 1080 and the compositing paint.
                    if (offscreen == null || offscreen.width != width || offscreen.height != height) {
                        e_2.j()
                        val node = e_2.d(DrawingLayer::class.java.simpleName + "-OffScreen")
                        NodeUtils.setPosition(node, width, height)
                        e_2.s(node)
                        e_2.t(node, drawingLayer.compositingPaint)
                        drawingLayer.offscreenNode = node
                    }
                    // Taken before drawing so that unbalanced save and restore calls in the scene
                    // are caught below.
                    val saveCount = canvas.saveCount
                    drawingLayer.assertRenderThread()
                    val canvasHolder = drawingLayer.canvasHolder
                    // The canvas is lent to the holder only while drawing is true and is detached
                    // right after scene.draw().
                    canvasHolder.canvas = canvas
                    drawingLayer.assertRenderThread()
                    canvasHolder.drawing = true
                    val scene = drawingLayer.scene
                    scene.draw()
                    drawingLayer.assertRenderThread()
                    canvasHolder.drawing = false
                    drawingLayer.assertRenderThread()
                    canvasHolder.canvas = null
                    val clipPath = drawingLayer.clipPath
                    if (clipPath != null) {
                        canvas.drawPath(clipPath, drawingLayer.clipPaint)
                    }
                    scene.finishDraw()
                    // Example: a count of 1 before drawing and 2 after means one save went
                    // unrestored, and this throws.
                    if (canvas.saveCount != saveCount) {
                        throw IllegalStateException(
                            "Unbalanced saves and restores. Expected save count of $saveCount, got ${canvas.saveCount}."
                        )
                    }
                }
            }
            // Entries are cleared and recording is ended before the buffer is requested, so the
            // node holds the whole frame.
            request.target.pendingParams.clear()
            request.target.renderNode.endRecording()
            val hooks = bufferTarget as DrawHooks
            val thread = handlerThread as HandlerThreadHolder
            val callback = BufferReleaseCallback(this, request)
            val target = hooks.target as RenderTarget
            val bufferRequest = target.bufferedRenderer.obtainRenderRequest()
            val transform = target.transform
            // A transform of -1 is skipped; any other value is passed to the request.
            if (transform != -1) {
                bufferRequest.c(transform)
            }
            bufferRequest.b = true
            val colorSpace = target.colorSpace
            bufferRequest.c = colorSpace ?: RenderDefaults.defaultColorSpace
            // The callback built above is handed over together with the handler thread, and it
            // clears frameScheduled when the buffer arrives.
            bufferRequest.b(thread, ResultConsumer(callback, 6))
            return
        }
        // While rendering, a request is only queued if the queue is empty.
        val queue = context as ArrayDeque<RenderRequest>
        val last = queue.lastOrNull()
        if (last != null) {
            return
        }
        queue.addLast(request)
    }

    /**
     * Built on the first call and kept in codecSink, so later calls return the same codec.
     */
    fun createCodec(): MessageCodec<*> {
        if (codecSink as CameraBindingCodec? == null) {
            codecSink = CameraBindingCodec(this)
        }
        return codecSink as CameraBindingCodec
    }

    /**
     * Returns a live Activity's display: activity.display from API 30 (R), and the window
     * manager's default display before that. A missing, non-Activity or destroyed context yields
     * null.
     */
    fun shared(): Display? {
        val activity = (context as Context?) as? Activity
        if (activity != null && !activity.isDestroyed) {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                activity.display
            else
                (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .defaultDisplay
        }
        return null
    }

    fun createLifecycleOwner(): LifecycleOwner? {
        val resolvedContext = context as Context?
        if (resolvedContext is LifecycleOwner) return resolvedContext
        // An Activity that is not already a LifecycleOwner gets wrapped; any other context yields null.
        if (resolvedContext is Activity) return ComponentAttached(resolvedContext)
        return null
    }

    /**
     * Each factory returns a new handler, and all except the cursor and focus handlers are given
     * this pipeline.
     */
    fun createViewHandler() = CameraBinding(this)

    fun createLayerHandler() = CameraBindingA(this)

    fun createCursorHandler() = CameraBindingB()

    fun createTextureHandler() = CameraBindingC(this)

    fun createSurfaceHandler() = CameraBindingD(this)

    fun createTouchHandler() = CameraBindingE(this)

    fun createFocusHandler() = CameraBindingF()

    fun createResizeHandler() = CameraBindingG(this)

    fun createScrollHandler() = CameraBindingH(this)

    fun createKeyHandler() = CameraBindingI(this)

    fun createClipHandler() = RecordingControl(this)

    fun createAccessibilityHandler() = CameraBinding(this)

    fun createDragHandler() = CameraBindingA(this)

    /**
     * runOnUiThread runs the task at once when already on the UI thread, while the main-looper
     * handler always posts it for later.
     */
    fun postToMain(task: Runnable) {
        val resolvedContext = context as Context?
        if (resolvedContext is Activity) {
            resolvedContext.runOnUiThread(task)
            return
        }
        Handler(Looper.getMainLooper()).post(task)
    }

    /**
     * Registrar form: frameCancelled holds a RegistrarState and pending the texture registry, so
     * the AtomicBoolean casts in cancel() and BufferReleaseCallback apply only to the first
     * constructor.
     */
    constructor(binaryMessenger: BinaryMessenger, context: Context?, textureRegistry: io.flutter.view.TextureRegistry?) {
        // Registrar form: handlerThread keeps the messenger, which is also wrapped through
        // MessengerAdapter and SettingsAdapter into the CameraBindingRegistry.
        handlerThread = binaryMessenger
        val messengerAdapter = MessengerAdapter(binaryMessenger)
        val settingsAdapter = SettingsAdapter(messengerAdapter)
        bufferTarget = CameraBindingRegistry(settingsAdapter)
        val registrarState = RegistrarState()
        registrarState.initialized = false
        frameCancelled = registrarState
        this.context = context
        this.pending = textureRegistry
    }
}
