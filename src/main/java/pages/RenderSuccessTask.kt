/*
 * Hands a finished page render to its editor. run passes the key, handle, page, ticket and bitmap
 * unchanged to pageRendered.
 */
package pages

import android.graphics.Bitmap
import dev.quanolor.flutter.AsyncTask
import dev.quanolor.flutter.EditorView

/** Main-thread delivery of a rendered page to its editor. */
class RenderSuccessTask(
    private val view: EditorView,
    private val key: String,
    private val handle: Long,
    private val page: Int,
    private val ticket: AsyncTask?,
    private val bitmap: Bitmap,
) : Runnable {
    override fun run() = view.pageRendered(key, handle, page, ticket, bitmap)
}
