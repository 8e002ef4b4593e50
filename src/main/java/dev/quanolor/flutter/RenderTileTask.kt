package dev.quanolor.flutter

import android.graphics.Bitmap
import tiles.TileRenderedTask

/**
 * Renders one page tile and posts the bitmap, or the failure, to the EditorView handler.
 */
class RenderTileTask(
    val activeSurface: Long,
    val loaded: PageInfo,
    val chunkFormat: Int,
    val scope: Int,
    val localIds: Int,
    val taskId: Int,
    /** Tile width in pixels. */
    val view: Int,
    /** Tile height in pixels. */
    val node: Int,
    /** EditorView whose handler receives the result. */
    val localDelta: EditorView,
    val taskDelta: String,
    val requestIndex: Int,
) : Runnable {
    override fun run() {
        try {
            val dimensions = NativeCore.renderTile(
                activeSurface,
                loaded.source,
                chunkFormat, scope,
                localIds,
                taskId,
                view, node,
            ) ?: error("Tile render failed")
            // view and node are the tile width and height in pixels, so the array must hold view ×
            // node pixels, for example 256 × 256 = 65536.
            val bmp = Bitmap.createBitmap(
                dimensions,
                view, node,
                Bitmap.Config.ARGB_8888
            )
            // requestIndex travels with both the success and the error so the receiver can match
            // the tile.
            localDelta.mainHandler.post(TileRenderedTask(localDelta, taskDelta, activeSurface, requestIndex, bmp, 1))
        } catch (exc: Exception) {
            // Tile failures use RenderErrorTask kind 2, while full-page failures use kind 1.
            localDelta.mainHandler.post(RenderErrorTask(localDelta, taskDelta, activeSurface, requestIndex, 2))
        }
    }
}
