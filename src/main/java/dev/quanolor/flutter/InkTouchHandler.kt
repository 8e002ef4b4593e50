/*
 * Turns a pointer's pen or marker stroke into page-space samples, and turns a finished stroke into
 * deferred native ink with an on-screen outline. moveStroke appends samples for activeStroke to
 * pendingStrokes, starting each list from the native side's first sample. finishStroke flushes the
 * last samples, asks NativeCore for a defer token, builds the outline in view space, stores it in
 * finishedStrokes and posts the completion. viewToPage and pageToView must hold the current page's
 * mapping before any move arrives.
 */
package dev.quanolor.flutter

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.ink.authoring.InProgressStrokesView
import k1.g_2
import org.json.JSONObject

/**
 * Jetpack Ink input for pen and marker strokes: the live stroke is drawn by [inkView]; a finished
 * stroke is handed to the native side as deferred ink, and its outline is drawn (by OverlayView)
 * until the native side has taken it.
 */
class InkTouchHandler(
    private val editor: EditorView,
    @JvmField val hostView: View,
    @JvmField val inkView: InProgressStrokesView,
) {
    /**
     * The native stroke being drawn. While it is null, handlesPointer is false and moveStroke and
     * finishStroke return at once.
     */
    @JvmField var activeStroke: g_2? = null
    /**
     * When false, each sample's pressure slot holds -1.0 instead of the pointer's pressure.
     */
    @JvmField var pressureStroke = false
    /** Page-point samples [x, y, seconds, pressure] of strokes still being drawn. */
    @JvmField val pendingStrokes = mutableMapOf<g_2, MutableList<Double>>()
    /** Finished strokes waiting for the native side, by stroke. */
    @JvmField val finishedStrokes = mutableMapOf<g_2, PendingInk>()
    /** The page's rectangle on screen while strokes are drawn. */
    @JvmField val strokeBounds = RectF()
    /**
     * Samples are mapped through viewToPage. finishStroke maps them back through pageToView for
     * the outline, and keeps a copy of viewToPage with each finished stroke.
     */
    @JvmField val viewToPage = Matrix()
    @JvmField val pageToView = Matrix()
    @JvmField val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /** Drops the strokes being drawn; finished ones still reach the native side. */
    fun resetStrokes() {
        activeStroke = null
        pressureStroke = false
        pendingStrokes.clear()
        hostView.invalidate()
    }

    fun handlesPointer(event: MotionEvent, pointerId: Int): Boolean = activeStroke != null && event.findPointerIndex(pointerId) >= 0

    /** Records the pointer's samples, oldest first, as page points. */
    fun moveStroke(event: MotionEvent, pointerId: Int) {
        val stroke = activeStroke ?: return
        val index = event.findPointerIndex(pointerId)
        if (index < 0) return
        val samples = pendingStrokes.getOrPut(stroke) { firstSample(event.downTime) }
        // The range is inclusive, so every batched historical sample is read, oldest first, and
        // the last pass reads the current one; for example, historySize 3 gives four samples.
        for (h in 0..event.historySize) {
            val historical = h < event.historySize
            val point = floatArrayOf(
                if (historical) event.getHistoricalX(index, h) else event.getX(index),
                if (historical) event.getHistoricalY(index, h) else event.getY(index),
            )
            viewToPage.mapPoints(point)
            val time = if (historical) event.getHistoricalEventTime(h) else event.eventTime
            val pressure = if (historical) event.getHistoricalPressure(index, h) else event.getPressure(index)
            // Each sample adds four doubles, and event times in milliseconds become seconds, so
            // 1500 ms is stored as 1.5.
            samples += listOf(point[0].toDouble(), point[1].toDouble(), time / 1_000.0, if (pressureStroke) pressure.toDouble() else -1.0)
        }
    }

    /**
     * The stroke ended: the native stroke becomes deferred ink, its outline stays on screen, and
     * [completion] hands it over once the ink view has finished it (on the next main-loop turn).
     */
    fun finishStroke(event: MotionEvent, pointerId: Int, completion: (DeferredInk, DoubleArray?) -> Unit) {
        val stroke = activeStroke ?: return
        moveStroke(event, pointerId)
        val samples = pendingStrokes.remove(stroke)?.toDoubleArray()
        activeStroke = null
        val token = NativeCore.deferInk(editor.nativeHandle)
        // With no defer token or no samples, the stroke is committed directly, with no outline and
        // no completion.
        if (token == 0L || samples == null) {
            editor.commitStroke()
            return
        }
        val centre = Path()
        val point = FloatArray(2)
        for (i in samples.indices step 4) {
            point[0] = samples[i].toFloat()
            point[1] = samples[i + 1].toFloat()
            pageToView.mapPoints(point)
            if (i == 0) centre.moveTo(point[0], point[1]) else centre.lineTo(point[0], point[1])
        }
        // A lone sample still shows, as a dot.
        if (samples.size == 4) centre.lineTo(point[0] + 0.01f, point[1])
        val marker = editor.tool == "marker"
        val outline = Path()
        // getFillPath turns the round-capped centre line into the filled shape of the stroke at
        // this width.
        Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            // The width is in view pixels. For example, width 2 at zoom 1.5 gives 3 for a pen and
            // 15 for a marker.
            strokeWidth = (editor.strokeWidth * editor.strokeView.zoom * if (marker) 5 else 1).toFloat()
        }.getFillPath(centre, outline)
        val rgb = editor.colorRgb
        // Colour channels in 0..1 scale to 0..255. The marker's alpha of 89 makes it about 35%
        // opaque.
        val color = android.graphics.Color.argb(if (marker) 89 else 255, (rgb[0] * 255).toInt(), (rgb[1] * 255).toInt(), (rgb[2] * 255).toInt())
        val ink = DeferredInk(token, editor.strokeView.activePage, outline, color)
        // The matrix is copied, so this stroke keeps its own mapping if the live matrix changes
        // later.
        finishedStrokes[stroke] = PendingInk(ink, Matrix(viewToPage), outline, samples)
        hostView.invalidate()
        editor.mainHandler.post { completion(ink, samples) }
    }

    /** The stroke's first sample, as the native side took it when the stroke began. */
    private fun firstSample(downTime: Long): MutableList<Double> {
        // With no active ink data the list starts empty, and the move event supplies the first
        // sample.
        val ink = JSONObject(NativeCore.activeInkData(editor.nativeHandle) ?: return mutableListOf())
        val point = ink.getJSONArray("points").getJSONArray(0)
        // Without a pressures array, the slot gets -1.0, the value moveStroke stores when pressure
        // is off.
        val pressure = ink.optJSONArray("pressures")?.optDouble(0) ?: -1.0
        return mutableListOf(point.getDouble(0), point.getDouble(1), downTime / 1_000.0, pressure)
    }
}
