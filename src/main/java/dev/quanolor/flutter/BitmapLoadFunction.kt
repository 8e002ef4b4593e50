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
        entry.bitmapCache[path]?.let { return it }
        // At most two loads run at a time.
        if (path !in entry.excludedBitmapPaths &&
            entry.pendingBitmapPaths.size < 2 &&
            entry.pendingBitmapPaths.add(path)
        ) {
            // add returns false for a path already pending, so one path is never queued twice.
            entry.executor.execute(
                BitmapLoadTask(
                    entry.documentHandle,
                    path,
                    width,
                    height,
                    entry,
                    entry.bitmapGeneration
                )
            )
        }
        // Also null for excluded paths and while two loads are pending.
        return null
    }
}
