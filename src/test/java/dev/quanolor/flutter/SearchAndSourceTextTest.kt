/*
 * Tests the editor's text search and source-text selection over small generated PDFs, sending each
 * method on the channel of editor 1. Search returns a page and bounds for each match and caps the
 * list with a truncated flag. A newer search answers an older one that is still pending with
 * search_cancelled. The bounds from a search give the point that sourceTextSelect takes, and the
 * key it returns gates copy, highlight and comment; a newer selection makes an old key stale.
 * annotationQuery returns a token that annotationTarget and acceptAnnotationTarget use to step
 * through and select matching annotations.
 */
package dev.quanolor.flutter

import android.app.Activity
import host.FlutterHost
import host.Pdfs
import host.Reply
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SearchAndSourceTextTest {
    private val host = FlutterHost(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()

    /**
     * Each argument becomes one page of text in the generated PDF, page 0 first.
     */
    private fun open(vararg pages: String) = host.openEditor(1, mapOf("pdf" to Pdfs.make(*pages)))

    /**
     * The casts assume a successful map reply, so a failing call ends the test with a
     * ClassCastException.
     */
    private fun call(method: String, args: Map<String, Any?> = emptyMap()) = (host.editor(1, method, args) as Reply.Success).value as Map<*, *>

    @Test
    fun searchFindsAWordOnEveryPageAndNothingForAnAbsentOne() {
        open("Photosynthesis turns light", "Light reactions happen")
        // Matching ignores case: light also finds Light on page 1.
        val found = call("search", mapOf("query" to "light"))
        assertEquals(listOf(0, 1), (found["matches"] as List<*>).map { (it as Map<*, *>)["page"] })
        assertEquals(false, found["truncated"])
        assertEquals(emptyList<Any>(), call("search", mapOf("query" to "mitochondria"))["matches"])
        // A blank query gives no matches instead of matching every space.
        assertEquals(emptyList<Any>(), call("search", mapOf("query" to " "))["matches"])
    }

    @Test
    fun searchStopsAt500MatchesAndMarksTheResultTruncated() {
        // Each page has 30 lines of 10 words, so 300 matches a page and 900 in all. The 500 cap is
        // reached partway through page 1, which sets truncated.
        val line = List(10) { "zz" }.joinToString(" ")
        val page = List(30) { line }.joinToString("\n")
        open(page, page, page)
        val found = call("search", mapOf("query" to "zz"))
        assertEquals(500, (found["matches"] as List<*>).size)
        assertEquals(true, found["truncated"])
    }

    @Test
    fun aNewerSearchAnswersTheOlderOneAsCancelled() {
        open("alpha beta", "beta gamma")
        val replies = arrayOfNulls<Any>(2)
        // Both calls are sent raw through the messenger without waiting for a reply, so the second
        // arrives before the first has answered.
        listOf("beta", "gamma").forEachIndexed { i, query ->
            host.messenger.dispatchFromDart("study_pdf/editor/1",
                StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall("search", mapOf("query" to query)))) { bytes ->
                replies[i] = try { StandardMethodCodec.INSTANCE.decodeEnvelope(bytes) } catch (e: FlutterException) { e.code }
            }
        }
        // Replies arrive asynchronously, so the host is pumped until both slots are filled.
        host.idleUntil { replies.all { it != null } }
        assertEquals("search_cancelled", replies[0])
        // The newer query, gamma, appears only on page 1.
        assertEquals(listOf(1), ((replies[1] as Map<*, *>)["matches"] as List<*>).map { (it as Map<*, *>)["page"] })
    }

    @Test
    fun aSelectedWordIsCopiedHighlightedAndFoundAgain() {
        val editor = open("Photosynthesis turns light")
        val box = (((call("search", mapOf("query" to "turns"))["matches"] as List<*>)[0] as Map<*, *>)["bounds"] as List<*>)[0] as List<*>
        // Averaging entries 0 with 2 and 1 with 3 gives the centre of the first box of the match,
        // a point inside the word.
        val x = ((box[0] as Double) + (box[2] as Double)) / 2
        val y = ((box[1] as Double) + (box[3] as Double)) / 2
        val selection = call("sourceTextSelect", mapOf("page" to 0, "x" to x, "y" to y))
        assertEquals("selected", selection["state"])
        assertEquals("turns", (host.editor(1, "sourceTextCopy", mapOf("key" to selection["key"])) as Reply.Success).value)
        // A key from before another selection no longer matches.
        call("sourceTextSelect", mapOf("page" to 0, "x" to x, "y" to y))
        assertTrue(host.editor(1, "sourceTextCopy", mapOf("key" to selection["key"])) is Reply.Error)
        // sourceTextState reports the key of the current selection, and highlight must be given
        // that key.
        val key = call("sourceTextState")["key"]
        // With anchors enabled, the highlight is stored with anchor set to true, as the draw data
        // check below shows.
        host.editor(1, "sourceTextAnchors", mapOf("enabled" to true))
        assertEquals(true, (host.editor(1, "sourceTextHighlight", mapOf("key" to key)) as Reply.Success).value)
        val highlight = JSONArray(NativeCore.drawData(editor.nativeHandle, 0)).getJSONObject(0)
        assertEquals(7 to true, highlight.getInt("tool") to highlight.optBoolean("anchor"))
        // Highlighting consumes the selection, so the state returns to idle.
        assertEquals("idle", call("sourceTextState")["state"])
        // A comment on a selection adds a note with its text.
        val again = call("sourceTextSelect", mapOf("page" to 0, "x" to x, "y" to y))["key"]
        assertEquals(true, (host.editor(1, "sourceTextComment", mapOf("key" to again, "text" to "why?")) as Reply.Success).value)
        assertEquals("why?", JSONArray(NativeCore.drawData(editor.nativeHandle, 0)).getJSONObject(1).getString("text"))

        // Between words there is nothing to select.
        assertEquals("empty", call("sourceTextSelect", mapOf("page" to 0, "x" to 0.9, "y" to 0.9))["state"])

        // Case is ignored here as well: TURNS finds the highlight made over turns.
        val query = call("annotationQuery", mapOf("query" to "TURNS", "kind" to 7))
        assertEquals(1, query["count"])
        val target = call("annotationTarget", mapOf("token" to query["token"], "index" to 0))
        assertEquals(0, target["page"])
        // Accepting the token selects every match, here the single highlight, which the editor's
        // selectionState then counts.
        assertEquals(1, call("acceptAnnotationTarget", mapOf("token" to query["token"]))["count"])
        assertEquals(1, editor.selectionState.getInt("count"))
    }
}
