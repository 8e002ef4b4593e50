/*
 * Guards a photo-pick reply so only the currently pending request reaches the delegate, and any
 * callback arriving after pendingPhotoResult has changed is dropped.
 */
package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel

internal class PhotoPickResult(
    private val session: EditorView,
    private val delegate: MethodChannel.Result,
) : MethodChannel.Result {
    override fun success(result: Any?) {
        if (session.pendingPhotoResult !== delegate) return
        if (result == null) {
            session.pendingPhotoResult = null
            delegate.success(null)
            return
        }
        // A result that is not a ByteArray throws IllegalStateException from kotlin.error and
        // leaves pendingPhotoResult set.
        session.pendingPhotoBytes = result as? ByteArray ?: error("Invalid selected image")
        session.applyPhotoBytes()
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        if (session.pendingPhotoResult !== delegate) return
        session.pendingPhotoResult = null
        session.pendingPhotoBytes = null
        delegate.error(errorCode, errorMessage, errorDetails)
    }

    /**
     * Goes through this class's error, so the same stale check and clearing apply.
     */
    override fun notImplemented() = error("photo_unavailable", "Photo picker unavailable", null)
}
