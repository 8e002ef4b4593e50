package dev.quanolor.flutter

import android.graphics.Bitmap
import pages.RenderSuccessTask

/**
 * Renders one full page and posts the bitmap, or the failure, to the EditorView handler.
 */
class RenderPageTask(
    val activeSurface: Long,
    val loaded: PageInfo,
    val chunkFormat: Int,
    val scope: Int,
    val view: EditorView,
    val node: String,
    val localIds: Int,
    val taskId: AsyncTask?,
) : Runnable {
    override fun run() {
        try {
            // Runs off the UI thread, and every outcome is delivered through view.handler.
            val len = NativeCore.render(
                activeSurface,
                loaded.source,
                chunkFormat,
                scope,
            ) ?: error("Page render failed")
            // The native result is used as the colour array, so it must hold chunkFormat × scope
            // pixels, for example 600 × 800 = 480000.
            val bmp = Bitmap.createBitmap(len, chunkFormat, scope, Bitmap.Config.ARGB_8888)
            view.mainHandler.post(RenderSuccessTask(view, node, activeSurface, localIds, taskId, bmp))
        } catch (exc: Exception) {
            view.mainHandler.post(
                RenderErrorTask(
                    view,
                    node,
                    activeSurface,
                    localIds,
                    1
                )
            )
        }
    }
}
