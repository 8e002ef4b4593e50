/*
 * Builds the text model for one page. It reads a JSON snapshot of characters from NativeCore and
 * turns it into a string with per-character offsets. It splits that string into grapheme, word and
 * line segments, then asks NativeCore which character lies under the viewport point. The result is
 * a Pair of an Extracted (epoch, RangeLookup, hit range) and whether the page has any visible
 * glyph. Long loops check every 256 steps: the first fails a check on a changed generation, and
 * later ones throw CancellationException once the guard returns true.
 */
package dev.quanolor.flutter

import android.icu.text.BreakIterator
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.CancellationException

class TextLayoutTask(
    val source: SourceTextAuthority,
    val pageIndex: Int,
    val owner: SourceSelection,
    val generation: Long,
    val locale: Locale,
    val viewport: SourceTextPoint,
    val zoom: Double,
) : () -> Any {
    override fun invoke(): Any {
        val raw = NativeCore.sourceTextPage(source.handle, pageIndex)
        // Snapshots longer than this are rejected before any JSON parsing.
        if (raw.length > 33_554_432) {
            throw IllegalStateException("Source snapshot limit")
        }
        val snapshot = JSONObject(raw)
        // A snapshot for a different page fails with IllegalStateException.
        check(snapshot.getInt("page") == pageIndex)
        val serialCharacters = snapshot.getJSONArray("characters")
        // The count is capped at 200,000 here and checked again before the text is built.
        check(serialCharacters.length() <= 200_000)
        val codes = IntArray(serialCharacters.length())
        val omitted = BooleanArray(serialCharacters.length())
        var hasGlyph = false
        for (i in codes.indices) {
            // Checked at i = 0, 256, 512 and so on; a changed generation throws
            // IllegalStateException, not CancellationException.
            if (i % 256 == 0) check(owner.generation.get() == generation)
            val character = serialCharacters.getJSONArray(i)
            // Each entry is [code, omitted, third], and the third is only tested for null. A glyph
            // needs a non-omitted entry, a non-null third and a code above 32, so spaces and
            // control codes never count.
            check(character.length() == 3)
            codes[i] = character.getInt(0)
            omitted[i] = character.getBoolean(1)
            hasGlyph = hasGlyph || (!omitted[i] && !(character.isNull(2)) && codes[i] > 32)
        }
        // checkCancelled calls this guard with no arguments and cancels only when it returns true.
        val guard = DeferredEncoder(owner, 0, generation)
        if (codes.size > 200_000 || codes.size != omitted.size) {
            throw IllegalArgumentException("Invalid source text size")
        }
        checkCancelled(guard)
        // offsets[i] is the UTF-16 position of character i, and the extra last slot is the total
        // length. For example, codes 0x41, 0x1F600, 0x42 give 0, 1, 3, 4, because the emoji takes
        // two units.
        val offsets = IntArray(codes.size + 1)
        val omittedCopy = omitted.copyOf()
        val builder = StringBuilder(codes.size)
        for (i in codes.indices) {
            if (i % 256 == 0) checkCancelled(guard)
            offsets[i] = builder.length
            if (omittedCopy[i]) {
                // Omitted characters are read as line breaks.
                builder.appendCodePoint('\n'.code)
            } else {
                val code = codes[i]
                // Negative values, values above 0x10FFFF and surrogate codes are replaced by
                // U+FFFD, so every character adds one or two UTF-16 units.
                builder.appendCodePoint(
                    if (code in 0..0x10ffff && code !in 0xd800..0xdfff) {
                        code
                    } else {
                        0xfffd
                    },
                )
            }
        }
        offsets[codes.size] = builder.length
        val text = builder.toString()
        // Character segments follow ICU grapheme boundaries, and word segments keep only ICU
        // word-status runs.
        val characters = breakSegments(codes, text, guard, BreakIterator.getCharacterInstance(locale), false)
        val words = breakSegments(codes, text, guard, BreakIterator.getWordInstance(locale), true)
        // Lines are flat start/end pairs, end exclusive, without the break characters; empty lines
        // add no pair. For example, "ab\r\ncd" gives 0, 2, 4, 6.
        val lines = mutableListOf<Int>()
        var lineStart = 0
        var index = 0
        var step = 0
        while (index < text.length) {
            if (step % 256 == 0) checkCancelled(guard)
            step += 1
            when (text[index]) {
                '\r' -> {
                    if (index > lineStart) {
                        lines += lineStart
                        lines += index
                    }
                    // CR followed by LF is one break, so no empty line is recorded between them.
                    if (index + 1 < text.length && text[index + 1] == '\n') index += 1
                    lineStart = index + 1
                }
                '\n', '\u2028', '\u2029' -> {
                    if (index > lineStart) {
                        lines += lineStart
                        lines += index
                    }
                    lineStart = index + 1
                }
            }
            index += 1
        }
        // Closes a last line that has no trailing break.
        if (lineStart < text.length) {
            lines += lineStart
            lines += text.length
        }
        checkCancelled(guard)
        val lookup = RangeLookup(offsets, omittedCopy, characters, words, lines.toIntArray())
        val epoch = snapshot.getString("epoch")
        // With no glyph the hit is -1, which is passed on to rangeFor.
        val hit = if (!hasGlyph) {
            -1
        } else {
            // The hit query is tied to the snapshot's epoch and sends the viewport x, y and zoom.
            NativeCore.sourceTextHit(
                source.handle,
                epoch,
                pageIndex,
                doubleArrayOf(viewport.x, viewport.y, zoom),
            )
        }
        val extracted = Extracted(epoch, lookup, lookup.rangeFor(hit))
        return Pair(extracted, hasGlyph)
    }
}

/**
 * Throws once the guard reports the request stale.
 */
private fun checkCancelled(guard: () -> Any?) {
    // Only a Boolean true cancels; null or any other value lets the work go on.
    if (guard() == true) {
        throw CancellationException("Source text cancelled")
    }
}

/**
 * Splits text at the iterator's boundaries into start/end pairs, end exclusive. With words, only
 * segments ICU tags as words are kept, so spaces and punctuation have no segment.
 */
private fun breakSegments(
    codes: IntArray,
    text: String,
    guard: () -> Any?,
    iterator: BreakIterator,
    words: Boolean,
): IntArray {
    // A segment holds at least one character, so there are at most codes.size segments.
    val segments = ArrayList<Int>(if (words) 16 else 2 * codes.size)
    iterator.setText(text)
    var start = iterator.first()
    var end = iterator.next()
    var step = 0
    // Segments are adjacent, because each start is the previous end.
    while (end != BreakIterator.DONE) {
        if (step % 256 == 0) checkCancelled(guard)
        step += 1
        // For example, "hi there" as words gives 0, 2, 3, 8; the space between them has a status
        // below WORD_NONE_LIMIT and is dropped.
        if (!words || iterator.ruleStatus >= BreakIterator.WORD_NONE_LIMIT) {
            segments += start
            segments += end
        }
        start = end
        end = iterator.next()
    }
    return segments.toIntArray()
}

/**
 * Finds the segment of start/end pairs (sorted, end exclusive) that contains offset, or null.
 */
internal fun segmentAt(segments: IntArray, offset: Int): IntRange? {
    // Binary search over pairs, which must be sorted and non-overlapping. With 0, 2, 3, 8: offset
    // 5 gives 3 until 8, and offset 2 finds pair 3..8 starting after it, so the result is null.
    var low = 0
    var high = segments.size / 2
    // first segment ending after offset
    while (low < high) {
        val mid = (low + high) ushr 1
        if (segments[2 * mid + 1] <= offset) low = mid + 1 else high = mid
    }
    // Null when every pair ends at or before offset, or when offset falls in a gap between pairs.
    if (low >= segments.size / 2 || segments[2 * low] > offset) return null
    return segments[2 * low] until segments[2 * low + 1]
}
