/*
 * Turns a text mark's JSON into a styled CharSequence. buildMarkText walks the spans in order and
 * gives each one the next run of characters, as long as the span's own text. It hands every
 * non-empty run to styleRun, which adds one Android span per style key present. A page-wide mark
 * then gets a single line-height span over all its text. typefaceFamily maps a document font name
 * onto one of Android's three generic families. ParcelReader reuses styleRun for typed text.
 */
package marks

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import dev.quanolor.flutter.ScaledLineHeightSpan
import dev.quanolor.flutter.ScaledTextSizeSpan
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * The styled text of a text mark: its "text", styled run by run by its optional "spans" (each
 * span's "text" gives the run's length; keys bold, italic, underline, strike, fontSize (page
 * units), fontFamily, color [r, g, b(, a)] 0..1). Sizes are multiplied by [scale]; a page-wide
 * mark ([pageMode]) also takes the mark's line spacing (lineHeight, lineSpacing, spaceBefore, spaceAfter).
 */
fun buildMarkText(mark: JSONObject, scale: Float = 1f, pageMode: Boolean = false): CharSequence {
    // getString throws JSONException when the mark has no "text", so every text mark must carry
    // one.
    val text = mark.getString("text")
    val builder = SpannableStringBuilder(text)
    val spans = mark.optJSONArray("spans")
    var start = 0
    // Runs are laid end to end. For "Hello world" with span texts "Hello" and " world", the runs
    // are [0, 5) and [5, 11). Characters past the last span get no style.
    if (spans != null) for (i in 0 until spans.length()) {
        val span = spans.getJSONObject(i)
        // Only the length of a span's text counts, never its characters. The end is clamped to the
        // text, so an overrunning span stops at the last character and every later span is empty.
        val end = minOf(text.length, start + span.getString("text").length)
        // An empty run gets no spans. It comes from an empty span text or from a start already at
        // the end.
        if (end > start) styleRun(builder, span, start, end, scale)
        start = end
    }
    if (pageMode && text.isNotEmpty()) {
        // INCLUSIVE_INCLUSIVE lets the line-height span grow when text is inserted at either end
        // of the mark.
        builder.setSpan(ScaledLineHeightSpan(0, text.length, mark, scale), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
    return builder
}

/** Styles [start, end) of [text] with the keys of [style] that are present. */
fun styleRun(text: Spannable, style: JSONObject, start: Int, end: Int, scale: Float) {
    // EXCLUSIVE_EXCLUSIVE keeps a run's style from spreading to text inserted at its edges. Typed
    // text is styled separately through ParcelReader.applyStyles.
    val flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    val bold = style.optBoolean("bold")
    val italic = style.optBoolean("italic")
    if (bold || italic) {
        // Both flags together become one BOLD_ITALIC span. A missing flag reads as false through
        // optBoolean.
        text.setSpan(StyleSpan(if (bold && italic) Typeface.BOLD_ITALIC else if (bold) Typeface.BOLD else Typeface.ITALIC), start, end, flags)
    }
    if (style.optBoolean("underline")) text.setSpan(UnderlineSpan(), start, end, flags)
    if (style.optBoolean("strike")) text.setSpan(StrikethroughSpan(), start, end, flags)
    // has is checked rather than a default, so a fontSize of 0 still gets a span. The size and
    // scale are passed to ScaledTextSizeSpan, not multiplied here.
    if (style.has("fontSize")) text.setSpan(ScaledTextSizeSpan(style.getDouble("fontSize").toFloat(), scale), start, end, flags)
    val family = style.optString("fontFamily")
    // A missing fontFamily adds no typeface span.
    if (family.isNotEmpty()) text.setSpan(TypefaceSpan(typefaceFamily(family)), start, end, flags)
    val color = style.optJSONArray("color") ?: return
    // A missing fourth component means opaque.
    val alpha = if (color.length() > 3) color.getDouble(3) else 1.0
    // Each channel is clamped to 0..1, scaled by 255 and rounded. So 0.5 becomes 128 (127.5 rounds
    // up) and 1.2 becomes 255.
    val channel = { value: Double -> (value.coerceIn(0.0, 1.0) * 255).roundToInt() }
    // Color.argb takes alpha first, so the optional fourth JSON component leads.
    text.setSpan(ForegroundColorSpan(Color.argb(channel(alpha), channel(color.getDouble(0)), channel(color.getDouble(1)),
        channel(color.getDouble(2)))), start, end, flags)
}

/** The Android font family standing for a document font name: sans-serif, serif or monospace. */
fun typefaceFamily(name: String): String {
    val lower = name.lowercase()
    return when {
        // The monospace test runs first, so "Courier New" or any name containing "mono" never
        // reaches the serif test.
        listOf("mono", "courier", "consol").any { it in lower } -> "monospace"
        // Matching is by substring of the lowercased name. "Times New Roman" is serif, while any
        // name containing "sans", such as "sans-serif" itself, falls through to sans-serif.
        listOf("serif", "times", "georgia", "garamond", "roman").any { it in lower } && "sans" !in lower -> "serif"
        else -> "sans-serif"
    }
}
