/*
 * Handles the response for one page of a paged search. It clears the view's searching state and
 * runs any pending callback, which happens even for stale searches. If EditorView.isCurrentSearch
 * agrees, it adds this page's matches to the shared list and continues the search at pageIndex +
 * 1.
 */
package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class MatchResultTask(
    val view: EditorView,
    val truncated: Ref.BooleanRef,
    val response: JSONObject,
    val matches: ArrayList<JSONObject>,
    val pageIndex: Int,
    val docHandle: Long,
    val startPage: Int,
    val requestId: Int,
    val result: MethodChannel.Result,
    val pageCount: Int,
    val query: String,
) : Runnable {
        override fun run() {
            view.searching = false
            val continuation = view.searchCallback
            // Because the field is cleared before the call, a callback that sets a new one keeps
            // that new callback stored.
            view.searchCallback = null
            continuation?.invoke()
            if (!EditorView.isCurrentSearch(view, docHandle, startPage, requestId, result)) return
            // Once any page reports truncation, it stays set.
            truncated.element = truncated.element || response.optBoolean("truncated")
            val items = response.getJSONArray("matches")
            for (i in 0 until items.length()) matches += items.getJSONObject(i)
            EditorView.runSearch(startPage, requestId, matches, truncated, view, result, pageCount, docHandle, pageIndex + 1, query)
        }
    }
