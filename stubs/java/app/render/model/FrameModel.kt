// Stand-ins for the low-latency renderer's frame bookkeeping (app.render.model): the frame a layer shows,
// the view and controller frames are shown for, and the callback presenting a frame rendered into a new
// layer. Only the members SurfaceEventHandler uses; the controller is the caller's.
package app.render.model

import android.hardware.HardwareBuffer
import android.os.Build
import android.view.View
import app.fence.BufferFence
import app.map.MapRenderController
import app.render.RenderedFrame
import holders.ValueHolder
import java.util.concurrent.Executor
import java.util.function.Consumer
import store.RequestStore
import surface.SurfaceProviders

/** A frame: its id, the request it shows (on the layer of request.holder) and whether it is shown. */
data class FrameState(@JvmField val frameId: Long, @JvmField val request: FrameRequest, @JvmField val presented: Boolean)

/** What a frame is drawn for: the holder of its layer. */
class FrameRequest(@JvmField val holder: Any)

/** Where frames are shown: the render executor, the view redrawn, and the caller's controller. */
class RenderTarget(@JvmField val executor: Executor, @JvmField val view: View, @JvmField val controller: Controller) {
    /** Told whether a frame is waiting to be shown. */
    interface Controller {
        fun setPending(pending: Boolean)
    }
}

/** Shows the frame rendered into the layer on its target; the earlier result's fence is done with then. */
class PresentFrameCallback(
    private val controller: MapRenderController,
    private val store: RequestStore,
    private val layer: ValueHolder,
    private val target: RenderTarget,
    private val earlierBuffer: HardwareBuffer?,
    private val earlierFence: BufferFence?,
) : Consumer<RenderedFrame> {
    override fun accept(frame: RenderedFrame) {
        earlierFence?.close()
        if (frame.status != 0) return
        val transaction = if (Build.VERSION.SDK_INT >= 33) SurfaceProviders.PROVIDER.createTransaction()
        else SurfaceProviders.PROVIDER.createLegacyTransaction()
        controller.presentFrame(transaction, layer, frame.buffer, frame.fence)
        transaction.commit()
        target.view.invalidate()
    }
}
