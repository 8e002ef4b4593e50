/*
 * Keeps one LRU bitmap cache for each thread, so no two threads ever share a cache or its entries.
 */
package dev.quanolor.flutter

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Pencil grain textures drawn from NativeCore.pencilTexture, cached per thread by the painter's
 * key (pencil parameters, colour and texture side). Each thread keeps at most 16 MiB of texture
 * pixels; the least recently used textures are dropped first.
 */
object PencilTextures {
    /**
     * A budget in bytes, in the same unit as sizeOf, so the cache holds four 1024-pixel textures.
     */
    private const val MAX_BYTES = 16 * 1024 * 1024

    @JvmField
    val CACHE: ThreadLocal<LruCache<String, Bitmap>> =
        ThreadLocal.withInitial {
            // A bitmap larger than the budget is evicted as soon as it is put.
            object : LruCache<String, Bitmap>(MAX_BYTES) {
                // Sized by pixel bytes, so a 1024-pixel texture (4 MiB) counts as much as 256 of
                // 64 pixels.
                override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
            }
        }
}
