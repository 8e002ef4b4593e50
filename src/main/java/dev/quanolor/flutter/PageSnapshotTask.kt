/*
 * Applies prepared page ink registrations only if the editor is still in the state they were
 * prepared for. After flushing pending work it replies with the same error if the session is
 * released or closing, or if the handle, page, document, layer or revision changed. It also does
 * so if the stroke view's navigation epoch moved or input is active. Otherwise it caches each
 * page's ink list and metadata, scrolls, and replies with snapshotResult.
 */
package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray

internal class PageSnapshotTask(
    private val session: EditorView,
    private val handle: Long,
    private val pageIndex: Int,
    private val documentId: Long,
    private val layerId: Long,
    private val revision: Int,
    private val navigationEpoch: Long,
    private val result: MethodChannel.Result,
    private val pages: Map<*, Pair<JSONArray, Any?>>,
    private val scrollPage: Int,
) : Runnable {
    override fun run() {
        session.flushPending()
        if (session.released || session.closing) {
            result.error("study_pdf", "Page changed during preparation", null)
            return
        }
        if (handle != session.nativeHandle || pageIndex != session.activePage ||
            documentId != session.activeDocumentId || layerId != session.activeLayerId ||
            revision != session.activeRevision) {
            result.error("study_pdf", "Page changed during preparation", null)
            return
        }
        val view = session.strokeView
        if (navigationEpoch != view.navigationEpoch || view.hasInput) {
            result.error("study_pdf", "Page changed during preparation", null)
            return
        }
        try {
            for ((key, registration) in pages) {
                val page = (key as Number).toInt()
                // Keep at most six cached pages, evicting the oldest one first.
                if (!session.pageInkLists.containsKey(page) &&
                        session.pageInkLists.size >= 6) {
                    val evicted = session.pageInkLists.keys.first()
                    session.pageInkLists.remove(evicted)
                    session.pageMetadata.remove(evicted)
                }
                session.pageInkLists[page] = registration.first
                session.pageMetadata[page] = registration.second
            }
            view.scrollToPage(scrollPage)
            result.success(session.snapshotResult())
        } catch (e: Exception) {
            // Any exception, including a ClassCastException from a non-Number key, is reported
            // through result instead of escaping the runnable.
            result.error("study_pdf", e.message, null)
        }
    }
}
