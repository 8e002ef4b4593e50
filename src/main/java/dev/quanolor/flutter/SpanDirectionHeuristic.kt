/*
 * Decides direction from (start, end, value) runs: the first run containing start, or an empty run
 * beginning at or before it, forces LTR for 1 and RTL for 2; otherwise the first strong character
 * decides, defaulting to LTR.
 */
package dev.quanolor.flutter

import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics

internal class SpanDirectionHeuristic(
    private val spans: ArrayList<Triple<Int, Int, Int>>,
) : TextDirectionHeuristic {
    override fun isRtl(
        text: CharSequence, start: Int, end: Int,
    ): Boolean {
        val alignment = spans.firstOrNull {
            start >= it.first && (start < it.second || it.first == it.second)
        }?.third
        return when (alignment) {
            1 -> false
            2 -> true
            else -> TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(text, start, end)
        }
    }

    override fun isRtl(
        chars: CharArray, start: Int, count: Int,
    ): Boolean = isRtl(String(chars), start, count)
}
