package dev.quanolor.flutter

import android.graphics.Bitmap

/** Returns the cached bitmap of an image id, or schedules its load and returns null. */
class BitmapLoadFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : Function3<String, Int, Int, Any?>,
    kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags) {

    /**
     * Returns a bitmap only on a cache hit; on a miss the caller gets null and must ask again
     * later.
     */
    override fun invoke(
        id: String,
        width: Int,
        height: Int
    ): Bitmap? {
        val view = receiver as EditorView
        (view.renderedImages[id] as Bitmap?)?.let { return it }
        // At most two loads run at a time.
        if (id !in view.failedImageKeys &&
            view.pendingImageKeys.size < 2 &&
            view.pendingImageKeys.add(id)
        ) {
            // add returns false for an id already pending, so one id is never queued twice.
            view.worker.execute(
                BitmapDecodeTask(
                    view.nativeHandle,
                    id,
                    width,
                    height,
                    view,
                    view.renderGeneration
                )
            )
        }
        // Also null for failed ids and while two loads are pending.
        return null
    }
}
