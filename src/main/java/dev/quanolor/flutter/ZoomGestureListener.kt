/*
 * Pinch-zoom handling for a StrokeView. onScaleBegin bumps navigationEpoch, resets input while
 * keeping the pointer id, and marks the view as panning and multi-touch. onScale clamps the new
 * zoom, moves the scroll so the content under the previous focus lands under the new focus, then
 * redraws.
 */
package dev.quanolor.flutter

import android.graphics.PointF
import android.view.ScaleGestureDetector
import kotlin.math.max
import util.MathUtils

class ZoomGestureListener(private val view: StrokeView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        view.navigationEpoch++
        // The active pointer survives the input reset
        val activePointerId = view.pointerId
        view.resetInput()
        view.pointerId = activePointerId
        view.panning = true
        view.multiTouched = true
        view.lastCentroid = PointF(detector.focusX, detector.focusY)
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val oldZoom = view.zoom
        // Zoom stays between 60% and 500% of fitZoom and never goes below 0.01; with fitZoom 1.5
        // the range is 0.9 to 7.5.
        val minZoom = max(0.010f, view.fitZoom * 0.60f)
        val maxZoom = view.fitZoom * 5
        val newZoom = MathUtils.clamp(oldZoom * detector.scaleFactor, minZoom, maxZoom)
        // This is the focus in content pixels at the old zoom; the max term removes the centering
        // gap used when the content is narrower than the view.
        val focusDocumentX =
            view.lastCentroid.x + view.contentScrollX - max(0f, (view.width.toFloat() - view.contentWidth.toFloat() * oldZoom) / 2f)
        val focusDocumentY =
            view.lastCentroid.y - view.session.topInsetPx + view.contentScrollY
        view.zoom = newZoom
        view.contentScrollX = focusDocumentX / oldZoom * newZoom + max(
            0f,
            (view.width.toFloat() - view.contentWidth.toFloat() * newZoom) / 2f
        ) - detector.focusX
        view.contentScrollY = focusDocumentY / oldZoom * newZoom - detector.focusY + view.session.topInsetPx
        view.lastCentroid = PointF(detector.focusX, detector.focusY)
        view.scrolled = true
        view.updateScrollAndRedraw()
        return true
    }
}
