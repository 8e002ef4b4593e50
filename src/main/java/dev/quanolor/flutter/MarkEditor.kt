/*
 * Lays a MarkEditText over a page mark inside the root FrameLayout so the mark's text can be
 * edited, and keeps its text, selection and style in step with the host. The init block adds the
 * view, fills it from buildMarkText, turns the incoming UTF-8 byte offset and length into a
 * character selection, and only then attaches the text watcher. If any init step fails, the view
 * is removed again and the exception rethrown. update replaces the mark while keeping a clamped
 * selection, applyStyle reads colour, size and family from currentStyle, and reportSelection sends
 * selection changes back as UTF-8 byte positions. updating is true around every programmatic
 * setText and stays true after close.
 */
package dev.quanolor.flutter

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import editing.EditorFocusTask
import marks.buildMarkText
import marks.typefaceFamily
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Text field laid over a page mark so that its text can be edited in place.
 */
class MarkEditor(
  context: Context,
  val root: FrameLayout,
  json: JSONObject,
  val replaceText: ReplaceTextFunction,
  val onSelectionChanged: (Int, Int) -> Unit,
  val currentStyle: () -> JSONObject,
  val onError: (Exception) -> Unit,
) {
  var edited = false
  var revision = 0
  var pendingMark: JSONObject? = null
  var viewport: RectF? = null
  /**
   * Any value of 0 or below makes update and applyStyle fall back to a factor of 1.0.
   */
  var scale = 0f
  /**
   * Starts as true so the text set during init counts as a programmatic change.
   */
  var updating = true
  var pendingText = SpannableStringBuilder()
  /**
   * Both start at -1, which no byte position can equal, so the first reportSelection always calls
   * onSelectionChanged.
   */
  var lastStart = -1
  var lastLength = -1
  var mark: JSONObject = json.getJSONObject("mark")
  var pendingIndex = -1
  val page: Int = json.getInt("page")
  /**
   * A missing "mode" key yields an empty string from optString, so pageMode is false unless the
   * mode is exactly "page".
   */
  val pageMode: Boolean = json.optString("mode") == "page"
  val bounds: RectF
  val markId: String
  val editText: MarkEditText

  init {
    // The "bounds" array must hold four numbers, read in RectF order: left, top, right and bottom;
    // a shorter array throws JSONException.
    val values = mark.getJSONArray("bounds")
    bounds = RectF(
      values.getDouble(0).toFloat(), values.getDouble(1).toFloat(),
      values.getDouble(2).toFloat(), values.getDouble(3).toFloat()
    )
    markId = mark.getString("id")
    val input = MarkEditText(context, this)
    input.gravity = Gravity.TOP or Gravity.START
    input.setPadding(0, 0, 0, 0)
    input.setBackgroundColor(Color.argb(20, 100, 150, 255))
    // Multi-line text with sentence capitalization
    input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    // Assigning filters replaces any filters the view already had, leaving only MarkInputFilter.
    input.filters = arrayOf<InputFilter>(MarkInputFilter())
    editText = input
    try {
      root.addView(editText)
      editText.setText(buildMarkText(mark, pageMode = pageMode))
      val text = editText.text.toString()
      // A missing offset or length reads as 0 through optInt, which gives an empty selection at
      // the start of the text.
      editText.setSelection(
        charIndexForByteOffset(json.optInt("offset"), text),
        charIndexForByteOffset(json.optInt("offset") + json.optInt("length"), text)
      )
      // The watcher is attached only after the initial setText and setSelection, so neither call
      // reaches it.
      editText.addTextChangedListener(androidx.appcompat.widget.X_2(this, 1))
      updating = false
      applyStyle()
      editText.requestFocus()
      editText.post(EditorFocusTask(20, this, context))
    } catch (e: Exception) {
      // The view is taken out of root before rethrowing, so a failed construction leaves no
      // half-built editor on screen.
      updating = true
      root.removeView(editText)
      throw e
    }
  }

  fun close() {
    updating = true
    val view: View = editText
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The window token is read while the view is still attached, because a detached view returns
    // null for it.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    view.clearFocus()
    root.removeView(view)
  }

  fun update(json: JSONObject) {
    mark = json.getJSONObject("mark")
    updating = true
    val editText = this.editText
    var selectionStart = editText.selectionStart
    // selectionStart is -1 when the field has no selection; that case is treated as position 0.
    if (selectionStart < 0) {
      selectionStart = 0
    }
    var selectionEnd = editText.selectionEnd
    if (selectionEnd < selectionStart) {
      selectionEnd = selectionStart
    }
    try {
      val positiveScale = scale.takeIf { it > 0f }
      editText.setText(buildMarkText(mark, positiveScale ?: 1.0f, pageMode))
      val length = editText.length()
      // The old selection is clamped to the new length; for example, a selection of 5..9 over new
      // text of length 7 becomes 5..7.
      val start = if (selectionStart > length) length else selectionStart
      editText.setSelection(start, if (selectionEnd > length) length else selectionEnd)
    } finally {
      // finally clears updating even if setText throws, so later user edits are not mistaken for
      // programmatic ones.
      updating = false
    }
    applyStyle()
    editText.requestFocus()
  }

  /** Pastes clipboard text over the selection; returns false when there is nothing to paste. */
  fun paste(): Boolean {
    val editText = this.editText
    val clipboard = editText.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val primaryClip = clipboard.primaryClip
    if (primaryClip != null && primaryClip.itemCount != 0) {
      val text = primaryClip.getItemAt(0).text
      if (text != null) {
        val pasted = text.toString()
        if (pasted.length != 0) {
          // The limit counts UTF-16 chars, not bytes, and the exception goes to the caller.
          if (pasted.length > 131072) {
            throw IllegalStateException("Paste a shorter text")
          }
          // min and max put a backwards selection in order, and the clamps keep both ends inside
          // the current text.
          val start = min(editText.selectionStart, editText.selectionEnd).coerceIn(0, editText.length())
          val end = max(editText.selectionStart, editText.selectionEnd).coerceIn(start, editText.length())
          editText.requestFocus()
          // CRLF becomes LF and trailing whitespace is dropped before the selected span is
          // replaced.
          editText.text.replace(start, end, pasted.replace("\r\n", "\n").trimEnd())
          return true
        }
      }
    }
    return false
  }

  fun applyStyle() {
    val style = currentStyle()
    val color = style.getJSONArray("color")
    // Channels arrive in the range 0 to 1 and are scaled to 0 to 255; for example, [1.0, 0.5, 0.0]
    // gives rgb(255, 128, 0), since 127.5 rounds to 128.
    val red = color.getDouble(0)
    val channelMax = 255.0
    val rgb = Color.rgb(
      (red * channelMax).roundToInt(),
      (color.getDouble(1) * channelMax).roundToInt(),
      (color.getDouble(2) * channelMax).roundToInt()
    )
    val view: TextView = editText
    view.setTextColor(rgb)
    val fontSize = style.getDouble("fontSize")
    val positiveScale = scale.takeIf { it > 0f }
    // The size is set in raw pixels, not sp; for example, a fontSize of 12 at scale 2 gives 24 px.
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSize * (positiveScale ?: 1.0f)).toFloat())
    val fontFamily = style.getString("fontFamily")
    view.typeface = Typeface.create(typefaceFamily(fontFamily), Typeface.NORMAL)
  }

  companion object {
    /** Converts a UTF-8 byte offset into [text] to a character index, clamped to the text. */
    @JvmStatic
    fun charIndexForByteOffset(offset: Int, text: String): Int {
      val bytes = text.toByteArray(Charsets.UTF_8)
      val prefix = bytes.copyOfRange(0, offset.coerceIn(0, bytes.size))
      return String(prefix, Charsets.UTF_8).length
    }

    /** Reports the selection as UTF-8 byte start and length whenever either one changed. */
    @JvmStatic
    fun reportSelection(editor: MarkEditor) {
      val editText = editor.editText
      val text = editText.text.toString()
      val start = min(editText.selectionStart, editText.selectionEnd).coerceIn(0, text.length)
      val end = max(editText.selectionStart, editText.selectionEnd).coerceIn(start, text.length)
      val before = text.substring(0, start)
      val byteStart = before.toByteArray(Charsets.UTF_8).size
      val selected = text.substring(start, end)
      val byteLength = selected.toByteArray(Charsets.UTF_8).size
      // For example, selecting "é" in "aé b" gives byteStart 1 and byteLength 2. The stored values
      // change only after onSelectionChanged succeeds, so a failed report is sent again on the
      // next call.
      if (byteStart != editor.lastStart || byteLength != editor.lastLength) {
        try {
          editor.onSelectionChanged(byteStart, byteLength)
          editor.lastStart = byteStart
          editor.lastLength = byteLength
        } catch (e: Exception) {
          editor.onError(e)
        }
      }
    }
  }
}
