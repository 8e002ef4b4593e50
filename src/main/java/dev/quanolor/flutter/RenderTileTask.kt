package dev.quanolor.flutter

import android.graphics.Bitmap
import tiles.TileRenderedTask

/**
 * Renders one page tile and posts the bitmap, or the failure, to the EditorView handler.
 */
class RenderTileTask(
    val handle: Long,
    val info: PageInfo,
    val fullWidth: Int,
    val fullHeight: Int,
    val left: Int,
    val top: Int,
    /** Tile width in pixels. */
    val width: Int,
    /** Tile height in pixels. */
    val height: Int,
    /** EditorView whose handler receives the result. */
    val view: EditorView,
    val key: String,
    val page: Int,
) : Runnable {
    override fun run() {
        try {
            val pixels = NativeCore.renderTile(
                handle,
                info.source,
                fullWidth, fullHeight,
                left,
                top,
                width, height,
            ) ?: error("Tile render failed")
            // width and height are the tile's size in pixels, so the array must hold width × height
            // pixels, for example 256 × 256 = 65536.
            val bmp = Bitmap.createBitmap(
                pixels,
                width, height,
                Bitmap.Config.ARGB_8888
            )
            // page travels with both the success and the error so the receiver can match
            // the tile.
            view.mainHandler.post(TileRenderedTask(view, key, handle, page, bmp, 1))
        } catch (exc: Exception) {
            // Tile failures use RenderErrorTask kind 2, while full-page failures use kind 1.
            view.mainHandler.post(RenderErrorTask(view, key, handle, page, 2))
        }
    }
}
