/*
 * Keeps the API 29 BlendMode calls together in one object.
 */
package dev.quanolor.flutter

import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/** Blend-mode helpers. They need API 29; callers check Build.VERSION.SDK_INT first. */
object PaintBlending {
    /** Makes the paint multiply with what is already drawn, as a highlighter does. */
    @JvmStatic
    fun setMultiply(paint: Paint) {
        // Under MULTIPLY, white leaves what is below unchanged, so a highlight keeps dark text
        // visible.
        paint.blendMode = BlendMode.MULTIPLY
    }

    /** Clears every pixel of the canvas to transparent. */
    @JvmStatic
    fun clearCanvas(canvas: Canvas) {
        // CLEAR ignores the colour and zeroes every pixel, alpha included.
        canvas.drawColor(Color.TRANSPARENT, BlendMode.CLEAR)
    }
}
