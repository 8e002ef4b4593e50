/*
 * Fetches an image's RGBA bytes from NativeCore by handle and key and repacks them into an
 * ARGB_8888 Bitmap. It then posts a TaskRunnable holding the key, the generation and either the
 * bitmap or the caught exception to the target's mainHandler.
 */
package dev.quanolor.flutter

import android.graphics.Bitmap

class BitmapDecodeTask(
    val handle: Long,
    val key: String,
    val width: Int,
    val height: Int,
    val target: EditorView,
    val generation: Int,
) : Runnable {
    override fun run() {
        try {
            val rgba = NativeCore.imagePixels(handle, key)
            // A buffer of any size other than width*height*4 throws here and is posted through the
            // catch. Otherwise bytes 10 20 30 ff become the pixel 0xff102030.
            check(rgba.size == width * height * 4)
            // Bytes come as RGBA; the bitmap wants packed ARGB.
            val pixels = IntArray(width * height) { index ->
                val offset = index * 4
                ((rgba[offset + 3].toInt() and 0xff) shl 24) or
                    ((rgba[offset].toInt() and 0xff) shl 16) or
                    ((rgba[offset + 1].toInt() and 0xff) shl 8) or
                    (rgba[offset + 2].toInt() and 0xff)
            }
            val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            target.mainHandler.post(TaskRunnable(target, key, generation, bitmap, 0))
        } catch (error: Exception) {
            target.mainHandler.post(TaskRunnable(target, key, generation, error, 1))
        }
    }
}
