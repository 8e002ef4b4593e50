/*
 * Line height span driven by a JSON spec whose missing keys mean no change. Every line gets extra
 * descent from the lineHeight factor and lineSpacing. The line starting at firstLine gets
 * spaceBefore above it, and a line ending at or past lastLine gets spaceAfter below it. Spacing
 * values are multiplied by density.
 */
package dev.quanolor.flutter

import android.graphics.Paint
import android.text.style.LineHeightSpan
import org.json.JSONObject
import kotlin.math.roundToInt
import kotlin.math.max

class ScaledLineHeightSpan(
    val firstLine: Int,
    val lastLine: Int,
    spec: JSONObject,
    val density: Float,
) : LineHeightSpan {
    val lineHeightFactor = spec.optDouble("lineHeight", 1.0)
    val lineSpacing = spec.optDouble("lineSpacing", 0.0)
    val spaceBefore = spec.optDouble("spaceBefore", 0.0)
    val spaceAfter = spec.optDouble("spaceAfter", 0.0)

    override fun chooseHeight(
        text: CharSequence, start: Int, end: Int,
        spanStart: Int, spanEnd: Int, fontMetricsInt: Paint.FontMetricsInt,
    ) {
        // Example: ascent -20 and descent 5 give height 25; with factor 1.2, lineSpacing 2 and
        // density 2, extra = 25*0.2+4 = 9, so descent becomes 14.
        val lineHeight = (fontMetricsInt.descent - fontMetricsInt.ascent) *
            (lineHeightFactor - 1) +
            lineSpacing * density
        // Negative extra, from a factor below 1, is clamped to 0, so lines never shrink.
        fontMetricsInt.descent += (max(0.0, lineHeight)).roundToInt()
        // top and bottom are widened to stay outside ascent and descent.
        fontMetricsInt.bottom = maxOf(fontMetricsInt.bottom, fontMetricsInt.descent)
        if (start == firstLine) {
            fontMetricsInt.ascent -= (spaceBefore * density).roundToInt()
            fontMetricsInt.top = minOf(fontMetricsInt.top, fontMetricsInt.ascent)
        }
        if (end >= lastLine) {
            fontMetricsInt.descent += (spaceAfter * density).roundToInt()
            fontMetricsInt.bottom = maxOf(fontMetricsInt.bottom, fontMetricsInt.descent)
        }
    }
}
