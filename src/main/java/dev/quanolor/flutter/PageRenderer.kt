package dev.quanolor.flutter

import android.graphics.Bitmap

/** The editor side of the annotation painter: supplies the bitmaps of image marks. */
interface PageRenderer {
    /**
     * Returns the bitmap of the image with this id, decoded at the given pixel size, or null when
     * it is not available; the painter then skips the image.
     */
    fun imageBitmap(id: String, width: Int, height: Int): Bitmap?
}
