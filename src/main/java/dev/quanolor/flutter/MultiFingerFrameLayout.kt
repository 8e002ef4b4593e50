/*
 * Routes touch events to the host's gesture detector instead of the children whenever
 * host.multiFingerGestures is on and at least two finger pointers are down; stylus or mouse
 * pointers don't count. dispatchTouchEvent clears any child disallow request so interception can
 * run, onInterceptTouchEvent marks the event, and dispatch then forwards that intercepted event
 * itself; later events in the stream reach onTouchEvent.
 */
package dev.quanolor.flutter

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Takes over touch events while two or more fingers are down and
 * multi-finger gestures are enabled, forwarding them to the host's gesture
 * detector instead of the children.
 */
internal class MultiFingerFrameLayout(
    context: Context,
    private val host: EditorView,
) : FrameLayout(context) {
    private var forwardingGesture = false

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        forwardingGesture = false
        if (host.multiFingerGestures && event.hasMultiFingerTouch()) {
            requestDisallowInterceptTouchEvent(false)
        }
        val handled = super.dispatchTouchEvent(event)
        if (forwardingGesture) {
            forwardingGesture = false
            host.gestureDetector.onTouchEvent(event)
            return true
        }
        return handled
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (host.multiFingerGestures && event.hasMultiFingerTouch()) {
            forwardingGesture = true
            return true
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Clearing the flag stops dispatchTouchEvent from sending the same event to the detector a
        // second time.
        forwardingGesture = false
        host.gestureDetector.onTouchEvent(event)
        return true
    }

    private companion object {
        fun MotionEvent.hasMultiFingerTouch(): Boolean =
            (0 until pointerCount).count { getToolType(it) == MotionEvent.TOOL_TYPE_FINGER } >= 2
    }
}
