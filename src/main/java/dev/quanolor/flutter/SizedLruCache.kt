package dev.quanolor.flutter

import android.graphics.Bitmap
import android.util.LruCache

/** Kind 0 holds bitmaps sized by allocation; any other kind holds byte arrays sized by length. */
internal class SizedLruCache(maxBytes: Int, private val kind: Int) : LruCache<Any, Any>(maxBytes) {
    /**
     * The kind is fixed per instance. A value of the other type throws ClassCastException, and all
     * sizes are in bytes.
     */
    override fun sizeOf(key: Any, value: Any): Int = when (kind) {
        0 -> (value as Bitmap).allocationByteCount
        else -> (value as ByteArray).size
    }
}
