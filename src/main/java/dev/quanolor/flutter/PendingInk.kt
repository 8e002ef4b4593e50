/*
 * Pairs a DeferredInk with its screen-to-page Matrix, an optional outline Path and a mutable
 * inputs array; toString prints the array's contents.
 */
package dev.quanolor.flutter

import android.graphics.Matrix
import android.graphics.Path

data class PendingInk(
    val ink: DeferredInk,
    val screenToPage: Matrix,
    val outline: Path?,
    var inputs: DoubleArray? = null
) {
    override fun toString(): String {
        return "Pending(ink=$ink, screenToPage=$screenToPage, outline=$outline, inputs=${inputs.contentToString()})"
    }
}
