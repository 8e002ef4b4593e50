package dev.quanolor.flutter

import android.graphics.Bitmap

/**
 * Decodes on a background thread. Success (tag 0) and failure (tag 1) are both posted to the
 * view's main handler.
 */
class BitmapDecodeTask(
    val handle: Long,
    val key: String,
    val width: Int,
    val height: Int,
    val target: EditorView,
    val pageIndex: Int,
) : Runnable {
    override fun run() {
        try {
            val path = NativeCore.imagePixels(handle, key)
            // Requires exactly 4 bytes per pixel, so 100×50 needs 20,000 bytes. A mismatch throws
            // and takes the error path.
            check(path.size == width * height * 4)
            // Bytes come as RGBA; the bitmap wants packed ARGB.
            val pixels = IntArray(width * height) { index ->
                val offset = index * 4
                ((path[offset + 3].toInt() and 0xff) shl 24) or
                    ((path[offset].toInt() and 0xff) shl 16) or
                    ((path[offset + 1].toInt() and 0xff) shl 8) or
                    (path[offset + 2].toInt() and 0xff)
            }
            val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            target.mainHandler.post(TaskRunnable(target, key, pageIndex, bitmap, 0))
        } catch (error: Exception) {
            target.mainHandler.post(TaskRunnable(target, key, pageIndex, error, 1))
        }
    }
}
