// Stand-ins for the two-layer low-latency renderer's host pieces (lowlatency): the view it draws for, the
// front-buffer usage check, the view's show/hide callbacks, the pair of layers and the render-complete
// callback. Only the members MapRenderController uses; the stroke renderer is the caller's.
package lowlatency

import android.graphics.Paint
import android.graphics.Path
import android.hardware.HardwareBuffer
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import app.map.MapRenderController
import app.render.RenderedFrame
import callbacks.MultiCallback
import core.LayerPairSlot
import holders.ValueHolder
import java.util.concurrent.Executor
import java.util.function.Consumer

/** The view the layers are children of: its SurfaceView, the caller's stroke renderer and the render executor. */
class LowLatencyView(
    @JvmField val surfaceView: SurfaceView,
    @JvmField val strokeRenderer: StrokeRenderer,
    @JvmField val renderExecutor: Executor,
) {
    /** The caller's drawing of the strokes in progress. */
    interface StrokeRenderer {
        fun beginDraw()
        fun endDraw()
    }

    /** Paint the offscreen nodes are composited with. */
    @JvmField val layerConfig = Paint()
    /** Path drawn over the strokes, and its paint. */
    @JvmField var pendingPath: Path? = null
    @JvmField val pathPaint = Paint()
    /** The view redrawn when the layers change. */
    @JvmField val rendering: View = surfaceView

    /** The handler layer work is posted to: the main thread's. */
    fun createLayerHandler() = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun assertMainThread() {
            check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
        }
    }
}

object FrontBufferSupport {
    /** Whether the device allocates front-buffer-usage buffers. */
    @JvmStatic
    fun isSupported(): Boolean = HardwareBuffer.isSupported(
        1, 1, HardwareBuffer.RGBA_8888, 1,
        HardwareBuffer.USAGE_FRONT_BUFFER or HardwareBuffer.USAGE_GPU_COLOR_OUTPUT or HardwareBuffer.USAGE_COMPOSER_OVERLAY,
    )
}

/**
 * The view's callback showing (kind 0) or hiding (kind 1) the renderer's layers: show puts the layers 0 and 1
 * in the renderer's empty slot, hide releases the renderer.
 */
class HostCallback(@JvmField val view: LowLatencyView, @JvmField val renderer: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val controller = renderer as MapRenderController
        if (kind == 1) {
            controller.release()
            return
        }
        val slot = controller.pendingActionsOrLayers as LayerPairSlot
        if (slot.current.get() == null) {
            slot.replace(null, LayerPair(controller.createLayer(0), controller.createLayer(1)))
        }
    }
}

/** The two layers, each (surface layer, renderer, front node, offscreen node). */
class LayerPair(@JvmField val primary: ValueHolder, @JvmField val secondary: ValueHolder)

/** Told when a frame is rendered. */
class RenderCompleteCallback(private val callback: MultiCallback) : Consumer<RenderedFrame> {
    override fun accept(frame: RenderedFrame) = callback.onRendered(frame)
}
