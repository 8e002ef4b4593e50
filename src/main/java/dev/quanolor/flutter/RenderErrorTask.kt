/*
 * A Runnable that passes the failed render's key and handle to EditorView.renderFailed.
 */
package dev.quanolor.flutter

/** Main-thread report of a failed render: [kind] 1 a page, 2 a tile. */
class RenderErrorTask(
    private val view: EditorView,
    private val key: String,
    private val handle: Long,
    private val page: Int,
    private val kind: Int,
) : Runnable {
    override fun run() = view.renderFailed(key, handle)
}
