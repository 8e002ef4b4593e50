/*
 * Forwards any input exception to the editor view's inputFailed method.
 */
package dev.quanolor.flutter

internal class InputFailedAdapter(private val receiver: EditorView) : (Exception) -> Unit {
    override fun invoke(error: Exception) = receiver.inputFailed(error)
}
