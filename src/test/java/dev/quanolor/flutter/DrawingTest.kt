/*
 * Exercises drawing, erasing, selection and page commands on a one-page editor by sending tool
 * settings through the host and dragging on the view. Results are read back from the native core's
 * draw data for page 0, parsed as a JSON array of marks whose tool, colour, width and points the
 * tests compare. Points are fractions of the page size, since the rectangle and corner checks
 * multiply them by the page width and height. Undo, redo and selection changes go through call,
 * which unwraps a successful reply; a failing cast on an error reply fails the test.
 */
package dev.quanolor.flutter

import android.app.Activity
import host.FlutterHost
import host.Pdfs
import host.Reply
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawingTest {
    /**
     * Each test gets a fresh host and a one-page editor under id 1.
     */
    private val host = FlutterHost(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()
    private val editor = host.openEditor(1, mapOf("pdf" to Pdfs.make("Notes")))

    private fun tool(vararg settings: Pair<String, Any?>) = host.editor(1, "setTool", mapOf(*settings))
    private fun marks(): List<JSONObject> = JSONArray(NativeCore.drawData(editor.nativeHandle, 0)).let { a -> (0 until a.length()).map(a::getJSONObject) }
    /**
     * Builds a horizontal stroke at height y through the given x values; line(100f, 100f, 150f)
     * gives (100, 100) and (150, 100).
     */
    private fun line(y: Float, vararg xs: Float) = xs.map { it to y }
    private fun call(method: String, args: Map<String, Any?> = emptyMap()) = (host.editor(1, method, args) as Reply.Success).value

    @Test
    fun penMarkerPencilShapesAndTapeDrawnByTouchBecomeAnnotations() {
        tool("tool" to "pen", "color" to listOf(1.0, 0.0, 0.0), "width" to 3.0)
        host.drag(1, line(100f, 100f, 150f, 200f, 260f))
        // Patterned strokes and legacy input are drawn and committed by the view itself.
        tool("tool" to "marker", "pattern" to 1)
        host.drag(1, line(200f, 100f, 200f, 300f))
        tool("tool" to "pencil", "pattern" to 0, "inputMode" to "legacy")
        host.drag(1, line(300f, 100f, 200f, 300f))
        tool("tool" to "arrow", "inputMode" to "jetpackPressure")
        host.drag(1, listOf(100f to 400f, 200f to 410f, 300f to 402f))
        tool("tool" to "rectangle")
        host.drag(1, listOf(100f to 500f, 150f to 560f, 201f to 598f))
        tool("tool" to "tape")
        host.drag(1, line(700f, 100f, 300f, 400f))
        val marks = marks()
        // Tool codes appear in drawing order: pen 1, marker 6, pencil 13, arrow 5, rectangle 2 and
        // tape 11.
        assertEquals(listOf(1, 6, 13, 5, 2, 11), marks.map { it.getInt("tool") })
        val pen = marks[0]
        assertEquals(listOf(1.0, 0.0, 0.0), (0..2).map { pen.getJSONArray("color").getDouble(it) })
        // The pen keeps every sample, from the touch-down point on.
        assertEquals(4, pen.getJSONArray("points").length())
        assertEquals(1, marks[1].getInt("pattern"))
        // The arrow snapped to horizontal, the near-square rectangle to a square page box.
        val arrow = marks[3].getJSONArray("points")
        // The arrow's first and second points share one y, although its samples varied by up to 10
        // pixels.
        assertEquals(arrow.getJSONArray(0).getDouble(1), arrow.getJSONArray(1).getDouble(1), 1e-6)
        val box = marks[4].getJSONArray("points")
        val page = editor.pages[0]
        // The box's width and height in page points must match within half a point, although the
        // drag spanned 101 by 98 view pixels.
        assertEquals((box.getJSONArray(1).getDouble(0) - box.getJSONArray(0).getDouble(0)) * page.width,
            (box.getJSONArray(1).getDouble(1) - box.getJSONArray(0).getDouble(1)) * page.height, 0.5)
        // No finished strokes are left waiting in the ink handler once the drags are committed.
        assertTrue(editor.inkHandler!!.finishedStrokes.isEmpty())
        assertEquals(true, (call("state") as Map<*, *>)["canUndo"])
    }

    @Test
    fun pressurePenWithAStylusDrawsALiveRibbonAndKeepsPressures() {
        // A wide pen with pressure smoothing; the stylus drag below is expected to switch the view
        // into pressure mode.
        tool("tool" to "pen", "pressureSmoothing" to 2.0, "width" to 20.0)
        val view = host.views.getValue(1).view
        // beforeUp runs while the stylus is still down, so the draw inside it paints the stroke in
        // progress, and its preview path must not be empty.
        host.drag(1, line(150f, 100f, 140f, 180f, 220f, 260f), stylus = true, beforeUp = {
            assertTrue(editor.strokeView.pressureActive)
            view.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, 900, android.graphics.Bitmap.Config.ARGB_8888)))
            assertFalse(editor.previewRenderer.path.isEmpty)
        })
        val pen = marks().single()
        assertTrue(pen.has("pressures"))
        // The smoothed stroke still ends where the stylus lifted.
        val end = pen.getJSONArray("points").let { it.getJSONArray(it.length() - 1) }
        // Converts the last sample, x 260 and y 150, from view coordinates to page 0; the stored
        // final point must match it within 1e-4.
        val lifted = editor.strokeView.toPagePoint(0, 260f, 150f)
        assertEquals(lifted.x.toDouble(), end.getDouble(0), 1e-4)
        // The stabilizer is cleared once the stroke is committed.
        assertTrue(editor.strokeView.stabilizer == null)
        // The ribbon is filled where an end disk and its bridge overlap.
        val shot = android.graphics.Bitmap.createBitmap(600, 900, android.graphics.Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(shot))
        // Pixel (255, 150) lies between the last two samples; a red channel under 100 shows that
        // ink covers it.
        assertTrue(android.graphics.Color.red(shot.getPixel(255, 150)) < 100)
    }

    @Test
    fun aStrokeHeldStillBecomesAStraightShape() {
        tool("tool" to "pen", "strokeDelayMs" to 20)
        // The main looper is advanced 50 ms before the lift, past the 20 ms stroke delay, so a
        // pending shape exists. After the lift the only mark has tool code 4.
        host.drag(1, listOf(100f to 300f, 160f to 305f, 230f to 300f, 300f to 310f), beforeUp = {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            assertTrue(editor.strokeView.pendingShape != null)
        })
        assertEquals(4, marks().single().getInt("tool"))
    }

    @Test
    fun erasersCutOrRemoveStrokes() {
        tool("tool" to "pen")
        // A pen stroke along row 200 from x 100 to x 500.
        host.drag(1, line(200f, 100f, 200f, 300f, 400f, 500f))
        tool("tool" to "eraser", "eraser" to "partial")
        // A partial eraser crossing the stroke at x 300 cuts it into two strokes.
        host.drag(1, listOf(300f to 150f, 300f to 250f))
        assertEquals(2, marks().size)
        tool("tool" to "eraser", "eraser" to "whole")
        // The whole-stroke eraser at x 150 touches only the left piece and removes it.
        host.drag(1, listOf(150f to 150f, 150f to 250f))
        assertEquals(1, marks().size)
        // One gesture is one undo step: undo brings back the half it removed.
        assertEquals(true, call("undo"))
        assertEquals(2, marks().size)
    }

    @Test
    fun selectionEditsAndPageCommands() {
        tool("tool" to "rectangle")
        host.drag(1, listOf(100f to 200f, 200f to 260f, 300f to 300f))
        // A tap on nothing selects nothing.
        tool("tool" to "select")
        host.drag(1, listOf(450f to 700f, 450f to 700f))
        // optInt gives 0 when the selection state has no count field.
        assertEquals(0, editor.selectionState.optInt("count"))
        // A rectangle around the shape selects it; a drag from inside moves it.
        host.drag(1, listOf(60f to 150f, 200f to 250f, 350f to 350f))
        assertEquals(1, editor.selectionState.getInt("count"))
        val before = marks().single().getJSONArray("points").getJSONArray(0).getDouble(0)
        // Starting at (200, 250), inside the selection, the drag moves the shape 100 pixels to the
        // right, so its first x grows.
        host.drag(1, listOf(200f to 250f, 230f to 250f, 300f to 250f))
        assertTrue(marks().single().getJSONArray("points").getJSONArray(0).getDouble(0) > before)
        assertEquals(true, call("selectionStyle", mapOf("color" to listOf(0.0, 0.0, 1.0), "width" to 6.0)))
        assertEquals(6.0, marks().single().getDouble("width"), 0.0)
        assertEquals(true, call("selectionAction", mapOf("action" to "duplicate")))
        assertEquals(2, marks().size)
        // An unknown action answers with an error rather than false.
        assertTrue(host.editor(1, "selectionAction", mapOf("action" to "shuffle")) is Reply.Error)

        tool("tool" to "tape")
        host.drag(1, line(600f, 100f, 300f))
        // Reveals the tape on page 0, which the last mark then reports.
        assertEquals(true, call("tapeReveal", mapOf("revealed" to true, "page" to 0)))
        assertTrue(marks().last().getBoolean("revealed"))
        assertEquals(true, call("bookmark", mapOf("page" to 0, "enabled" to true)))
        // Inserting after page 0 adds a second page, and the bookmark stays on the first page.
        assertEquals(true, call("insertPage", mapOf("after" to 0)))
        assertEquals(2, editor.pages.size)
        assertTrue(editor.pages[0].bookmarked)

        // Undo runs out at the document's opening state.
        while (call("undo") == true) Unit
        // Undo also removes the inserted page and every mark; one more undo returns false, and
        // redo then succeeds.
        assertEquals(1, editor.pages.size)
        assertEquals(false, call("undo"))
        assertTrue(marks().isEmpty())
        assertEquals(true, call("redo"))
    }

    @Test
    fun lassoSelectionCornerResizeAndStickyNotes() {
        tool("tool" to "ellipse")
        host.drag(1, listOf(200f to 300f, 250f to 350f, 300f to 420f))
        // A polyline lasso around the shape selects it.
        tool("tool" to "select", "polyline" to true)
        // The polyline's last point, (150, 260), stops just short of its first, (150, 250).
        host.drag(1, listOf(150f to 250f, 350f to 250f, 350f to 470f, 150f to 470f, 150f to 260f))
        assertEquals(1, editor.selectionState.getInt("count"))
        // Dragging the bottom-right corner handle resizes it.
        val bounds = editor.selectionBounds()!!
        val page = editor.pages[0]
        // Selection bounds are page fractions, so they are scaled by the page size before
        // conversion to view pixels for page 0.
        val corner = editor.strokeView.pagePointToView(page, 0, (bounds.right * page.width).toFloat(), (bounds.bottom * page.height).toFloat())
        val width = bounds.width()
        // Dragging the corner handle 100 pixels right and 50 down must widen the selection by more
        // than 30 percent.
        host.drag(1, listOf(corner.x to corner.y, corner.x + 40f to corner.y, corner.x + 100f to corner.y + 50f))
        assertTrue(editor.selectionBounds()!!.width() > width * 1.3f)
        // A tap with the sticky-note tool leaves a note.
        tool("tool" to "stickyNote")
        host.drag(1, listOf(400f to 600f, 400f to 600f))
        // The note is the last mark, with tool code 12.
        assertEquals(12, marks().last().getInt("tool"))
    }

    @Test
    fun toolResetRestoresTheDefaultsOnceQueuedWorkIsDone() {
        tool("tool" to "marker", "width" to 9.0, "color" to listOf(0.0, 1.0, 0.0))
        // With reset true the tool returns to the pen at width 2.0, and no reset is left pending
        // once the call returns.
        val state = call("resetTool", mapOf("reset" to true)) as Map<*, *>
        assertEquals("pen", state["tool"])
        assertEquals(2.0, editor.strokeWidth, 0.0)
        assertFalse(editor.pendingReset)
        tool("tool" to "marker")
        // With reset false the current marker tool is kept.
        assertEquals("marker", (call("resetTool", mapOf("reset" to false)) as Map<*, *>)["tool"])
    }
}
