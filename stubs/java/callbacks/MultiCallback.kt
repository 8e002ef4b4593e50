// Stand-in for an R8-merged callback class of the two-layer low-latency renderer (renamed
// callbacks.MultiCallback; kind 7): once the layer being drawn is rendered, shows it in one transaction,
// redraws the view, and draws again when frames were asked for meanwhile.
package callbacks

import android.os.Build
import app.map.MapRenderController
import app.render.RenderedFrame
import boxes.StateBox
import holders.ValueHolder
import lowlatency.LowLatencyView
import surface.SurfaceProviders

class MultiCallback(@JvmField val kind: Int, @JvmField val view: Any, @JvmField val owner: Any) {
    fun onRendered(frame: RenderedFrame) {
        val renderer = owner as MapRenderController
        val state = renderer.listenerOrCanvasState as StateBox
        val layer = state.value as ValueHolder
        state.value = null
        if (frame.status == 0) {
            val transaction = if (Build.VERSION.SDK_INT >= 33) SurfaceProviders.PROVIDER.createTransaction()
            else SurfaceProviders.PROVIDER.createLegacyTransaction()
            renderer.presentFrame(transaction, layer, frame.buffer, frame.fence)
            transaction.commit()
            (view as LowLatencyView).rendering.invalidate()
        }
        if (state.count > 0) {
            state.count = 0
            renderer.drawFrame()
        }
    }
}
