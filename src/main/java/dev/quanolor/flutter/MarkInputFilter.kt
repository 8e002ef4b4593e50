/*
 * Filters typed or pasted mark text by length and by character.
 */
package dev.quanolor.flutter

import android.text.InputFilter
import android.text.Spanned

/** Keeps a mark's text to 65,536 characters with no control characters but line breaks and tabs. */
class MarkInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // This is the space left once the replaced span is gone; for example, 65,530 characters
        // with 2 replaced leave room for 8.
        val room = 65_536 - (dest.length - (dend - dstart))
        val kept = source.subSequence(start, end).filter { it >= ' ' || it == '\n' || it == '\t' }
        if (kept.length == end - start && kept.length <= room) return null
        return kept.take(room.coerceAtLeast(0))
    }
}
