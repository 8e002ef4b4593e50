/*
 * LRU cache of string-keyed bitmaps whose capacity counts allocated bytes, not entries.
 */
package dev.quanolor.flutter

import android.graphics.Bitmap
import android.util.LruCache

private class BitmapCache(maxBytes: Int) : LruCache<String, Bitmap>(maxBytes) {
    override fun sizeOf(
        key: String,
        value: Bitmap,
    ): Int = value.allocationByteCount
}
