/*
 * A leading margin span whose indent follows the zoom: first lines use startWidth and later lines
 * endWidth, times zoom, rounded. For example, endWidth 12.5 at zoom 2 gives 25 px. It reserves
 * space and draws nothing.
 */
package dev.quanolor.flutter

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import kotlin.math.roundToInt

class ScaledLeadingMarginSpan(
    val startWidth: Float,
    val endWidth: Float,
    var zoom: Float,
) : LeadingMarginSpan, ZoomListener {
    override fun onZoom(zoom: Float) {
        this.zoom = zoom
    }
    override fun getLeadingMargin(first: Boolean): Int =
        ((if (first) startWidth else endWidth) * zoom).roundToInt()
    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint, x: Int, dir: Int, top: Int, baseline: Int,
        bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout,
    ) = Unit
}
