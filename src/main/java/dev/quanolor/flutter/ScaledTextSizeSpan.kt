/*
 * Sets the paint's text size to baseSize times zoom with a floor of 1 px, for both measuring and
 * drawing so that layout and rendering agree. onZoom only stores the new zoom.
 */
package dev.quanolor.flutter

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class ScaledTextSizeSpan(
    val baseSize: Float,
    var zoom: Float,
) : MetricAffectingSpan(), ZoomListener {
    override fun onZoom(zoom: Float) {
        this.zoom = zoom
    }
    override fun updateDrawState(textPaint: TextPaint) {
        val size = baseSize * zoom
        textPaint.textSize = if (size < 1.0f) 1.0f else size
    }

    override fun updateMeasureState(textPaint: TextPaint) = updateDrawState(textPaint)
}
