package dev.quanolor.flutter

import android.graphics.Bitmap

/** Returns a cached bitmap for a path, or schedules its load and returns null. */
class BitmapLoadFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : Function3<String, Int, Int, Bitmap?>,
    kotlin.jvm.internal.g_2(arity, receiver, owner, name, signature, flags) {

    /**
     * Returns a bitmap only on a cache hit; on a miss the caller gets null and must ask again
     * later.
     */
    override fun invoke(
        path: String,
        width: Int,
        height: Int
    ): Bitmap? {
        val entry = receiver as EditorView
        (entry.renderedImages[path] as Bitmap?)?.let { return it }
        // At most two loads run at a time.
        if (path !in entry.failedImageKeys &&
            entry.pendingImageKeys.size < 2 &&
            entry.pendingImageKeys.add(path)
        ) {
            // add returns false for a path already pending, so one path is never queued twice.
            entry.worker.execute(
                BitmapDecodeTask(
                    entry.nativeHandle,
                    path,
                    width,
                    height,
                    entry,
                    entry.renderGeneration
                )
            )
        }
        // Also null for excluded paths and while two loads are pending.
        return null
    }
}
