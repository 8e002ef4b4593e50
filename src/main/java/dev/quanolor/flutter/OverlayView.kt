/*
 * A View whose onDraw follows one of two paths, chosen by the constructor used. Each constructor
 * sets kind and payload once, and onDraw casts payload back to the matching type.
 */
package dev.quanolor.flutter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View

// kind 0 draws the finished ink strokes, kind 1 draws through a b0.e_2 session.
class OverlayView : View {
    private val kind: Int
    private val payload: Any

    constructor(context: Context, editor: InkTouchHandler) : super(context) {
        kind = 0
        payload = editor
    }

    constructor(session: b0.e_2, context: Context) : super(context) {
        kind = 1
        payload = session
    }

    override fun onDraw(canvas: Canvas) {
        when (kind) {
            0 -> {
                canvas.save()
                val editor = payload as InkTouchHandler
                // Strokes outside strokeBounds are clipped; strokes without an outline are
                // skipped.
                canvas.clipRect(editor.strokeBounds)
                editor.finishedStrokes.values.forEach { stroke ->
                    val outline = stroke.outline ?: return@forEach
                    // The shared fillPaint is recolored for each stroke, so it keeps the last
                    // stroke's color afterwards.
                    editor.fillPaint.color = stroke.ink.color
                    canvas.drawPath(outline, editor.fillPaint)
                }
                canvas.restore()
            }

            else -> {
                val session = payload as b0.e_2
                b0.e_2.l()
                // The count is captured here so that any imbalance left by the layer calls below
                // throws IllegalStateException.
                val saveCount = canvas.saveCount
                // The canvas is attached to session.f only while layerCanvas.d() runs and is
                // cleared in finally, even if d() throws.
                session.f = canvas
                val layerCanvas = session.b as k1.e_2
                try {
                    layerCanvas.d()
                } finally {
                    session.f = null
                }
                // When session.d is non-null, it is drawn with session.e as the paint.
                val outline = session.d as Path?
                if (outline != null) {
                    canvas.drawPath(outline, session.e as Paint)
                }
                layerCanvas.e()
                layerCanvas.f(session.h as I4.c_2)
                layerCanvas.c()
                if (canvas.saveCount != saveCount) {
                    error(
                        "Unbalanced saves and restores. Expected save count of " +
                            saveCount + ", got " + canvas.saveCount + ".",
                    )
                }
            }
        }
    }
}
