/*
 * Gives freshly typed text in an Editable the current text style, through the same styleRun that
 * builds mark text.
 */
package spans

import android.text.Editable
import marks.styleRun
import org.json.JSONObject

object ParcelReader {
    /** Gives newly typed text the current text style, sizes multiplied by [scale]. */
    @JvmStatic
    fun applyStyles(text: Editable, start: Int, end: Int, style: JSONObject, scale: Float) {
        // An empty or reversed range adds nothing. The end is clamped to the text length, so a
        // range reaching past the text stops at its last character.
        if (end > start) styleRun(text, style, start, end.coerceAtMost(text.length), scale)
    }
}
