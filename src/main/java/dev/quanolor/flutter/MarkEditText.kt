/*
 * An EditText that reports selection moves to MarkEditor once the editor's updating flag is false,
 * and routes paste through editor.paste, falling back to the standard handling when there is no
 * editor.
 */
package dev.quanolor.flutter

import android.content.Context
import android.widget.EditText

/** The mark editor's field: reports its selection as it moves and pastes plain text. */
class MarkEditText(context: Context, private val editor: MarkEditor?) : EditText(context) {
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // The field reports only once the editor has finished setting it up.
        if (editor?.updating == false) MarkEditor.reportSelection(editor)
    }

    override fun onTextContextMenuItem(id: Int): Boolean =
        if (id == android.R.id.paste && editor != null) editor.paste() else super.onTextContextMenuItem(id)
}
