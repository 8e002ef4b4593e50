/*
 * Drives the PDF editor platform view end to end under Robolectric with native graphics, through a
 * host attached to a set-up activity. Each test first creates the view and then sends it an "open"
 * call. It then checks the returned state, the editor's fields and pixels drawn into bitmaps.
 * Drawing takes two passes because the first draw only queues page or tile renders; the test waits
 * for the matching cache to fill before drawing again. Touch input goes through the host's drag
 * helper or through the raw two-finger event builder defined here.
 */
package dev.quanolor.flutter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import host.FlutterHost
import host.Pdfs
import host.Reply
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
class DocumentViewTest {
    /**
     * The activity controller is kept so the lifecycle steps can later pause and stop the
     * activity.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val host = FlutterHost(controller.get()).attach()
    /**
     * One two-page document for the test; JUnit builds a fresh instance of this class, and so a
     * fresh host and document, for every test.
     */
    private val pdf = Pdfs.make("First page", "Second page")

    private fun open(id: Int, args: Map<String, Any?>): Reply {
        // The 600 by 900 pixel view must exist under this id before the "open" call, which targets
        // the same id.
        host.createView("study_pdf/editor", id, null, 600, 900)
        return host.editor(id, "open", args)
    }

    /** Draws the view twice, as frames do: the first asks for page renders, the second shows them. */
    private fun screenshot(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Waits on the first registered editor's page cache; in the preview test that is the
        // editor the preview is attached to.
        val editor = host.plugin.editorViews.values.first()
        host.idleUntil { editor.pageCache.isNotEmpty() }
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun twoFingerDrag(view: View, fromY: Float, toY: Float, spread: Float = 0f) {
        val time = android.os.SystemClock.uptimeMillis()
        var step = 0
        fun event(action: Int, count: Int, y: Float): android.view.MotionEvent {
            val properties = Array(count) { android.view.MotionEvent.PointerProperties().apply { id = it; toolType = android.view.MotionEvent.TOOL_TYPE_FINGER } }
            // The fingers move apart by [spread] over the moves.
            val apart = spread * minOf(maxOf(step++ - 1, 0), 2) / 2
            // Each finger shifts by half of apart, so x0 = 200 - apart/2 and x1 = 400 + apart/2.
            // With spread 200, the gap goes 200, 200, 300, 400 and 400 over the down,
            // pointer-down, two moves and pointer-up. That doubling of the gap is what the zoom
            // check expects to raise the zoom by more than 1.2 times.
            val coords = Array(count) { android.view.MotionEvent.PointerCoords().apply { x = 200f + (200f + apart) * it - apart / 2; this.y = y; pressure = 1f; size = 1f } }
            return android.view.MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0x1002, 0)
        }
        // Packs pointer index 1 into the action bits so the second finger goes down as its own
        // pointer; the pointer-up below is built the same way.
        val pointer2 = android.view.MotionEvent.ACTION_POINTER_DOWN or (1 shl android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        listOf(event(android.view.MotionEvent.ACTION_DOWN, 1, fromY), event(pointer2, 2, fromY),
            event(android.view.MotionEvent.ACTION_MOVE, 2, (fromY + toY) / 2), event(android.view.MotionEvent.ACTION_MOVE, 2, toY),
            event(android.view.MotionEvent.ACTION_POINTER_UP or (1 shl android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, toY),
            event(android.view.MotionEvent.ACTION_UP, 1, toY)).forEach {
            // Each event is dispatched before recycle returns it to the pool, so nothing may touch
            // it after this loop.
            view.dispatchTouchEvent(it)
            it.recycle()
        }
    }

    /**
     * A loose test for the bluish bar: high blue and low red, so a white background and dark text
     * both fail it.
     */
    private fun isBlue(pixel: Int) = Color.blue(pixel) > 150 && Color.red(pixel) < 120

    @Test
    fun openLaysOutAndRendersThePages() {
        // The cast fails the test if open answers with an error instead of a state map.
        val state = (open(1, mapOf("pdf" to pdf, "documentId" to "doc")) as Reply.Success).value as Map<*, *>
        assertEquals(2, state["pageCount"])
        val first = (state["pages"] as List<*>)[0] as Map<*, *>
        // Page sizes come back as Doubles in points and are rounded before comparing; rotation is
        // compared as it comes.
        assertEquals(listOf(595, 842, 0), listOf(Math.round(first["width"] as Double).toInt(), Math.round(first["height"] as Double).toInt(), first["rotation"]))
        val editor = host.plugin.editorViews.getValue(1)
        // After a successful open the editor holds a non-zero native handle and is no longer busy.
        assertTrue(editor.loaded && editor.nativeHandle != 0L && !editor.busy)

        // Fitted to the width, the first page's blue bar shows near its bottom.
        val strokeView = editor.strokeView
        assertEquals(strokeView.fitZoom, strokeView.zoom)
        val shot = screenshot(host.views.getValue(1).view)
        // The bar is expected 80 points above the bottom of the 842-point page, so at zoom z it
        // sits at row 762 times z. Row 100, near the top, must not be blue.
        val barY = ((842 - 80) * strokeView.zoom).toInt()
        assertTrue(isBlue(shot.getPixel(300, barY)))
        assertFalse(isBlue(shot.getPixel(300, 100)))

        // A finger drag with the hand tool scrolls the pages.
        host.editor(1, "setTool", mapOf("tool" to "hand"))
        // Dragging upward from row 800 to row 200 moves the content, so the vertical scroll offset
        // grows.
        host.drag(1, listOf(300f to 800f, 300f to 500f, 300f to 200f))
        assertTrue(strokeView.contentScrollY > 0f)
        // Two fingers scroll with any tool, through the editor's gesture detector.
        host.editor(1, "setTool", mapOf("tool" to "pen"))
        val scrolled = strokeView.contentScrollY
        twoFingerDrag(host.views.getValue(1).view, 400f, 300f)
        // Both fingers move from row 400 to row 300, 100 pixels up, so the scroll must grow by 100
        // within one pixel.
        assertEquals(scrolled + 100f, strokeView.contentScrollY, 1f)
        // Fingers moving apart zoom in.
        val zoom = strokeView.zoom
        twoFingerDrag(host.views.getValue(1).view, 400f, 400f, spread = 200f)
        assertTrue(strokeView.zoom > zoom * 1.2f)
        // Neither two-finger gesture left a mark on page 0, even though the pen was the active
        // tool.
        assertEquals("[]", NativeCore.drawData(editor.nativeHandle, 0))
        // goToPage takes a zero-based index, here the second page.
        host.editor(1, "goToPage", mapOf("page" to 1))
        assertEquals(1, editor.currentPage)

        // Pausing keeps the rendered pages; stopping releases them.
        controller.pause()
        assertTrue(editor.paused && editor.pageCache.isNotEmpty())
        controller.stop()
        assertTrue(editor.pageCache.isEmpty())
    }

    @Test
    fun zoomedInPagesAreRenderedAsTiles() {
        open(1, mapOf("pdf" to pdf))
        val strokeView = host.plugin.editorViews.getValue(1).strokeView
        // At five times the fit zoom the view is expected to draw from the tile cache rather than
        // the page cache.
        strokeView.zoom = strokeView.fitZoom * 5
        // Puts the bar's row, 762 points times zoom, 450 pixels below the view's top, the middle
        // of the 900-pixel view. Row 460 is checked below, just inside the bar.
        strokeView.contentScrollY = (842 - 80) * strokeView.zoom - 450
        strokeView.clampScroll()
        val shot = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888)
        val view = host.views.getValue(1).view
        // The first draw queues tile renders, the wait lets them finish, and the second draw
        // paints them.
        view.draw(Canvas(shot))
        val editor = host.plugin.editorViews.getValue(1)
        host.idleUntil { editor.tileCache.isNotEmpty() }
        view.draw(Canvas(shot))
        assertTrue(isBlue(shot.getPixel(300, 460)))
    }

    @Test
    fun pagePreviewShowsOnePageOfAnOpenEditor() {
        open(1, mapOf("pdf" to Pdfs.make("One", "Two", size = org.apache.pdfbox.pdmodel.common.PDRectangle.LETTER)))
        // The preview names its editor and a zero-based page, and it is expected to register
        // itself in that editor's attached views.
        val preview = host.createView("study_pdf/page-preview", 2, mapOf("editor" to 1, "page" to 1), 300, 400)
        assertTrue(preview.view in host.plugin.editorViews.getValue(1).attachedViews)
        val shot = screenshot(preview.view)
        // Letter fitted into 300x400: 300 wide, centred vertically; the bar is near the page's bottom.
        val scale = 300 / 612f
        // Letter is 612 by 792 points, so the scale is about 0.49 and the page centre sits at row
        // 200. The bar, 396 - 80 = 316 points below the centre, lands near row 200 + 316 × 0.49 ≈
        // 355.
        assertTrue(isBlue(shot.getPixel(150, (200 + (396 - 80) * scale).toInt())))
        // Disposing the preview must remove it from the editor's attached views.
        host.disposeView(2)
        assertTrue(host.plugin.editorViews.getValue(1).attachedViews.isEmpty())
        // Without a live editor the preview is blank.
        assertFalse(host.createView("study_pdf/page-preview", 3, mapOf("editor" to 9, "page" to 0)).view is PageView)
    }

    @Test
    fun brokenBytesFailTheOpenAndFreeTheDocumentPath() {
        // Bytes that are not a PDF fail at the native create step, and the reply's details name
        // that phase.
        val reply = open(1, mapOf("pdf" to "not a pdf".toByteArray(), "path" to "/notes/a.pdf")) as Reply.Error
        assertEquals("study_pdf" to "Cannot open PDF", reply.code to reply.message)
        assertEquals("native_create", (reply.details as Map<*, *>)["phase"])
        val editor = host.plugin.editorViews.getValue(1)
        // The editor entry stays registered, with its save state marked failed and the editor
        // neither busy nor loaded.
        assertEquals("failed", editor.saveState)
        assertFalse(editor.busy || editor.loaded)
        // The failed open gave its path back, so another editor may open it; a third may not.
        assertTrue(open(2, mapOf("pdf" to pdf, "path" to "/notes/a.pdf")) is Reply.Success)
        // Editor 2 now holds the path, so editor 3 is refused with this message.
        assertEquals("Document is open in another editor", (open(3, mapOf("pdf" to pdf, "path" to "/notes/a.pdf")) as Reply.Error).message)
    }

    @Test
    fun readOnlyDocumentsRefuseDrawing() {
        open(1, mapOf("pdf" to pdf, "readOnly" to true))
        // The drag still reaches the read-only editor but leaves no mark on page 0.
        host.drag(1, listOf(100f to 100f, 150f to 150f, 200f to 200f))
        val editor = host.plugin.editorViews.getValue(1)
        assertEquals("[]", NativeCore.drawData(editor.nativeHandle, 0))
        assertEquals(false, ((host.editor(1, "state") as Reply.Success).value as Map<*, *>)["canUndo"])
        // insertPage answers false rather than an error, and the revision counter stays at zero
        // because nothing changed.
        assertEquals(false, (host.editor(1, "insertPage") as Reply.Success).value)
        assertEquals(0L, editor.revision)
    }
}
