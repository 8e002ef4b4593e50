/*
 * A callable that asks NativeCore for the source-text range covering a glyph span and parses the
 * JSON reply into a TokenRange.
 */
package dev.quanolor.flutter

import org.json.JSONObject

/**
 * Fetches the source-text range for the anchor's glyphs on one page of the extracted snapshot.
 * Runs on the selection's worker; the result is a [TokenRange] whose boxes are [SourceTextBox]es.
 */
class SourceRangeQuery(
    val reader: SourceTextAuthority,
    val extracted: Extracted,
    val page: Int,
    val point: SourceTextPoint,
    val anchor: IntRange,
) : () -> Any {
    /**
     * The native call takes a start and a count, so an anchor of 5..9 is sent as start 5 and count
     * 5.
     */
    override fun invoke(): Any {
        // anchor is a glyph range [first, last] of the snapshot named by epoch.
        val raw = NativeCore.sourceTextRange(
            reader.handle,
            extracted.epoch,
            page,
            anchor.first,
            anchor.last - anchor.first + 1,
        )
        val range = JSONObject(raw)
        val serialBoxes = range.getJSONArray("boxes")
        val boxes = ArrayList<SourceTextBox>(serialBoxes.length())
        for (i in 0 until serialBoxes.length()) {
            val box = serialBoxes.getJSONArray(i)
            // A box without exactly four values throws IllegalStateException, which fails the
            // whole query instead of returning a partial range.
            check(box.length() == 4)
            boxes += SourceTextBox(box.getDouble(0), box.getDouble(1), box.getDouble(2), box.getDouble(3))
        }
        return TokenRange(range.getString("token"), range.getInt("length"), range.getBoolean("hasText"), boxes)
    }
}
