/*
 * Renders a page thumbnail and delivers it as PNG bytes. ThumbnailRenderTask builds a bitmap 384
 * pixels wide and fills it from the native render, or with white. It scales the canvas to page
 * units, then draws the paper, page text and annotations. It rotates the image, encodes it and
 * posts a ThumbnailResultTask; on any exception it logs and posts a ThumbnailErrorTask. On the
 * main handler, ThumbnailResultTask clears the pending request. It caches and returns the bytes
 * only while the document handle, layout revision and state revision still match the captured
 * ones.
 */
package dev.quanolor.flutter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.util.Log
import app.compat.CompatHelper as AnnotationPainter
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import tasks.ThumbnailErrorTask
import util.MathUtils
import kotlin.math.roundToInt

class ThumbnailRenderTask(
    private val info: PageInfo, private val docHandle: Long, private val pageIndex: Int,
    private val viewer: EditorView, private val layoutRevision: Int, private val stateRevision: Long,
    private val pendingResults: ArrayList<MethodChannel.Result>
) : Runnable {
    override fun run() {
        var bitmap: Bitmap? = null
        try {
            val width = 384
            // The height keeps the page's aspect ratio at the fixed width, clamped to 1..2048. For
            // example, 612 wide by 792 high gives 792*384/612 ≈ 496.9, which rounds to 497.
            val height = MathUtils.clampInt((info.height * width / info.width).roundToInt(), 1, 2_048)
            val raster =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // With a negative source, no native render is called and the raster is simply filled
            // white.
            if (info.source >= 0)
                raster.setPixels(
                    NativeCore.render(
                        docHandle, info.source, width, height
                    ) ?: error("Page render failed"), 0, width, 0, 0, width, height
                )
            else raster.eraseColor(Color.WHITE)
            // Only a fully filled raster is recycled on failure
            bitmap = raster

            val canvas = Canvas(raster)
            // After scaling, drawing uses page units: on a 612-wide page, one unit covers 384/612
            // ≈ 0.63 pixels.
            canvas.scale(
                (width / info.width).toFloat(), (height / info.height).toFloat()
            )
            info.paper?.draw(canvas, info.width, info.height)

            val text = JSONObject(NativeCore.pageText(docHandle, pageIndex))
            // Page text is drawn only when the native reply has an id key.
            if (text.has("id")) PageText(text, false).drawPage(canvas, pageIndex)

            val annotations = JSONArray(NativeCore.drawData(docHandle, pageIndex))
            for (i in 0 until annotations.length()) {
                // Each annotation gets its own holder, so finally recycles any bitmap the loader
                // stored, even if drawing throws.
                val imageHolder = Ref.ObjectRef<Bitmap?>()
                try {
                    AnnotationPainter.drawAnnotation(
                        canvas, annotations.getJSONObject(i), info, viewer,
                        PixelBitmapLoader(docHandle, imageHolder)
                    )
                } finally {
                    imageHolder.element?.recycle()
                }
            }

            // Rotation is counted in quarter turns, so 5 becomes 1, which is 90 degrees.
            val rotation = info.rotation % 4
            val composed = if (rotation == 0) raster else {
                val matrix = Matrix(); matrix.postRotate(rotation * 90f)
                Bitmap.createBitmap(
                    raster,
                    0,
                    0,
                    raster.width,
                    raster.height,
                    matrix,
                    true
                ).also { raster.recycle() }
            }
            // The rotated copy has already recycled the raster, so finally must recycle this final
            // image instead.
            bitmap = composed

            val output = ByteArrayOutputStream()
            if (!composed.compress(Bitmap.CompressFormat.PNG, 100, output)) throw IllegalStateException("Check failed.")
            val encoded = output.toByteArray()
            viewer.mainHandler.post(
                ThumbnailResultTask(
                    viewer,
                    pageIndex,
                    docHandle,
                    layoutRevision,
                    stateRevision,
                    encoded,
                    pendingResults
                )
            )
        } catch (exception: Exception) {
            Log.e("QuanoLor", "Thumbnail raster/composition failed", exception)
            viewer.mainHandler.post(
                ThumbnailErrorTask(
                    viewer,
                    pageIndex,
                    3,
                    pendingResults
                )
            )
        } finally {
            // Runs on both success and failure; the PNG bytes were already copied out by then.
            bitmap?.recycle()
        }
    }
}

class ThumbnailResultTask(
    private val viewer: EditorView, private val pageIndex: Int, private val docHandle: Long,
    private val layoutRevision: Int, private val stateRevision: Long, private val encoded: ByteArray,
    private val pendingResults: ArrayList<MethodChannel.Result>
) : Runnable {
    override fun run() {
        // Removed before the checks, so even a stale result frees the page for a new request.
        viewer.thumbnailRequests.remove(pageIndex)
        if (!viewer.closing && !viewer.disposed &&
            docHandle == viewer.nativeHandle &&
            layoutRevision == viewer.layoutRevision &&
            stateRevision == viewer.revision
        ) {
            viewer.thumbnailCache.put(pageIndex, encoded)
            // Every caller waiting on this page receives the same byte array.
            for (result in pendingResults) result.success(encoded)
            return
        }
        // The document, layout or state changed while the thumbnail was rendered
        for (result in pendingResults) {
            result.error("thumbnail_stale", "Thumbnail access or revision changed", null)
        }
    }
}
