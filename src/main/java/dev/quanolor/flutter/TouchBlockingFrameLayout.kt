package dev.quanolor.flutter

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

// Swallows every touch so nothing reaches the children.
class TouchBlockingFrameLayout(context: Context) : FrameLayout(context) {
    /**
     * Returning false marks the event unhandled, so parents may handle it.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean = false
}
