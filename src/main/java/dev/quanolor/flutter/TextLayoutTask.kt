package dev.quanolor.flutter

import android.icu.text.BreakIterator
import org.json.JSONObject
import java.util.Locale

/**
 * Builds lookup tables for one page's source text and hit-tests a viewport point. Generation
 * checks stop the work once it is superseded.
 */
class TextLayoutTask(
    val source: SourceTextAuthority,
    val pageIndex: Int,
    val owner: SourceSelection,
    val generation: Long,
    val locale: Locale,
    val viewport: ViewportPoint,
    val zoom: Double,
) : () -> Any {
    override fun invoke(): Any {
        val raw = NativeCore.sourceTextPage(source.handle, pageIndex)
        // Raw input is capped at 32 MiB of characters before parsing.
        if (raw.length > 33_554_432) {
            throw IllegalStateException("Source snapshot limit")
        }
        val snapshot = JSONObject(raw)
        // The snapshot must belong to the requested page.
        check(snapshot.getInt("page") == pageIndex)
        val serialCharacters = snapshot.getJSONArray("characters")
        check(serialCharacters.length() <= 200_000)
        val codes = IntArray(serialCharacters.length())
        val omitted = BooleanArray(serialCharacters.length())
        var hasGlyph = false
        for (i in codes.indices) {
            // Checked every 256 characters, so a superseded job fails early instead of parsing the
            // whole page.
            if (i % 256 == 0) check(owner.generationCounter.get() == generation)
            val character = serialCharacters.getJSONArray(i)
            check(character.length() == 3)
            codes[i] = character.getInt(0)
            omitted[i] = character.getBoolean(1)
            // True once any character is not omitted, has a non-null third entry and has a code
            // above 32. With none, the hit test is skipped.
            hasGlyph = hasGlyph || (!omitted[i] && !(character.isNull(2)) && codes[i] > 32)
        }
        val guard = DeferredEncoder(owner, 0, generation)
        if (codes.size > 200_000 || codes.size != omitted.size) {
            throw IllegalArgumentException("Invalid source text size")
        }
        io.sentry.hints.j_2.v(guard)
        // offsets[i] is where character i starts in text, and the last entry is the total length.
        // Codes [0x1F600, 65] give [0, 2, 3], because the first needs a surrogate pair.
        val offsets = IntArray(codes.size + 1)
        val omittedCopy = omitted.copyOf()
        val builder = StringBuilder(codes.size)
        for (i in codes.indices) {
            if (i % 256 == 0) io.sentry.hints.j_2.v(guard)
            offsets[i] = builder.length
            if (omittedCopy[i]) {
                // Omitted characters are read as line breaks.
                builder.appendCodePoint('\n'.code)
            } else {
                val code = codes[i]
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
        val characters = io.sentry.hints.j_2.w(codes, text, guard, BreakIterator.getCharacterInstance(locale), false)
        val words = io.sentry.hints.j_2.w(codes, text, guard, BreakIterator.getWordInstance(locale), true)
        val lines = mutableListOf<Int>()
        var lineStart = 0
        var index = 0
        var step = 0
        // Lines are stored as start/end pairs with the end exclusive. Empty lines are skipped, and
        // CRLF counts as one break.
        while (index < text.length) {
            if (step % 256 == 0) io.sentry.hints.j_2.v(guard)
            step += 1
            when (text[index]) {
                '\r' -> {
                    if (index > lineStart) {
                        lines += lineStart
                        lines += index
                    }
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
        if (lineStart < text.length) {
            lines += lineStart
            lines += text.length
        }
        io.sentry.hints.j_2.v(guard)
        val lookup = RangeLookup(offsets, omittedCopy, characters, words, lines.toIntArray())
        val epoch = snapshot.getString("epoch")
        // With no glyph the hit is -1, which is passed on to rangeAt.
        val hit = if (!hasGlyph) {
            -1
        } else {
            NativeCore.sourceTextHit(
                source.handle,
                epoch,
                pageIndex,
                doubleArrayOf(viewport.x, viewport.y, zoom),
            )
        }
        val extracted = ExtractedText(epoch, lookup, lookup.rangeAt(hit))
        return Pair(extracted, hasGlyph)
    }
}
