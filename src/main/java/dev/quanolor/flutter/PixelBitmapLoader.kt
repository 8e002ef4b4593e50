/*
 * Builds an ARGB_8888 bitmap from the native RGBA bytes for an image identity and also stores it
 * in bitmapHolder.
 */
package dev.quanolor.flutter

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref

internal class PixelBitmapLoader(
    private val handle: Long,
    private val bitmapHolder: Ref.ObjectRef<Bitmap?>,
) : (String, Int, Int) -> Bitmap {
    override fun invoke(identity: String, width: Int, height: Int): Bitmap {
        val rgba = NativeCore.imagePixels(handle, identity)
        // Fails with IllegalStateException unless exactly four bytes per pixel arrived.
        check(rgba.size == width * height * 4)
        val pixels = IntArray(width * height)
        // Repack RGBA bytes into ARGB pixels.
        for (index in pixels.indices) {
            val offset = index * 4
            // Masking with 0xff stops negative bytes from sign-extending, so R 0x10, G 0x20, B
            // 0x30, A 0xff gives 0xff102030.
            pixels[index] = ((rgba[offset + 3].toInt() and 0xff) shl 24) or
                ((rgba[offset].toInt() and 0xff) shl 16) or
                ((rgba[offset + 1].toInt() and 0xff) shl 8) or
                (rgba[offset + 2].toInt() and 0xff)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            .also { bitmapHolder.element = it }
    }
}
