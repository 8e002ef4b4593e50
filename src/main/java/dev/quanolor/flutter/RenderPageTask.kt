package dev.quanolor.flutter

import android.graphics.Bitmap
import pages.RenderSuccessTask

/**
 * Renders one full page and posts the bitmap, or the failure, to the EditorView handler.
 */
class RenderPageTask(
    val handle: Long,
    val info: PageInfo,
    val width: Int,
    val height: Int,
    val view: EditorView,
    val key: String,
    val page: Int,
    val ticket: AsyncTask?,
) : Runnable {
    override fun run() {
        try {
            // Runs off the UI thread, and every outcome is delivered through view.handler.
            val pixels = NativeCore.render(
                handle,
                info.source,
                width,
                height,
            ) ?: error("Page render failed")
            // The native result is used as the colour array, so it must hold width × height
            // pixels, for example 600 × 800 = 480000.
            val bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            view.mainHandler.post(RenderSuccessTask(view, key, handle, page, ticket, bmp))
        } catch (exc: Exception) {
            view.mainHandler.post(
                RenderErrorTask(
                    view,
                    key,
                    handle,
                    page,
                    1
                )
            )
        }
    }
}
