/*
 * Shows the soft keyboard for a mark editor's field. While the field lacks window focus, the task
 * reposts a copy of itself after 50 ms with one fewer attempt. When no attempts are left, it
 * requests focus and shows the keyboard anyway. An updating editor, or a field no longer attached
 * to a window, ends the chain.
 */
package editing

import android.content.Context
import android.view.inputmethod.InputMethodManager
import dev.quanolor.flutter.MarkEditor

/**
 * Brings up the keyboard for a mark editor once its field has window focus, trying again every
 * 50 ms for at most [attempts] more times; a closed editor is left alone.
 */
class EditorFocusTask(
    private val attempts: Int,
    private val editor: MarkEditor,
    private val context: Context,
) : Runnable {
    override fun run() {
        val field = editor.editText
        if (editor.updating || !field.isAttachedToWindow) return
        // Starting with 3 attempts, up to three reposts span about 150 ms before the last run goes
        // ahead without window focus.
        if (!field.hasWindowFocus() && attempts > 0) {
            field.postDelayed(EditorFocusTask(attempts - 1, editor, context), 50)
            return
        }
        field.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(field, 0)
    }
}
