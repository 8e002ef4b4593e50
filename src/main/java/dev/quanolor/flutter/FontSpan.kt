/*
 * Span that applies one font family, style and text size to the paint, setting identical values
 * for drawing and for measuring so that layout and rendering agree.
 */
package dev.quanolor.flutter

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Keeps family, size, and style active together. */
class FontSpan(
    val family: String,
    val size: Float,
    val style: Int,
) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.typeface = Typeface.create(family, style)
        paint.textSize = size
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = Typeface.create(family, style)
        paint.textSize = size
    }
}
