/*
 * Holds ten pieces of search state as a Kotlin function value, and invoke passes them to
 * EditorView.runSearch.
 */
package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

// Runs the next search step with the captured state.
class SearchContinuation(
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
) : () -> Unit {
    override fun invoke() {
        // Arguments follow runSearch's order, not the constructor's, and the four Ints are easy to
        // swap without a compile error.
        EditorView.runSearch(
            startPage, requestId, hits, truncated, viewer, result, pageCount, docHandle, pageIndex, query
        )
    }
}
