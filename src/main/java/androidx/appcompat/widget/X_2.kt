/*
 * Watches text changes for one of two owners, picked by kind. With kind 0, only onTextChanged
 * acts, refreshing a SearchView. Any other kind drives a MarkEditor: beforeTextChanged saves the
 * text, cursor and current style, onTextChanged sends the change to replaceText as UTF-8 byte
 * offsets and reapplies the saved style, and afterTextChanged clears edited and reports the
 * selection. The editor's updating flag makes all three callbacks skip changes this code makes
 * itself.
 */
package androidx.appcompat.widget

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import dev.quanolor.flutter.MarkEditor
import org.json.JSONObject
import spans.ParcelReader

class X_2(
    @JvmField val owner: Any, // SearchView or MarkEditor
    @JvmField val kind: Int // 0 = search box, otherwise mark editor
) : TextWatcher {

    private fun a(editable: Editable) {}

    private fun b(start: Int, count: Int, after: Int, text: CharSequence) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (kind == 0) return
        val h = owner as MarkEditor
        if (h.updating) return
        h.edited = true
        h.pendingText = SpannableStringBuilder(h.editText.text)
        // selectionStart is -1 when there is no selection, so it is raised to 0.
        h.pendingIndex = h.editText.selectionStart.coerceAtLeast(0)
        h.pendingMark = h.currentStyle() as JSONObject?
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (kind == 0) {
            val sv = owner as SearchView
            val hasText = !TextUtils.isEmpty(sv.z.text.also { sv.i0 = it })
            sv.t(hasText)
            var visibility = 8
            if (sv.h0 && !sv.a0 && !hasText) {
                sv.E.visibility = 8
                visibility = 0
            }
            sv.G.visibility = visibility
            sv.p()
            sv.s()
            s.toString()
            return
        }
        val h = owner as MarkEditor
        if (h.updating) return
        try {
            val oldS = h.pendingText.toString()
            val newS = s.toString()
            // Offsets are UTF-8 byte counts: for old text "héllo" and start 2, "hé" encodes to 3
            // bytes, so oldStart is 3.
            val oldStart = oldS.substring(0, start).toByteArray().size
            // This is the byte length of the replaced text, not an end position.
            val oldEnd = oldS.substring(start, start + before).toByteArray().size
            val end = start + count
            val clampedEnd = end.coerceIn(0, newS.length)
            h.replaceText(
                oldStart, oldEnd,
                newS.substring(start, end),
                newS.substring(0, clampedEnd).toByteArray().size,
                0
            )
            val cache = h.pendingMark
            if (cache != null) {
                // A scale that is not positive falls back to 1.
                val scale = if (h.scale > 0f) h.scale else 1f
                ParcelReader.applyStyles(h.editText.text, start, end, cache, scale)
            }
        } catch (e: Exception) {
            // Setting updating first keeps the restoring setText from being handled as an edit,
            // and finally clears it even if the restore throws.
            h.updating = true
            try {
                h.editText.setText(h.pendingText)
                h.editText.setSelection(h.pendingIndex.coerceIn(0, h.editText.length()))
            } finally {
                h.updating = false
            }
            h.onError(e)
        }
    }

    override fun afterTextChanged(e: Editable?) {
        if (kind == 0) return
        val h = owner as MarkEditor
        if (h.updating) return
        h.edited = false
        MarkEditor.reportSelection(h)
    }
}
