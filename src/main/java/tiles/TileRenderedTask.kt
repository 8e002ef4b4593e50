/*
 * Hands a rendered tile to its editor by passing the key, handle and bitmap to tileRendered.
 */
package tiles

import android.graphics.Bitmap
import dev.quanolor.flutter.EditorView

/** Main-thread delivery of a rendered tile of [page] to its editor. */
class TileRenderedTask(
    private val view: EditorView,
    private val key: String,
    private val handle: Long,
    private val page: Int,
    private val bitmap: Bitmap,
    private val kind: Int,
) : Runnable {
    override fun run() = view.tileRendered(key, handle, bitmap)
}
