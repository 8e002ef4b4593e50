/*
 * Tests photo insertion and diagnostics on a one-page editor opened with auto-save. pick starts
 * the pickPhoto call without waiting for it, then idles the main looper so the call can ask the
 * host for a file. It then delivers the chosen name and bytes and waits for the reply. png builds
 * encoded single-colour PNG bytes for those picks, and images reads the page 0 marks from the
 * native core.
 */
package dev.quanolor.flutter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import host.FlutterHost
import host.Pdfs
import host.Reply
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotosAndDiagnosticsTest {
    private val host = FlutterHost(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()
    private val editor = host.openEditor(1, mapOf("pdf" to Pdfs.make("Notes"), "documentId" to "notes", "autoSave" to true))

    private fun png(width: Int, height: Int, color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun pick(name: String?, bytes: ByteArray?): Reply {
        // callLater returns a function that yields null until the reply arrives.
        val reply = host.callLater("study_pdf/editor/1", "pickPhoto")
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        host.pick(name, bytes)
        host.idleUntil { reply() != null }
        return reply()!!
    }

    private fun images(): List<JSONObject> = JSONArray(NativeCore.drawData(editor.nativeHandle, 0)).let { a -> (0 until a.length()).map(a::getJSONObject) }

    @Test
    fun aPickedPhotoIsInsertedAndDrawn() {
        val state = (pick("red.png", png(40, 20, Color.RED)) as Reply.Success).value as Map<*, *>
        assertEquals("select", state["tool"])
        // After an insert the tool switches to select, and the new image is the one selected item.
        assertEquals(1, state["selection"])
        // The insert is saved like any other change.
        assertEquals(mapOf("revision" to 1L, "saveState" to "saved"), (host.editor(1, "save") as Reply.Success).value)
        val image = images().single()
        // Images are stored as marks with tool code 14 and keep their pixel size, 40 by 20.
        assertEquals(14, image.getInt("tool"))
        assertEquals(40 to 20, image.getInt("imageWidth") to image.getInt("imageHeight"))
        // The image is drawn once its pixels are loaded.
        val view = host.views.getValue(1).view
        val shot = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        // The first draw starts loading the image pixels; the second paints them once
        // renderedImages is non-empty.
        host.idleUntil { editor.renderedImages.size() > 0 }
        view.draw(Canvas(shot))
        val corners = image.getJSONArray("points")
        val page = editor.pages[0]
        val zoom = editor.strokeView.zoom
        // Points 0 and 2 are opposite corners, so their mean is the image centre in page
        // fractions. That centre is scaled to page points and then by the zoom, with page 0's left
        // offset added.
        val x = ((corners.getJSONArray(0).getDouble(0) + corners.getJSONArray(2).getDouble(0)) / 2 * page.width * zoom + editor.strokeView.pageLeft(0) * zoom).toInt()
        val y = ((corners.getJSONArray(0).getDouble(1) + corners.getJSONArray(2).getDouble(1)) / 2 * page.height * zoom).toInt()
        // The centre pixel must be exactly the picked red.
        assertEquals(Color.RED, shot.getPixel(x, y))
    }

    @Test
    fun cancelledPicksAndOtherFilesInsertNothing() {
        // A cancelled pick, with no name and no bytes, succeeds with a null value.
        assertEquals(Reply.Success(null), pick(null, null))
        // A text file is refused with this message.
        assertEquals("Choose an image", (pick("notes.txt", "text".toByteArray()) as Reply.Error).message)
        // Bytes that are not a decodable image fail in the decoder.
        assertTrue(pick("broken.png", "not png".toByteArray()) is Reply.Error)
        assertTrue(images().isEmpty())
        // No task is left running after the failed picks.
        assertEquals(false, editor.taskRunning)
    }

    @Test
    fun largePhotosAreScaledDownAndHugeOnesRefused() {
        pick("wide.png", png(5000, 10, Color.BLUE))
        // A 5000-pixel-wide photo is inserted but stored no wider than 2048 pixels.
        assertTrue(images().single().getInt("imageWidth") <= 2048)
        // The 6000 by 6000 photo is refused, and the earlier image stays the only one.
        assertTrue(pick("huge.png", png(6000, 6000, Color.BLUE)) is Reply.Error)
        assertEquals(1, images().size)
    }

    @Test
    fun diagnosticsReportTimingsAndPipelineState() {
        // A drag first, so there are frame timings to report.
        host.drag(1, listOf(100f to 300f, 200f to 320f))
        val timings = (host.editor(1, "frameTimings") as Reply.Success).value as Map<*, *>
        assertEquals("android", timings["platform"])
        assertTrue((timings["metrics"] as Map<*, *>).containsKey("frameGap"))
        assertEquals("native_ready", ((host.editor(1, "pipelineState") as Reply.Success).value as Map<*, *>)["stage"])
        host.editor(1, "startFrameTimings", mapOf("durationMs" to 1000))
        // Starting timings raises the timer's generation above zero.
        assertTrue(editor.frameTimer.generation > 0)
        host.disposeView(1)
        // Disposing the view stops the frame timer.
        assertEquals(false, editor.frameTimer.active)
    }
}
