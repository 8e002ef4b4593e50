/*
 * Draws a page's paper pattern. The background fills the whole page, then the pattern is clipped
 * to the margin inset. Rows and columns are anchored at the margin and laid out in steps of
 * spacing. Only the part inside the current clip bounds is drawn, so a partial redraw places lines
 * exactly where a full redraw would.
 */
package dev.quanolor.flutter

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.max
import kotlin.math.min

/** Paper background drawn behind a page: kind 0 is plain, 2 a grid, 3 dots, any other kind horizontal lines. */
data class PaperInfo(
    val kind: Int,
    val spacing: Double,
    val margin: Double,
    val weight: Double,
    val background: Int,
    val line: Int,
) {
    fun draw(canvas: Canvas, width: Double, height: Double) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = background
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        if (kind == 0) return
        canvas.save()
        canvas.clipRect(
            margin.toFloat(), margin.toFloat(),
            (width - margin).toFloat(), (height - margin).toFloat(),
        )
        // The clip bounds are the intersection of the margin clip with any clip already on the
        // canvas, in page coordinates, and they limit the loops to the visible part.
        val clip = canvas.clipBounds
        // The on-screen scale is taken from the matrix's first basis vector;
        // patterns whose spacing falls below 3 pixels are skipped.
        val matrix = FloatArray(9)
        canvas.matrix.getValues(matrix)
        val screenScale = java.lang.Math.hypot(matrix[0].toDouble(), matrix[3].toDouble())
        // A spacing of zero or less always returns here, because screenScale is never negative, so
        // the loops below cannot run forever.
        if (screenScale * spacing < 3) {
            canvas.restore()
            return
        }
        val left = max(margin, clip.left.toDouble())
        val right = min(width - margin, clip.right.toDouble())
        val top = max(margin, clip.top.toDouble())
        val bottom = min(height - margin, clip.bottom.toDouble())
        // This picks the first grid position at or after left: with margin 10, spacing 20 and left
        // 55, ceil(45/20) = 3 gives 70.
        val firstColumn = margin + kotlin.math.ceil((left - margin) / spacing).coerceAtLeast(0.0) * spacing
        val firstRow = margin + kotlin.math.ceil((top - margin) / spacing).coerceAtLeast(0.0) * spacing
        paint.color = line
        paint.strokeWidth = weight.toFloat()
        var y = firstRow
        while (y <= bottom) {
            if (kind == 3) {
                var x = firstColumn
                while (x <= right) {
                    canvas.drawCircle(x.toFloat(), y.toFloat(), (weight / 2).toFloat(), paint)
                    x += spacing
                }
            } else {
                canvas.drawLine(left.toFloat(), y.toFloat(), right.toFloat(), y.toFloat(), paint)
            }
            y += spacing
        }
        if (kind == 2) {
            var x = firstColumn
            while (x <= right) {
                canvas.drawLine(x.toFloat(), top.toFloat(), x.toFloat(), bottom.toFloat(), paint)
                x += spacing
            }
        }
        canvas.restore()
    }
}
