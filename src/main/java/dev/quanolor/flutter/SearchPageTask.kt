/*
 * Searches one page and posts the outcome to viewer.mainHandler. SearchPageTask asks NativeCore
 * for that page's matches and parses the reply as JSON. It then posts a MatchResultTask carrying
 * the reply and all the captured search state. If anything throws, it posts a SearchFailureTask
 * instead. SearchResumeTask carries the same state and, when run, calls EditorView.runSearch to
 * continue the search.
 */
package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class SearchPageTask(
    private val docHandle: Long, private val pageIndex: Int, private val query: String,
    private val hits: ArrayList<JSONObject>, private val viewer: EditorView,
    private val truncated: kotlin.jvm.internal.Ref.BooleanRef, private val startPage: Int,
    private val requestId: Int, private val result: MethodChannel.Result,
    private val pageCount: Int
) : Runnable {
    override fun run() {
        try {
            // The last argument is the room left under 500 hits: with 480 already collected it is
            // 20.
            val response =
                JSONObject(
                    NativeCore.searchPage(
                        docHandle,
                        pageIndex,
                        query,
                        500 - hits.size
                    )
                )
            viewer.mainHandler.post(
                MatchResultTask(
                    viewer,
                    truncated,
                    response,
                    hits,
                    pageIndex,
                    docHandle,
                    startPage,
                    requestId,
                    result,
                    pageCount,
                    query
                )
            )
        } catch (exception: Exception) {
            // Errors from the native call and from the JSON parse both land here; the failure task
            // gets no hits.
            viewer.mainHandler.post(
                SearchFailureTask(
                    viewer,
                    result,
                    exception,
                    docHandle,
                    startPage,
                    requestId
                )
            )
        }
    }
}

// Runs the next search step with the captured state.
class SearchResumeTask(
    private val pageIndex: Int,
    private val startPage: Int,
    private val hits: ArrayList<JSONObject>,
    private val truncated: kotlin.jvm.internal.Ref.BooleanRef,
    private val viewer: EditorView,
    private val result: MethodChannel.Result,
    private val requestId: Int,
    private val docHandle: Long,
    private val pageCount: Int,
    private val query: String
) : Runnable {
    override fun run() {
        EditorView.runSearch(
            startPage, requestId, hits, truncated, viewer, result, pageCount, docHandle, pageIndex, query
        )
    }
}
