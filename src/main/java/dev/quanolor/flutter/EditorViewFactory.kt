/*
 * Builds an EditorView for each platform view Flutter asks for. It registers the view on the
 * plugin under its view id, both directly in editorViews and as a weak reference in viewRefs, so
 * later lookups by id, such as page previews, can find it.
 */
package dev.quanolor.flutter

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.lang.ref.WeakReference

/** Creates editor views and tracks them on the plugin until they are disposed. */
class EditorViewFactory(
    private val plugin: QuanoLorPlugin,
    private val messenger: BinaryMessenger,
    codec: MessageCodec<Any?>,
) : PlatformViewFactory(codec) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val editor = EditorView(plugin, context, viewId, messenger)
        plugin.editorViews[viewId] = editor
        plugin.viewRefs[viewId] = WeakReference(editor)
        return editor
    }
}
