/*
 * Straightens a pen, marker or tape stroke that has held still. When the task runs, it checks that
 * the view still has the same stroke token, page and pointer, and that input is active. If so, it
 * drops the pending stroke, stores the native core's straightened shape as the view's pending
 * shape and redraws.
 */
package dev.quanolor.flutter

import org.json.JSONObject

/**
 * Runs when a pen, marker or tape stroke has held still for the stroke delay: the stroke becomes
 * a straight shape that later moves reshape. A stroke that moved on, ended or changed page is left alone.
 */
class StrokeStartTask(
    private val view: StrokeView,
    private val token: Long,
    private val page: Int,
    private val pointerId: Int,
) : Runnable {
    override fun run() {
        val session = view.session
        if (token != view.strokeToken || !view.inputActive || view.activePage != page || view.pointerId != pointerId) return
        view.pendingStroke = null
        val shape = NativeCore.straighten(session.nativeHandle) ?: return
        session.inkHandler?.resetStrokes()
        view.pendingShape = JSONObject(shape)
        view.invalidate()
    }
}
