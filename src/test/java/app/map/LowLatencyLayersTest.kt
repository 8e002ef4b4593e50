/*
 * Drives a MapRenderController built on a LowLatencyView over a SurfaceView, using Robolectric
 * native graphics, through layer creation, frame drawing, hiding and release. A stroke renderer
 * records the canvas it finds at the start and at the end of each draw, reading it from the active
 * controller's StateBox. An executor either runs work at once or holds it in deferred, so a test
 * can leave a frame unfinished. Layer state is read back through the shadow surface control. The
 * second test also checks how frames are counted while one is pending, how dimensions are
 * validated, and the error raised for an unbalanced canvas save.
 */
package app.map

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RenderNode
import android.view.SurfaceView
import app.render.RenderConfig
import boxes.StateBox
import core.LayerPairSlot
import graphics.surface.SurfaceControlHandle
import holders.ValueHolder
import java.util.concurrent.Executor
import layer.SurfaceLayer
import lowlatency.LayerPair
import lowlatency.LowLatencyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import surface.SurfaceProviders
import surfacecontrol.ShadowLayerSurfaceControl.layerOf

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LowLatencyLayersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = SurfaceView(activity).also { activity.setContentView(it) }
    /**
     * Holds the work the executor receives while defer is true. Running an entry completes that
     * frame.
     */
    private val deferred = ArrayList<Runnable>()
    private var defer = false
    /**
     * When true, beginDraw leaves an extra save on the canvas, which makes drawFrame fail in the
     * second test.
     */
    private var unbalanced = false
    private val drawn = ArrayList<Canvas?>()
    private val strokes: LowLatencyView.StrokeRenderer = object : LowLatencyView.StrokeRenderer {
        override fun beginDraw() {
            // The canvas comes from the state box of the active controller. Because the second
            // test switches active, the renderer always follows the controller being drawn.
            val canvas = (active.listenerOrCanvasState as StateBox).extra as Canvas
            canvas.drawColor(Color.BLUE)
            if (unbalanced) canvas.save()
            drawn += canvas
        }
        // Records whatever the box holds when drawing ends, which the first test expects to be
        // null.
        override fun endDraw() { drawn += (active.listenerOrCanvasState as StateBox).extra as Canvas? }
    }
    /**
     * All frame work goes through this executor: it runs inline by default, or is queued into
     * deferred while defer is set.
     */
    private val host = LowLatencyView(view, strokes, Executor { if (defer) deferred += it else it.run() })
    /**
     * The first value matches the buffer width of 8 asserted below. The buffer transform of 2 is
     * what the front layer's transform is checked against.
     */
    private val config = RenderConfig(8, 6, 8, 6).also { it.bufferTransform = 2 }
    private val controller: MapRenderController = MapRenderController(host, config)
    /**
     * Points to the controller whose state box the stroke renderer reads. It is reassigned when
     * another controller draws.
     */
    private var active = controller

    /** The view shows the renderer: its show callback creates the two layers once. */
    private fun layers(): LayerPair {
        (controller.contextOrShowCallback as Runnable).run()
        val pair = (controller.pendingActionsOrLayers as LayerPairSlot).current.get() as LayerPair
        (controller.contextOrShowCallback as Runnable).run()
        // Running the show callback twice and comparing the pairs by identity confirms that a
        // repeated show keeps the first pair.
        assertSame(pair, (controller.pendingActionsOrLayers as LayerPairSlot).current.get())
        return pair
    }

    /**
     * Turns a layer holder into the shadow's recorded state by unwrapping its SurfaceLayer control
     * down to the platform SurfaceControl.
     */
    private fun state(layer: ValueHolder) = layerOf(((layer.first as SurfaceLayer).control as SurfaceControlHandle).surfaceControl)

    @Test
    fun layersAreCreatedDrawnPresentedHiddenAndReleasedOnce() {
        val pair = layers()
        val front = state(pair.primary)
        // The front layer gets the view's name with a 0 prefix, and its parent is the view's own
        // surface control.
        assertEquals("0-LowLatencyView", front.name)
        assertEquals(view.surfaceControl.mNativeObject, front.parent)

        controller.drawFrame()
        // The canvas is exposed to the stroke renderer only while it begins drawing.
        assertEquals(2, drawn.size)
        // The second entry comes from endDraw, when the box no longer exposes the canvas.
        assertNull(drawn[1])
        assertTrue((pair.primary.third as RenderNode).hasDisplayList())
        assertEquals(8, front.buffer.width)
        assertTrue(front.visible)
        // The layer value is 1 after the first frame and 2 after the second, so each drawn frame
        // raises it by one.
        assertEquals(1, front.layer)
        assertEquals(2, front.transform)
        controller.drawFrame()
        assertEquals(2, front.layer)

        val transaction = SurfaceProviders.PROVIDER.createTransaction()
        // Hiding goes through a transaction the caller owns, so the layer changes only once that
        // transaction is committed.
        controller.hideFrame(transaction, pair.primary)
        transaction.commit()
        assertFalse(front.visible)
        assertNull(front.buffer)
        assertEquals(0, front.layer)
        assertEquals(0, front.transform)

        // A new frame is drawn so that the hide callback has a live buffer to close.
        controller.drawFrame()
        val shown = front.buffer
        (controller.optionsOrHideCallback as Runnable).run()
        assertFalse(front.visible)
        assertTrue(shown.isClosed)
        assertFalse((pair.primary.third as RenderNode).hasDisplayList())
        assertFalse(((pair.secondary.first as SurfaceLayer).control as SurfaceControlHandle).isValid())
        // Released once: the slot is empty, so a second release and later frames do nothing.
        controller.release()
        controller.drawFrame()
        assertEquals(1, (controller.listenerOrCanvasState as StateBox).count)
    }

    @Test
    fun framesAskedForWhileOneIsDrawnAreCountedAndBadInputThrows() {
        layers()
        // With defer on, the first drawFrame's work is held back, so the next two calls arrive
        // while a frame is still in progress.
        defer = true
        controller.drawFrame()
        controller.drawFrame()
        controller.drawFrame()
        val box = controller.listenerOrCanvasState as StateBox
        // Two frames were asked for while one was in flight, so the count is 2.
        assertEquals(2, box.count)
        // Once rendered, the frame is shown and one more is drawn for those asked for.
        deferred.removeAt(0).run()
        assertEquals(0, box.count)
        // Because defer is still on, the one extra frame's work waits in deferred instead of
        // running.
        assertEquals(1, deferred.size)

        val empty = MapRenderController(host, RenderConfig(0, 6, 8, 6))
        // A zero first value in the config makes createLayer throw an IllegalArgumentException
        // whose message names both dimensions.
        val error = assertThrows(IllegalArgumentException::class.java) { empty.createLayer(0) }
        assertEquals("Invalid dimensions provided, width and height must be > 0. width: 0 height: 6", error.message)

        defer = false
        unbalanced = true
        val other = MapRenderController(host, config)
        // Switching active lets the stroke renderer read the new controller's canvas, which holds
        // the extra save.
        active = other
        (other.contextOrShowCallback as Runnable).run()
        // The extra save left on the canvas makes drawing fail with an IllegalStateException.
        assertThrows(IllegalStateException::class.java) { other.drawFrame() }
    }
}
