/*
 * Tests the SurfaceEventHandler constructors used to present low-latency frames and to handle
 * camera surface results. The shared fixture puts a real SurfaceView in an activity and builds a
 * MapRenderController over a LowLatencyView whose executor runs work inline. A RenderTarget
 * records every pending-flag change in pending. Each test passes a RenderedFrame or a
 * ProvideResult to accept, then inspects the shadowed surface control layer, the controller's slot
 * and counter, or the messages sent on the camera method channel.
 */
package camera.surface

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import app.camera.ProvideResult
import app.camera2.CameraDispatch
import app.render.SentMessages
import camera.CameraSession
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.robolectric.Shadows.shadowOf
import android.hardware.HardwareBuffer
import android.hardware.SyncFence
import android.view.SurfaceView
import app.dispatch.MultiRoleHolder
import app.fence.BufferFence
import app.map.MapRenderController
import app.render.RenderConfig
import app.render.RenderedFrame
import app.render.model.FrameRequest
import app.render.model.FrameState
import app.render.model.RenderTarget
import core.LayerPairSlot
import graphics.surface.SurfaceControlHandle
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import lowlatency.LowLatencyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import store.RequestStore
import surface.SurfaceProviders
import surfacecontrol.ShadowLayerSurfaceControl.layerNamed
import surfacecontrol.ShadowLayerSurfaceControl.layerOf

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SurfaceEventHandlerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = SurfaceView(activity).also { activity.setContentView(it) }
    private val strokes = object : LowLatencyView.StrokeRenderer {
        override fun beginDraw() {}
        override fun endDraw() {}
    }
    private val config = RenderConfig(8, 6, 8, 6)
    private val controller = MapRenderController(LowLatencyView(view, strokes, Executor { it.run() }), config)
    private val pending = ArrayList<Boolean>()
    private val target = RenderTarget(Executor { it.run() }, view, object : RenderTarget.Controller {
        override fun setPending(pending: Boolean) { this@SurfaceEventHandlerTest.pending += pending }
    })

    /** Counts as closed only when [presented] holds as it is closed. */
    private class Fence(private val presented: () -> Boolean = { true }) : BufferFence(SyncFence.createEmpty()) {
        var closed = false
        // presented is read at close time, so a test can prove that the fence closes only after
        // the buffer has reached the layer.
        override fun close() { closed = presented() }
    }

    /**
     * Every frame gets a new hardware buffer; status is 0 unless a test passes another value.
     */
    private fun frame(fence: BufferFence?, status: Int = 0) =
        RenderedFrame(HardwareBuffer.create(8, 6, HardwareBuffer.RGBA_8888, 1, HardwareBuffer.USAGE_GPU_COLOR_OUTPUT), fence, status)

    @Test
    fun aRenderedFrameIsPresentedInOneTransactionAndClearsThePendingFlag() {
        val handle = SurfaceProviders.PROVIDER.createRequest().setName("frames").setParentSurfaceView(view).build()
        val layer = layerOf((handle as SurfaceControlHandle).surfaceControl)
        val request = FrameRequest(MultiRoleHolder(handle))
        // The slot holds the pending frame state that accept compares each result against.
        val slot = controller.pendingActionsOrLayers as LayerPairSlot
        val state = FrameState(3, request, false)
        slot.current.set(state)
        // The fence is closed once the transaction that takes it has been committed.
        val fence = Fence { layer.buffer != null }
        val rendered = frame(fence)
        SurfaceEventHandler(controller, state, target, 3).accept(rendered)
        assertSame(rendered.buffer, layer.buffer)
        assertTrue(layer.visible)
        // The z-order is the frame counter, which starts at 1; no layer is configured.
        assertEquals(1, layer.layer)
        assertTrue(fence.closed)
        // The pending state is replaced by an equal copy whose last flag is true, and the target
        // is told false exactly once.
        assertEquals(FrameState(3, request, true), slot.current.get())
        assertEquals(listOf(false), pending)

        // The next frame takes the next z-order, then the configured layer.
        config.layer = 9
        val next = FrameState(4, request, false)
        slot.current.set(next)
        SurfaceEventHandler(controller, next, target, 3).accept(frame(null))
        assertEquals(9, layer.layer)
        // Two frames moved the counter from 1 to 3, even though the second frame used the
        // configured layer 9.
        assertEquals(3, (controller.listenerOrCounter as java.util.concurrent.atomic.AtomicInteger).get())

        // A result for another frame than the pending one throws; none pending, or released, drops it.
        assertThrows(IllegalStateException::class.java) { SurfaceEventHandler(controller, state, target, 3).accept(frame(null)) }
        slot.current.set(null)
        // With an empty slot the result is dropped: nothing is thrown and pending is left
        // unchanged.
        SurfaceEventHandler(controller, state, target, 3).accept(frame(null))
        (controller.savedStateOrReleased as AtomicBoolean).set(true)
        slot.current.set(state)
        SurfaceEventHandler(controller, state, target, 3).accept(frame(null))
        // The second false came from the frame with state 4; the throwing, empty-slot and released
        // cases added nothing.
        assertEquals(listOf(false, false), pending)
    }

    @Test
    fun aRenderedResultIsDrawnIntoANewLayerAndPresented() {
        val earlier = Fence()
        config.renderTransform = 1
        SurfaceEventHandler(controller, target, RequestStore(), 2).accept(frame(earlier))
        // The test finds the layer the handler created by its name.
        val layer = layerNamed("2-LowLatencyView")
        // The width of 8 comes from the frame's buffer.
        assertEquals(8, layer.buffer.width)
        assertTrue(layer.visible)
        assertEquals(1, layer.layer)
        assertTrue(earlier.closed)

        // Status 1 throws while the controller is live; once it is released, the same result is
        // ignored.
        assertThrows(IllegalStateException::class.java) {
            SurfaceEventHandler(controller, target, RequestStore(), 2).accept(frame(null, 1))
        }
        (controller.savedStateOrReleased as AtomicBoolean).set(true)
        SurfaceEventHandler(controller, target, RequestStore(), 2).accept(frame(null, 1))
    }

    @Test
    fun cameraSurfaceResultsReleaseTheSurfaceAndReportTheErrorCodes() {
        var finished = 0
        val runner = Runner { finished++ }
        runner.activeSurfaceCount = 1
        val texture = SurfaceTexture(0)
        val surface = Surface(texture)
        SurfaceEventHandler(runner, texture, surface, 0).accept(ProvideResult(0))
        assertFalse(surface.isValid)
        assertEquals(0, runner.activeSurfaceCount)
        // Code 0 releases the surface, lowers activeSurfaceCount from 1 to 0 and runs the finish
        // callback once.
        assertEquals(1, finished)

        val messenger = SentMessages()
        val dispatch = CameraDispatch(CameraDispatch.Dispatcher(Handler(Looper.getMainLooper())), MethodChannel(messenger, "camera"))
        // Every call on this proxy session returns null.
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CameraSession::class.java)) { _, _, _ -> null } as CameraSession
        // Codes 0 to 5 each release the provided surface, but only codes 2 and 5 lead to error
        // messages below.
        for (code in 0..5) {
            val provided = Surface(SurfaceTexture(0))
            SurfaceEventHandler(session, provided, dispatch).accept(ProvideResult(code))
            assertFalse(provided.isValid)
        }
        // The dispatcher posts to the main looper, so the looper is idled before the sent messages
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Each buffer is rewound so that decoding starts at its beginning.
        val errors = messenger.sent.map { StandardMethodCodec.INSTANCE.decodeMethodCall(it.second!!.rewind() as ByteBuffer) }
        assertEquals(listOf("error", "error"), errors.map { it.method })
        assertEquals(
            listOf(
                mapOf("description" to "2: Provided surface could not be used by the camera."),
                mapOf("description" to "5: Attempt to provide a surface resulted with unrecognizable code."),
            ),
            errors.map { it.arguments },
        )
    }
}
