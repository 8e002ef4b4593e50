/*
 * Runs as a zero-argument function that produces a native handle. When a session exists, a root
 * object in its annotation info marks a remote preview, and then no local recovery is read. Object
 * preview mode demands an isolated session whose revision and root match the supplied preview
 * before anything is opened.
 */
package dev.quanolor.flutter

import org.json.JSONObject
import preview.PreviewKeys

/** Creates a native core, or opens the annotation objects of an existing session, and returns its handle. */
class NativeAnnotationLoader(
    val existingSession: AnnotationSession?,
    val primaryBytes: ByteArray?,
    val secondaryBytes: ByteArray?,
    val editor: EditorView,
    val annotationKeys: ByteArray?,
    val preview: Map<*, *>?,
    val request: Map<*, *>,
    val extra: ByteArray?,
    ) : () -> Long {
    override fun invoke(): Long {
        val session = existingSession
        return if (session == null) {
            NativeCore.create(
                primaryBytes,
                secondaryBytes,
                editor.objectPreview,
            )
        } else {
            val requireLocalRecovery = request["requireLocalRecovery"] == true
            val previewOnly = editor.objectPreview
            val root = JSONObject(
                NativeCore.annotationInfo(session.nativeHandle),
            ).optJSONObject("root")
            val remotePreview = root != null
            val store = session.store
            if (previewOnly) {
                // Preview mode fails if keys, extra data, a variant or stored recovery could mix
                // other state into the preview.
                if (preview == null ||
                    annotationKeys != null ||
                    extra != null ||
                    session.variant != null ||
                    store.hasRecovery()
                ) error("Object preview requires an isolated revision cache")
                // The third parsed preview key is the hash; for example, hash abc requires a
                // revision ID ending in :preview:abc.
                val hash = PreviewKeys.parse(preview).third as String
                val suffix = ":preview:$hash"
                if (!session.revisionId.endsWith(suffix) ||
                    root != null && PreviewKeys.toMap(root) != preview
                ) error("Object preview cache changed")
            }
            val recovery = if (remotePreview) {
                null
            } else {
                store.readRecovery()
            }
            // Without a preview, the two numeric arguments are 0 and the string is null.
            val keys = preview?.let(PreviewKeys::parse)
            val handle = NativeCore.openAnnotationObjects(
                session.nativeHandle,
                recovery?.second as ByteArray?,
                annotationKeys,
                if (keys != null) (keys.first as Number).toInt() else 0,
                if (keys != null) (keys.second as Number).toInt() else 0,
                keys?.third as String?,
                requireLocalRecovery,
                extra,
            )
            if (previewOnly) {
                // If restricting fails, the new handle is disposed before the exception is
                // rethrown, so the caller never receives an unrestricted preview handle.
                try {
                    NativeCore.restrictAnnotationPreview(session.nativeHandle, handle)
                } catch (error: Exception) {
                    NativeCore.dispose(handle)
                    throw error
                }
            }
            handle
        }
    }
}
