package dev.quanolor.flutter

/**
 * Replaces text in the editor's native document and refreshes the editor.
 */
class ReplaceTextFunction(
    val view: EditorView,
) : (Int, Int, String, Int, Int) -> Unit {
    /**
     * Arguments reach the native call unchanged. refresh runs only if the replace returned without
     * throwing.
     */
    override fun invoke(start: Int, removed: Int, replacement: String, offset: Int, length: Int) {
        NativeCore.textReplace(view.nativeHandle, start, removed, replacement, offset, length)
        view.refresh()
    }
}
