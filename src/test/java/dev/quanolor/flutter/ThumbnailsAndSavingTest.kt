/*
 * Tests page thumbnails and saving for editors opened with a red pen of width 8 in legacy input
 * mode, so each drag leaves one stroke. Thumbnails come back as PNG bytes, which are decoded to a
 * bitmap and searched for the stroke's red pixels. A thumbnail for a page that changes before the
 * reply arrives fails as stale. flush and checkpoint return snapshot bytes that reopen as a new
 * editor with the same drawing. Autosave with a documentId leaves a local copy that a later open
 * prefers, and a save that cannot write fails both save and flush.
 */
package dev.quanolor.flutter

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import host.FlutterHost
import host.Pdfs
import host.Reply
import org.json.JSONArray
import org.junit.Assert.assertEquals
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
class ThumbnailsAndSavingTest {
    private val host = FlutterHost(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()
    private val pdf = Pdfs.make("One", "Two")

    /**
     * Every editor here gets the same pen, so each drag becomes exactly one mark on page 0.
     */
    private fun open(id: Int, args: Map<String, Any?>) = host.openEditor(id, args).also {
        host.editor(id, "setTool", mapOf("tool" to "pen", "color" to listOf(1.0, 0.0, 0.0), "width" to 8.0, "inputMode" to "legacy"))
    }

    @Test
    fun thumbnailsShowThePageWithItsAnnotations() {
        open(1, mapOf("pdf" to pdf))
        host.drag(1, listOf(100f to 400f, 300f to 400f, 500f to 400f))
        val png = (host.editor(1, "thumbnail", mapOf("page" to 0)) as Reply.Success).value as ByteArray
        val thumb = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(384, thumb.width)
        // Scales the drag's y of 400 by the thumbnail height over 900 and then by 900 over 842, in
        // integer steps from left to right. Six rows of slack either way absorb the rounding.
        val row = thumb.height * 400 / 900 * 900 / 842
        assertTrue((0 until thumb.width).any { x -> (row - 6..row + 6).any { y -> thumb.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) < 80 } } })
        val second = (host.editor(1, "thumbnail", mapOf("page" to 1)) as Reply.Success).value as ByteArray
        // Page 1 has different text and no stroke, so its PNG bytes must differ.
        assertTrue(!second.contentEquals(png))
    }

    @Test
    fun aThumbnailOfAPageThatChangesMeanwhileIsStale() {
        open(1, mapOf("pdf" to pdf))
        // callLater sends the request without waiting, which lets insertPage change the document
        // before the reply arrives.
        val thumbnail = host.callLater("study_pdf/editor/1", "thumbnail", mapOf("page" to 0))
        host.editor(1, "insertPage", mapOf("after" to 0))
        host.idleUntil { thumbnail() != null }
        assertEquals("thumbnail_stale", (thumbnail() as Reply.Error).code)
    }

    @Test
    fun aFlushedSnapshotReopensAndAutosaveKeepsALocalRecovery() {
        val editor = open(1, mapOf("pdf" to pdf, "documentId" to "notes", "autoSave" to true))
        host.drag(1, listOf(100f to 400f, 300f to 400f, 500f to 400f))
        val flushed = (host.editor(1, "flush") as Reply.Success).value as Map<*, *>
        // One stroke gives revision 1, and save then reports that revision as saved, as a Long.
        assertEquals(1, flushed["revision"])
        assertEquals(mapOf("revision" to 1L, "saveState" to "saved"), (host.editor(1, "save") as Reply.Success).value)
        // Opening with snapshot bytes restores the drawing and reports its source as server.
        val reopened = open(2, mapOf("pdf" to pdf, "snapshot" to flushed["bytes"]))
        assertEquals(1, JSONArray(NativeCore.drawData(reopened.nativeHandle, 0)).length())
        assertEquals("server", reopened.source)

        // The autosave left a recovery: the same document opens with the drawing, from local storage.
        host.disposeView(1)
        val recovered = open(3, mapOf("pdf" to pdf, "documentId" to "notes"))
        assertEquals(1, JSONArray(NativeCore.drawData(recovered.nativeHandle, 0)).length())
        assertEquals("local", recovered.source)
        // The recovered editor reports the same saved revision as the original.
        assertEquals(editor.savedRevision, recovered.savedRevision)
    }

    @Test
    fun aCheckpointCommitsInputAndEncodesTheState() {
        open(1, mapOf("pdf" to pdf))
        // With nothing in progress there is nothing to commit, so no checkpoint.
        assertEquals(null, ((host.editor(1, "checkpoint") as Reply.Success).value as Map<*, *>)["id"])
        var checkpoint: Map<*, *>? = null
        // beforeUp runs while the finger is still down, so the stroke is still in progress when
        // the checkpoint is requested, and the checkpoint commits it.
        host.drag(1, listOf(100f to 400f, 200f to 400f, 300f to 400f), beforeUp = {
            checkpoint = (host.editor(1, "checkpoint", mapOf("selection" to listOf(0))) as Reply.Success).value as Map<*, *>
        })
        assertTrue((checkpoint!!["id"] as String).startsWith("checkpoint-1-"))
        assertEquals(1, JSONArray(NativeCore.drawData(host.plugin.editorViews.getValue(1).nativeHandle, 0)).length())
        // Checkpoint bytes reopen with the committed stroke, just as flush bytes do.
        val reopened = open(2, mapOf("pdf" to pdf, "snapshot" to checkpoint!!["bytes"]))
        assertEquals(1, JSONArray(NativeCore.drawData(reopened.nativeHandle, 0)).length())
    }

    @Test
    fun aSaveThatCannotWriteFailsItsWaitersAndTheFlush() {
        val editor = open(1, mapOf("pdf" to pdf, "documentId" to "notes", "autoSave" to true))
        // A plain file put in place of the document's folder makes every later write into it fail.
        val folder = editor.document!!.directory
        folder.deleteRecursively()
        folder.writeText("not a folder")
        host.drag(1, listOf(100f to 400f, 300f to 400f))
        // save answers an error whose message is meant for the user, and saveState becomes failed.
        val saved = host.editor(1, "save") as Reply.Error
        assertEquals("Could not save encrypted notes. Keep the document open and retry.", saved.message)
        assertEquals("failed", editor.saveState)
        val flushed = host.editor(1, "flush") as Reply.Error
        // flush fails too, and its details name the failing step as local_save.
        assertEquals("local_save", (flushed.details as Map<*, *>)["operation"])
    }
}
