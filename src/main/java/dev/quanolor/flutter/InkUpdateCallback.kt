/*
 * Two function objects bound to an EditorView. One forwards a curve index to
 * NativeCore.activeInkUpdate with the view's native handle, and the other posts a block to the
 * view's mainHandler.
 */
package dev.quanolor.flutter

import app.tasks.TaskRunner

class InkUpdateCallback(
    val view: EditorView,
) : (Int) -> Any? {
    override fun invoke(firstCurve: Int): Any? {
        return NativeCore.activeInkUpdate(view.nativeHandle, firstCurve)
    }
}

class MainCallback(
    val view: EditorView,
) : (() -> Unit) -> Unit {
    override fun invoke(block: () -> Unit) {
        view.mainHandler.post(TaskRunner(block, 29))
    }
}
