/*
 * Tests text marks. With the text tool, a tap opens an EditText over the editor view, typing goes
 * to the native engine, and textFinish either stores the mark or drops it. Marks are read back
 * from NativeCore.drawData for page 0 as JSON, so the assertions check what the engine holds
 * rather than what the field shows. Edits and the caret reach the engine as UTF-8 byte offsets, so
 * non-ASCII text must survive a replacement. Empty or cancelled marks leave nothing, and a drag
 * away from the mark being edited ends the edit and keeps the text.
 */
package dev.quanolor.flutter

import android.app.Activity
import android.widget.EditText
import host.FlutterHost
import host.Pdfs
import host.Reply
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class TextMarksTest {
    private val host = FlutterHost(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()
    /**
     * The text tool is selected before each test, so a tap creates or opens a mark instead of
     * drawing.
     */
    private val editor = host.openEditor(1, mapOf("pdf" to Pdfs.make("Notes"))).also {
        host.editor(1, "setTool", mapOf("tool" to "text"))
    }

    /**
     * A drag whose only two points are the same acts as a tap.
     */
    private fun tap(x: Float, y: Float) = host.drag(1, listOf(x to y, x to y))
    /**
     * Decodes the engine's JSON array for page 0 into one object per mark.
     */
    private fun marks(): List<JSONObject> = JSONArray(NativeCore.drawData(editor.nativeHandle, 0)).let { a -> (0 until a.length()).map(a::getJSONObject) }
    private fun call(method: String, args: Map<String, Any?> = emptyMap()) = (host.editor(1, method, args) as Reply.Success).value

    @Test
    fun aTappedMarkTakesTypedTextAndStyleAndReopensForEditing() {
        tap(100f, 300f)
        val field = editor.markEditor!!.editText
        // The field is added as a child of the platform view itself.
        assertTrue(field.parent === host.views.getValue(1).view)
        host.type("Grüße 1")
        // A new mark starts at font size 18, and the format call with 32.0 becomes the stored
        // mark's fontSize.
        assertEquals(18, (call("textStyle") as Map<*, *>)["fontSize"])
        assertEquals(true, call("textFormat", mapOf("kind" to 0, "values" to listOf(32.0))))
        assertEquals(true, call("textFinish", mapOf("accept" to true)))
        assertNull(editor.markEditor)
        val mark = marks().single()
        assertEquals("Grüße 1", mark.getString("text"))
        assertEquals(32.0, mark.getDouble("fontSize"), 0.0)

        // A tap on the mark opens it again with its text; the field shows it at the mark's size.
        tap(110f, 310f)
        assertEquals("Grüße 1", editor.markEditor!!.editText.text.toString())
        assertEquals("Grüße 1", ((call("textRead") as Map<*, *>)["mark"] as Map<*, *>)["text"])
        // Finishing without accepting answers false and leaves the stored mark as it was.
        assertEquals(false, call("textFinish", mapOf("accept" to false)))
        assertEquals(1, marks().size)

        // A page-wide mark whose spec gives no line spacing reopens with its text laid out.
        call("textStart", mapOf("page" to 0, "x" to 0.0, "y" to 0.5, "flow" to true))
        host.type("Flow")
        assertEquals(true, call("textFinish", mapOf("accept" to true)))
        // Starting just below the flow mark's y reopens it rather than making a new one, and after
        // a 600 by 900 layout its text fits on one line.
        call("textStart", mapOf("page" to 0, "x" to 0.5, "y" to 0.505))
        host.layout(host.views.getValue(1).view, 600, 900)
        assertEquals(1, editor.markEditor!!.editText.lineCount)
        assertEquals("Flow", marks().single { it.getInt("tool") == 8 }.getString("text"))
    }

    @Test
    fun editsReachTheEngineAsUtf8ByteOffsets() {
        tap(100f, 300f)
        host.type("Grüße")
        val field: EditText = editor.markEditor!!.editText
        // Replacing "ß" (characters 3..4, bytes 4..6) with "ss" keeps the text around it intact.
        field.setSelection(3, 4)
        host.type("ss")
        // Moving the caret to the end makes the next typing append.
        field.setSelection(field.length())
        host.type(" 1")
        assertEquals("Grüsse 1", JSONObject(NativeCore.textRead(editor.nativeHandle)).getJSONObject("mark").getString("text"))
        // The selection is reported in bytes too: after "Grü" is 4 bytes.
        field.setSelection(3)
        assertEquals(4, JSONObject(NativeCore.textRead(editor.nativeHandle)).getInt("offset"))
        call("textFinish", mapOf("accept" to true))
        assertEquals("Grüsse 1", marks().single().getString("text"))
    }

    @Test
    fun emptyOrCancelledMarksLeaveNothing() {
        tap(100f, 300f)
        // A mark with no text is not kept, so accepting it answers false.
        assertEquals(false, call("textFinish", mapOf("accept" to true)))
        tap(100f, 300f)
        host.type("draft")
        assertEquals(false, call("textFinish", mapOf("accept" to false)))
        assertTrue(marks().isEmpty())
        // A tap outside the mark being edited keeps it and ends the edit.
        tap(100f, 300f)
        host.type("kept")
        host.editor(1, "setTool", mapOf("tool" to "pen"))
        // The drag starts away from the tapped mark, which ends the edit and keeps its text.
        editor.startEditDrag(0, android.graphics.PointF(0.9f, 0.9f), 1f)
        assertFalse(editor.editing)
        assertEquals("kept", marks().single().getString("text"))
    }
}
