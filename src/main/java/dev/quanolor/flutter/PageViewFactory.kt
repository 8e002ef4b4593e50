/*
 * Builds a PageView showing one page of a live editor. It adds the view to that editor's
 * attachedViews and wraps it in a PdfPlatformView together with the editor.
 */
package dev.quanolor.flutter

import android.content.Context
import android.view.View
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates page previews: args {"editor": editor view id, "page": page index}. Without a live
 * editor of that id the preview is an empty view.
 */
class PageViewFactory(
    private val plugin: QuanoLorPlugin,
    codec: MessageCodec<Any?>,
) : PlatformViewFactory(codec) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val values = args as? Map<*, *>
        // A missing or non-numeric editor id becomes null, which matches no editor that
        // EditorViewFactory registered.
        val editorId: Any? = (values?.get("editor") as? Number)?.toInt()
        val editor = plugin.editorViews[editorId] ?: return PdfPlatformView(View(context), null)
        // A missing or non-numeric page defaults to 0.
        val page = PageView(editor, (values?.get("page") as? Number)?.toInt() ?: 0, context)
        editor.attachedViews.add(page)
        return PdfPlatformView(page, editor)
    }
}
