/*
 * Runs RenderPipeline on a handler thread against a real child surface under Robolectric native
 * graphics. It checks drawing, presenting, queueing, cancelling, fence handling and canvas save
 * balance. A Scene logs each DrawingLayer callback into events, so tests can assert the order
 * draw, finish, commit and reset. The fixture wires a DrawingLayer into a FrontLayer, a child
 * surface of the SurfaceView, a BufferRenderer and a RenderTarget. The init block sets the
 * renderer's content root and links the state back to the target before any render. Each call is
 * posted to the render thread and that thread's looper is idled, so the call finishes before the
 * assertions run.
 */
package app.render

import android.app.Activity
import android.graphics.Color
import android.graphics.RenderNode
import android.hardware.HardwareBuffer
import android.hardware.SyncFence
import android.view.SurfaceView
import app.callbacks.PendingCallback
import app.camera2.LayerCanvas
import app.drawing.DrawingLayer
import app.fence.BufferFence
import app.frontbuffer.FrontLayer
import app.frontbuffer.LayerCallback
import app.frontbuffer.RenderRequest
import app.frontbuffer.RenderTarget
import app.frontbuffer.SurfaceState
import app.holders.RendererHolder
import app.hooks.DrawHooks
import graphics.binding.SurfaceBinding
import graphics.surface.SurfaceControlHandle
import graphics.threading.HandlerThreadHolder
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import surface.SurfaceProviders
import surfacecontrol.ShadowLayerSurfaceControl.layerOf

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RenderPipelineTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = SurfaceView(activity).also { activity.setContentView(it) }
    private val events = ArrayList<String>()

    /**
     * When unbalanced is true, draw leaves an extra save on the canvas, so the pipeline's
     * save-count check fails.
     */
    private inner class Scene(private val unbalanced: Boolean) : DrawingLayer.Scene {
        lateinit var layer: DrawingLayer
        override fun draw() {
            // The layer exposes the canvas only during a draw. It is null afterwards, as the first
            // test checks.
            val canvas = layer.canvasHolder.canvas!!
            canvas.drawColor(Color.RED)
            if (unbalanced) canvas.save()
            events += "draw"
        }
        override fun finishDraw() { events += "finish" }
        override fun commit(token: Any?) { events += "commit $token" }
        override fun reset() { events += "reset" }
    }

    /**
     * Builds the scene and the layer together and links them both ways, because the scene reads
     * its canvas from the layer.
     */
    private fun drawingLayer(unbalanced: Boolean) = Scene(unbalanced).let { scene -> DrawingLayer(scene).also { scene.layer = it } }

    /**
     * Token 7 is the value the commit event reports.
     */
    private val drawing = drawingLayer(false).also { it.pendingToken = 7 }
    private val front = FrontLayer(LayerCallback(LayerCanvas(drawing)))
    private val handle = SurfaceProviders.PROVIDER.createRequest().setName("front").setParentSurfaceView(view).build()
    private val layer = layerOf((handle as SurfaceControlHandle).surfaceControl)
    private val state = SurfaceState(SurfaceBinding(handle), SurfaceBinding(SurfaceControlHandle(view.surfaceControl)), front)
    /**
     * Buffers come out at the 8 by 6 size asserted below, with GPU colour output usage and
     * RGBA_8888 format.
     */
    private val renderer = BufferRenderer(8, 6, HardwareBuffer.USAGE_GPU_COLOR_OUTPUT, HardwareBuffer.RGBA_8888, 2)
    private val target = RenderTarget(RenderNode("front"), 8, 6, renderer, state)
    private val thread = HandlerThreadHolder("render")
    private val pipeline = RenderPipeline(thread, DrawHooks(target), RendererHolder(target))

    init {
        renderer.impl.setContentRoot(target.renderNode)
        state.rendererRef.element = target
    }

    private fun onRenderThread(block: () -> Unit) {
        // Posting the block and then idling the thread's looper runs it to completion before the
        // caller continues.
        thread.handler.post(block)
        shadowOf(thread.thread.looper).idle()
    }

    /**
     * Each request adds a pending parameter, which a successful render consumes.
     */
    private fun request() = RenderRequest(target).also { target.pendingParams.add("stroke") }

    /**
     * Records whether the fence was waited on and closed, instead of acting on the empty
     * SyncFence.
     */
    private inner class Fence : BufferFence(SyncFence.createEmpty()) {
        var awaited = false
        var closed = false
        override fun awaitForever() { awaited = true }
        override fun close() { closed = true }
    }

    @Test
    fun aRequestIsRenderedIntoABufferShownInOneTransactionOnTheSurface() {
        onRenderThread { pipeline.render(request()) }
        assertEquals(listOf("draw", "finish", "commit 7", "reset"), events)
        assertTrue(target.renderNode.hasDisplayList())
        assertTrue(target.pendingParams.isEmpty())
        assertEquals(8, layer.buffer.width)
        assertEquals(6, layer.buffer.height)
        assertTrue(layer.visible)
        // The front surface sits on the top layer, Int.MAX_VALUE, with the view's surface as its
        // parent.
        assertEquals(Int.MAX_VALUE, layer.layer)
        assertEquals(view.surfaceControl.mNativeObject, layer.parent)
        assertTrue(target.bufferCommitted.get())
        assertEquals(8, drawing.offscreenNode!!.width)
        assertNull(drawing.canvasHolder.canvas)
    }

    @Test
    fun requestsDuringARenderQueueOneAndThePendingCallbackRunsOnceTheQueueIsEmpty() {
        var callbacks = 0
        (pipeline.pending as AtomicBoolean).set(true)
        pipeline.pendingCallback = PendingCallback { callbacks++ }
        onRenderThread {
            pipeline.render(request())
            pipeline.render(request())
            pipeline.render(request())
        }
        // The first renders, the second waits and is rendered next, the third is dropped.
        assertEquals(2, events.count { it.startsWith("commit") })
        // The pending callback ran once, after the queue emptied, and was then cleared.
        assertEquals(1, callbacks)
        assertNull(pipeline.pendingCallback)
        assertFalse(pipeline.frameScheduled)
    }

    @Test
    fun cancelDropsTheFrameInFlightButNotTheNextOne() {
        onRenderThread {
            pipeline.render(request())
            // Cancelling on the same thread right after the render drops that frame before it is
            // shown.
            pipeline.cancel()
        }
        assertNull(layer.buffer)
        assertTrue(events.none { it.startsWith("commit") })
        // A cancel with no frame in flight leaves the next frame alone.
        onRenderThread { pipeline.cancel() }
        onRenderThread { pipeline.render(request()) }
        assertEquals(8, layer.buffer.width)
    }

    @Test
    fun fencesAreAwaitedBeforeAClearAndAlwaysClosed() {
        val previous = Fence()
        // A clear request together with a previous fence makes the render wait on that fence and
        // then close it.
        front.clearRequested.set(true)
        front.pendingFence = previous
        // Both transforms are set to 4, and the layer ends up with transform 4.
        state.requestedTransform = 4
        state.bufferTransform = 4
        onRenderThread { pipeline.render(request()) }
        assertTrue(previous.awaited && previous.closed)
        assertNull(front.pendingFence)
        assertEquals(4, layer.transform)

        val buffer = HardwareBuffer.create(8, 6, HardwareBuffer.RGBA_8888, 1, HardwareBuffer.USAGE_GPU_COLOR_OUTPUT)
        val fence = Fence()
        // With the handle released, the release callback leaves the buffer off the layer but still
        // closes the fence.
        handle.release()
        BufferReleaseCallback(pipeline, RenderRequest(target)).invoke(buffer, fence)
        assertTrue(fence.closed)
        assertFalse(buffer === layer.buffer)
        // A cancelled frame's fence is closed too.
        val cancelled = Fence()
        (pipeline.frameCancelled as AtomicBoolean).set(true)
        BufferReleaseCallback(pipeline, RenderRequest(target)).invoke(buffer, cancelled)
        assertTrue(cancelled.closed)
    }

    @Test
    fun unbalancedSavesInTheSceneThrow() {
        val layer = FrontLayer(LayerCallback(LayerCanvas(drawingLayer(true))))
        // This target shares the fixture's surfaces but draws with the unbalanced scene.
        val target = RenderTarget(RenderNode("n"), 8, 6, renderer, SurfaceState(state.surface, state.parent, layer))
        target.pendingParams.add("stroke")
        val error = assertThrows(IllegalStateException::class.java) {
            RenderPipeline(thread, DrawHooks(target), RendererHolder(target)).render(RenderRequest(target))
        }
        // The message reports the expected save count of 1 and the actual count of 2 left by the
        // extra save.
        assertEquals("Unbalanced saves and restores. Expected save count of 1, got 2.", error.message)
    }
}
