/*
 * Wraps a tool-reset channel result. Success defers to finishToolReset, and error clears
 * pendingReset and reapplies the reset flag only if the captured page is still active.
 * notImplemented passes through unchanged.
 */
package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel

internal class ToolResetResult(
    private val session: EditorView,
    private val delegate: MethodChannel.Result,
    private val page: Int,
    private val reset: Boolean,
) : MethodChannel.Result {
    override fun success(result: Any?) =
        session.finishToolReset(delegate)

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        session.pendingReset = false
        if (session.activePage == page) session.applyToolReset(reset)
        delegate.error(errorCode, errorMessage, errorDetails)
    }

    override fun notImplemented() = delegate.notImplemented()
}
