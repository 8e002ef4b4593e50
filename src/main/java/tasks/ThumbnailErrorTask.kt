/*
 * Ends a failed thumbnail on the main thread. The page's entry is dropped from the editor's
 * thumbnail requests, and each collected result gets the same thumbnail_failed error.
 */
package tasks

import dev.quanolor.flutter.EditorView
import io.flutter.plugin.common.MethodChannel

/** Main-thread end of a failed thumbnail: every caller waiting on the page gets the error. */
class ThumbnailErrorTask(
    private val viewer: EditorView,
    private val page: Int,
    private val kind: Int,
    private val results: ArrayList<MethodChannel.Result>,
) : Runnable {
    override fun run() {
        // The entry is dropped before answering, so a caller that retries on the error finds no
        // request pending for the page.
        viewer.thumbnailRequests.remove(page)
        for (result in results) result.error("thumbnail_failed", "Thumbnail could not be drawn", null)
    }
}
