package richtext

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.roundToInt

/** Styled text of a text mark, ready for a StaticLayout. */
object RichText {
    /**
     * The mark's "text" is the whole text. Optional "spans" style it in consecutive runs from the
     * start: each span's own "text" gives the run's length (so the span texts spell out "text"),
     * and its optional keys style the run: "bold", "italic", "underline", "strike" (booleans),
     * "fontSize" (page units), "fontFamily" and "color" ([r, g, b] or [r, g, b, a], each 0..1).
     * Text with no span keeps the layout paint's style. Runs past the end of the text are cut.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun buildSpannable(mark: JSONObject): CharSequence {
        val text = mark.getString("text")
        val builder = SpannableStringBuilder(text)
        val spans = mark.optJSONArray("spans") ?: return builder
        var start = 0
        for (i in 0 until spans.length()) {
            val span = spans.getJSONObject(i)
            val end = minOf(text.length, start + span.getString("text").length)
            if (end > start) {
                style(builder, span, start, end)
            }
            start = end
        }
        return builder
    }

    private fun style(builder: SpannableStringBuilder, span: JSONObject, start: Int, end: Int) {
        val flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        val bold = span.optBoolean("bold")
        val italic = span.optBoolean("italic")
        if (bold || italic) {
            val style = if (bold && italic) Typeface.BOLD_ITALIC else if (bold) Typeface.BOLD else Typeface.ITALIC
            builder.setSpan(StyleSpan(style), start, end, flags)
        }
        if (span.optBoolean("underline")) {
            builder.setSpan(UnderlineSpan(), start, end, flags)
        }
        if (span.optBoolean("strike")) {
            builder.setSpan(StrikethroughSpan(), start, end, flags)
        }
        if (span.has("fontSize")) {
            // Sizes are in the canvas's page units, like the mark's own fontSize.
            builder.setSpan(AbsoluteSizeSpan(maxOf(1, span.getDouble("fontSize").roundToInt())), start, end, flags)
        }
        val family = span.optString("fontFamily")
        if (family.isNotEmpty()) {
            builder.setSpan(TypefaceSpan(family), start, end, flags)
        }
        val color = span.optJSONArray("color")
        if (color != null) {
            // A missing fourth component means opaque.
            val alpha = if (color.length() > 3) color.getDouble(3) else 1.0
            builder.setSpan(
                ForegroundColorSpan(
                    Color.argb(
                        (alpha.coerceIn(0.0, 1.0) * 255).roundToInt(),
                        (color.getDouble(0).coerceIn(0.0, 1.0) * 255).roundToInt(),
                        (color.getDouble(1).coerceIn(0.0, 1.0) * 255).roundToInt(),
                        (color.getDouble(2).coerceIn(0.0, 1.0) * 255).roundToInt(),
                    ),
                ),
                start, end, flags,
            )
        }
    }
}
