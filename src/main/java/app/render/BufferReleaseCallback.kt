/*
 * Handles the end of one rendered frame. When a buffer comes back, it either attaches the buffer
 * to the target surface in one transaction or drops it if the pipeline was cancelled, then closes
 * the release fence and moves the pipeline on. It reads and resets the owner's frameScheduled and
 * frameCancelled flags, so it must run after render() has set frameScheduled. Its drain step calls
 * render() again for the queued request or fires the pending callback.
 */
package app.render

import android.hardware.HardwareBuffer
import android.os.Build
import app.callbacks.PendingCallback
import app.camera2.LayerCanvas
import app.drawing.DrawingLayer
import app.fences.FenceReleaseCallback
import app.frontbuffer.RenderRequest
import app.frontbuffer.RenderTarget
import app.holders.RendererHolder
import graphics.binding.SurfaceBinding
import app.fence.BufferFence
import surface.SurfaceProviders
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Invoked with a finished buffer: shows it on the layer's surface unless the frame was
 * cancelled, then starts the next queued request or runs the pending callback.
 */
class BufferReleaseCallback(
    val owner: RenderPipeline,
    val request: RenderRequest
) : (HardwareBuffer, BufferFence?) -> Unit {

    override operator fun invoke(hardwareBuffer: HardwareBuffer, releaseFence: BufferFence?) {
        // Cleared first so that the render() call in the drain step below starts a new frame
        // instead of queuing again.
        owner.frameScheduled = false
        // Set by cancel(): the buffer is then not shown.
        val wasCancelled = (owner.frameCancelled as AtomicBoolean).getAndSet(false)
        val target = (owner.codecSink as RendererHolder).target as RenderTarget
        if (!wasCancelled) {
            val surfaceState = target.state
            val surfaceBinding = surfaceState.surface
            val surfaceControl = surfaceBinding.surfaceControl
            if (surfaceControl.isValid()) {
                val bufferTransforms = HashMap<SurfaceBinding, Int>()
                val factory = SurfaceProviders.PROVIDER
                // API 33 and newer take one transaction path; older versions take the legacy one.
                val transaction = if (Build.VERSION.SDK_INT >= 33) {
                    factory.createTransaction()
                } else {
                    factory.createLegacyTransaction()
                }
                // The maximum z-order places this surface above its siblings under the parent.
                transaction.setLayer(surfaceControl, Int.MAX_VALUE)
                val rendererRef = surfaceState.rendererRef
                val current = rendererRef.element as RenderTarget?
                // Once a buffer has been committed, the fence is no longer passed on.
                val fence = if (current != null && current.bufferCommitted.get()) {
                    null
                } else {
                    releaseFence
                }
                val layer = surfaceState.layer
                val releaseCallback = FenceReleaseCallback(layer, 3)
                transaction.setBuffer(surfaceControl, hardwareBuffer, fence, releaseCallback)
                transaction.setVisibility(surfaceControl, true)
                transaction.reparent(surfaceControl, surfaceState.parent.surfaceControl)
                if (surfaceState.requestedTransform != -1) {
                    val transform = surfaceState.bufferTransform
                    bufferTransforms.put(surfaceBinding, transform)
                    transaction.setBufferTransform(surfaceControl, transform)
                }
                // Pending drawing-layer work is committed with its token, and the scene is reset,
                // before the transaction itself commits.
                val binding = layer.callback
                if (binding != null) {
                    val drawingLayer = (binding.delegate as LayerCanvas).layer as DrawingLayer
                    drawingLayer.scene.commit(drawingLayer.pendingToken)
                    drawingLayer.scene.reset()
                }
                bufferTransforms.clear()
                transaction.commit()
                // The renderer reference is read again after the commit, and marking it committed
                // makes later frames pass a null fence.
                val committed = rendererRef.element as RenderTarget?
                if (committed != null) {
                    committed.bufferCommitted.set(true)
                }
            }
        }
        // Closed whether the frame was shown, cancelled or its surface control no longer valid.
        releaseFence?.close()

        // ── Drain ─────────────────────────────────────────────────────────
        val queue = owner.context as ArrayDeque<RenderRequest>
        // render() only adds to an empty queue, so at most one follow-up render starts per
        // returned buffer.
        if (!queue.isEmpty()) {
            owner.render(queue.removeFirst())
        } else if ((owner.pending as AtomicBoolean).get()) {
            val pendingCallback = owner.pendingCallback as PendingCallback?
            pendingCallback?.invoke()
            owner.pendingCallback = null
        }
    }
}
