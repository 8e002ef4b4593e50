/*
 * Runs the editor's annotation storage end to end through a FlutterHost attached to a Robolectric
 * activity, calling editor methods by view id and reading back Reply.Success or Reply.Error.
 * prepare creates an editor view and a session for the fixed two-page PDF. operation wraps each
 * annotation call with that session's token and the shared scope, so every later call depends on
 * the prepare before it. The tests cover encrypted object storage, two sync journals with digest
 * checks, compare-and-write on the editor journal, the per-owner cipher and the preparation of
 * legacy notes.
 */
package dev.quanolor.flutter

import android.app.Activity
import android.os.Looper
import digest.toHex
import host.FlutterHost
import host.Pdfs
import host.Reply
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AnnotationStorageTest {
    private val host = FlutterHost(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()
    private val pdf = Pdfs.make("One", "Two")
    /**
     * The source entry is the hex of the PDF bytes, and the same scope travels with every
     * operation.
     */
    private val scope = mapOf("source" to pdf.toHex(), "document" to "doc-key", "legacy" to "legacy-key")
    private val note = "margin note".toByteArray()
    /**
     * Kind 5 is not the checkpoint kind, which is why pinning this reference fails later.
     */
    private val reference = mapOf("kind" to 5, "size" to note.size, "hash" to note.toHex())

    private fun prepare(id: Int): Map<*, *> {
        host.createView("study_pdf/editor", id, null, 600, 900)
        // The returned map carries the token that operation sends back, and for a fresh store its
        // root is null.
        return (host.editor(id, "prepareSession", mapOf("documentId" to "notes", "revisionId" to "r1", "pdf" to pdf, "scope" to scope))
            as Reply.Success).value as Map<*, *>
    }

    /**
     * token and scope come first and the given pairs are added after them, so a pair with the same
     * key replaces the default.
     */
    private fun operation(id: Int, session: Map<*, *>, name: String, vararg values: Pair<String, Any?>) =
        host.editor(id, "annotation", mapOf("operation" to name, "values" to mapOf("token" to session["token"], "scope" to scope) + values))

    @Test
    fun objectsSurviveTheSessionAndAreSealedOnDisk() {
        val session = prepare(1)
        assertEquals(null, session["root"])
        assertEquals(Reply.Success(null), operation(1, session, "importAnnotationObject", "reference" to reference, "bytes" to note))
        assertArrayEquals(note, (operation(1, session, "readAnnotationObject", "reference" to reference) as Reply.Success).value as ByteArray)
        // Exactly one .obj file exists under the objects directory after a single import.
        val stored = File(RuntimeEnvironment.getApplication().noBackupFilesDir, "study_pdf_objects").walkTopDown().filter { it.name.endsWith(".obj") }.single()
        // Decoding as ISO-8859-1 maps each byte to one char, so the plaintext would be found if it
        // had been written as is.
        assertFalse(String(stored.readBytes(), Charsets.ISO_8859_1).contains("margin note"))
        // A wrong token fails the operation and closes the editor.
        val stale = host.editor(1, "annotation", mapOf("operation" to "containsAnnotationObject",
            "values" to mapOf("token" to "old", "scope" to scope, "reference" to reference))) as Reply.Error
        assertEquals("object_io", (stale.details as Map<*, *>)["operation"])
        assertTrue(host.plugin.editorViews.getValue(1).closed.get())

        // View 1 was closed by the failure, so it is disposed and the next session uses view 2.
        host.disposeView(1)
        val again = prepare(2)
        // The object imported through view 1 is still found from a new session on view 2.
        assertEquals(Reply.Success(true), operation(2, again, "containsAnnotationObject", "reference" to reference))
        // The document opens from the session's objects, and a page can be prepared for editing.
        assertEquals("local", ((host.editor(2, "open", mapOf("pdf" to pdf, "documentId" to "notes", "revisionId" to "r1")) as Reply.Success).value as Map<*, *>)["source"])
        val page = (host.editor(2, "preparePage", mapOf("page" to 1, "documentId" to 3, "layerId" to 1)) as Reply.Success).value as Map<*, *>
        assertEquals(1, page["page"])
        assertEquals(1, host.plugin.editorViews.getValue(2).currentPage)

        // An editor closed while a session is being prepared releases the prepared session.
        host.createView("study_pdf/editor", 3, null, 600, 900)
        val closing = host.plugin.editorViews.getValue(3)
        shadowOf(Looper.getMainLooper()).idle()
        // callLater returns a function that gives the reply, or null while the reply is still
        // pending.
        val retired = host.callLater("study_pdf/editor/3", "prepareSession", mapOf("documentId" to "retired", "pdf" to pdf, "scope" to scope))
        // Only the first queued task runs; the rest stay on the looper until idleUntil drains it.
        shadowOf(Looper.getMainLooper()).runOneTask()
        // The main looper is held back here, so the worker's publication is awaited without idleUntil.
        val end = System.currentTimeMillis() + 20_000
        // Polls every 2 ms for up to 20 s until the worker sets annotationSession.
        while (closing.annotationSession == null && System.currentTimeMillis() < end) Thread.sleep(2)
        closing.close()
        host.idleUntil { retired() != null }
        assertEquals("Annotation preparation retired", (retired() as Reply.Error).message)
        // The reply is an error and the handle reads 0, so the session was both refused and freed.
        assertEquals(0L, closing.annotationSession!!.nativeHandle)
    }

    @Test
    fun sessionJournalsWorkAndBadArgumentsAreRefused() {
        val session = prepare(1)
        assertEquals(Reply.Success(null), operation(1, session, "writeObjectSyncJournal", "bytes" to "j".toByteArray()))
        // The object journal returns exactly the bytes written.
        assertArrayEquals("j".toByteArray(), (operation(1, session, "readObjectSyncJournal") as Reply.Success).value as ByteArray)
        assertEquals(Reply.Success("r".toByteArray().toHex()), operation(1, session, "writeLegacySyncJournal", "bytes" to "r".toByteArray()))
        // The legacy write returns the toHex value of its bytes, and a later read reports that
        // same value as digest.
        assertEquals("r".toByteArray().toHex(), ((operation(1, session, "readLegacySyncJournal") as Reply.Success).value as Map<*, *>)["digest"])
        // Only checkpoints (kind 3) can be pinned; journals must be 1..8192 bytes; digests are SHA-256 hex.
        assertTrue(operation(1, session, "pinAnnotationCandidate", "reference" to reference) is Reply.Error)
        // 8193 bytes is one past the 8192 limit.
        assertTrue(operation(1, session, "writeObjectSyncJournal", "bytes" to ByteArray(8193)) is Reply.Error)
        // ABC is too short to be a SHA-256 hex digest, so the write is refused.
        assertTrue(operation(1, session, "writeLegacySyncJournal", "bytes" to "s".toByteArray(), "expectedDigest" to "ABC") is Reply.Error)
        // compact is not one of the editor's operations.
        assertEquals("Unsupported annotation operation", (operation(1, session, "compact", "reference" to reference) as Reply.Error).message)
    }

    @Test
    fun theSyncJournalIsCompareAndWrite() {
        host.createView("study_pdf/editor", 1, null, 600, 900)
        host.editor(1, "open", mapOf("pdf" to pdf, "documentId" to "journal"))
        // The first write needs no expectedDigest because no journal exists yet.
        val first = (host.editor(1, "writeJournal", mapOf("bytes" to "v1".toByteArray())) as Reply.Success).value
        assertEquals("v1".toByteArray().toHex(), first)
        // Once a journal exists, a write without expectedDigest fails.
        assertTrue(host.editor(1, "writeJournal", mapOf("bytes" to "v2".toByteArray())) is Reply.Error)
        assertEquals(Reply.Success("v2".toByteArray().toHex()), host.editor(1, "writeJournal", mapOf("bytes" to "v2".toByteArray(), "expectedDigest" to first)))
        // first is stale after v2 was written, so the conflict code is returned and v2 is kept.
        assertEquals("journal_conflict", (host.editor(1, "writeJournal", mapOf("bytes" to "v3".toByteArray(), "expectedDigest" to first)) as Reply.Error).code)
        val read = (host.editor(1, "readJournal") as Reply.Success).value as Map<*, *>
        assertArrayEquals("v2".toByteArray(), read["bytes"] as ByteArray)
        // No journal operation is left pending once the replies have returned.
        assertEquals(0, host.plugin.editorViews.getValue(1).pendingJournalOps)
    }

    @Test
    fun theCipherKeepsOneKeyPerOwnerAndRejectsForeignEnvelopes() {
        keystore.AndroidKeyStoreProvider.install()
        // Owner ids are 64 hex characters; NOT-HEX below is refused when the cipher is built.
        val owner = "a".repeat(64)
        val directory = File(RuntimeEnvironment.getApplication().noBackupFilesDir, "cipher").apply { mkdirs() }
        val cipher = AndroidAnnotationCipher(owner, directory) {}
        val sealed = cipher.seal("secret".toByteArray(), "ctx".toByteArray())
        // A second cipher for the same owner and directory opens the envelope, so the key is not
        // tied to the first instance.
        assertArrayEquals("secret".toByteArray(), AndroidAnnotationCipher(owner, directory) {}.open(sealed, "ctx".toByteArray()))
        // The context bytes must match the ones used to seal.
        assertThrows(Exception::class.java) { cipher.open(sealed, "other".toByteArray()) }
        // Changing the last byte of the envelope makes opening fail.
        sealed[sealed.size - 1] = (sealed[sealed.size - 1] + 1).toByte()
        assertThrows(Exception::class.java) { cipher.open(sealed, "ctx".toByteArray()) }
        assertThrows(IllegalStateException::class.java) { AndroidAnnotationCipher("NOT-HEX", directory) {} }
        // Another owner's key cannot open this owner's envelopes.
        val other = AndroidAnnotationCipher("b".repeat(64), File(directory, "../cipher-b").apply { mkdirs() }) {}
        // This failure is specifically IllegalStateException, unlike the generic failures above.
        assertThrows(IllegalStateException::class.java) { other.open(cipher.seal("x".toByteArray(), "ctx".toByteArray()), "ctx".toByteArray()) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun legacyNotesArePreparedAndAddedOrRefusedWhole() {
        host.createView("study_pdf/editor", 1, null, 600, 900)
        // The 16-byte ids, filled with 1 and with 2, keep the two marks distinct.
        val ink = mapOf("page" to 0, "kind" to "ink", "id" to ByteArray(16) { 1 }, "color" to listOf(1.0, 0.0, 0.0), "width" to 2.0,
            "alpha" to 1.0, "points" to listOf(listOf(100.0, 500.0), listOf(300.0, 400.0)))
        val text = mapOf("page" to 0, "kind" to "textAppearance", "id" to ByteArray(16) { 2 }, "color" to listOf(0.0, 0.0, 0.0),
            "width" to 1.0, "alpha" to 1.0, "points" to listOf(listOf(100.0, 300.0), listOf(400.0, 300.0), listOf(400.0, 360.0), listOf(100.0, 360.0)),
            "textAppearance" to mapOf("background" to listOf(1.0, 1.0, 0.8), "border" to listOf(0.0, 0.0, 0.0), "borderWidth" to 1.0,
                "padding" to listOf(4.0, 4.0, 4.0, 4.0)),
            "textPayload" to mapOf("text" to "Legacy", "fontFamily" to "sans-serif", "fontSize" to 18.0, "bold" to false, "italic" to false,
                "alignment" to 0, "color" to listOf(0.0, 0.0, 0.0)))
        val prepared = (host.editor(1, "prepareLegacy", mapOf("pdf" to pdf, "marks" to listOf(ink, text))) as Reply.Success).value as ByteArray
        // The packet from prepareLegacy is passed to open as legacy.
        host.editor(1, "open", mapOf("pdf" to pdf, "legacy" to prepared))
        val editor = host.plugin.editorViews.getValue(1)
        // drawData for page 0 must list exactly these two tool values, in this order.
        assertEquals(listOf(1, 14), JSONArray(NativeCore.drawData(editor.nativeHandle, 0)).let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("tool") } })
        // Adding the notes counts as one unsaved edit, so revision is one past savedRevision.
        assertEquals(editor.savedRevision + 1, editor.revision)

        // A colour out of range fails the whole packet.
        val refused = host.editor(1, "prepareLegacy", mapOf("pdf" to pdf, "marks" to listOf(ink, text + ("textAppearance" to
            (text["textAppearance"] as Map<*, *> + ("background" to listOf(2.0, 0.0, 0.0))))))) as Reply.Error
        assertEquals("Legacy notes could not be prepared. Original annotations retained.", refused.message)
        assertEquals("legacy_prepare", (refused.details as Map<*, *>)["operation"])
        // preparingLegacy is cleared even when preparation fails.
        assertFalse(editor.preparingLegacy)

        // Top padding keeps the top rows of a text note blank; the text starts below it.
        val image = LegacyTextRasterizer().invoke(text + ("textAppearance" to mapOf("borderWidth" to 0.0, "padding" to listOf(0.0, 30.0, 0.0, 0.0))))
        // inked gives the highest alpha in row y, reading the fourth byte of each RGBA pixel.
        val inked = { y: Int -> (0 until image.width).maxOf { image.rgba[(y * image.width + it) * 4 + 3].toInt() and 255 } }
        // Padding of 30 is scaled from the note's height of 60 (y from 300 to 360) to the image
        // height; a 120-pixel image gives 60 blank rows.
        val padded = 30 * image.height / 60
        assertEquals(0, (0 until padded).maxOf(inked))
        assertTrue((padded until image.height).maxOf(inked) > 0)
    }
}
