/*
 * Serves as a single-argument function whose behaviour is fixed by kind at construction: each call
 * casts the value to what that kind expects and returns a derived value, a constant, or Unit after
 * a side effect. Kinds 15 to 19 report a failed AnalysisResult under a fixed label and return
 * null, and kind 9 decodes an image into RGBA bytes. Kinds outside 0 to 27 return true.
 */
package app.async

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.camera2.AnalysisResult
import app.camera2.ErrorReporter
import app.common.EmptyResult
import app.model.ValueHolder
import dev.quanolor.flutter.DecodedImage
import io.flutter.plugin.common.MethodChannel
import io.sentry.Integration
import io.sentry.flutter.SentryFlutterPlugin
import java.lang.ref.WeakReference
import java.util.Objects
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.debug.internal.DebugProbesImpl

// Single-argument callbacks, selected by kind.
internal class ResultMapper(val kind: Int) : (Any?) -> Any? {

    /**
     * The reporter is not kept, because reporting goes through ErrorReporter.report directly, so
     * this builds the same mapper as the primary constructor.
     */
    constructor(reporter: ErrorReporter, kind: Int) : this(kind)

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            // Arrays are joined, each element through a new kind-0 mapper; anything else, including null,
            // becomes its toString().
            0 -> if (value is Array<*>) value.joinToString(prefix = "[", postfix = "]") { ResultMapper(0)(it) as CharSequence } else value.toString()
            1 -> Unit
            2 -> (value as ValueHolder).value
            3 -> value == null
            4 -> EmptyResult.DEFAULT
            5 -> {
                val text = value as String
                // The prefix is the UTF-8 byte length, not the char count, so "é" gives "2:é".
                val bytes = text.toByteArray(Charsets.UTF_8)
                "${bytes.size}:$text"
            }
            6 -> (value as Throwable).cause
            // Expects a Pair whose second element is a WeakReference, and is true once its
            // referent has been cleared or collected.
            7 -> ((value as Pair<*, *>).second as WeakReference<*>).get() == null
            8 -> Unit
            9 -> {
                // Decodes a legacy image to RGBA bytes, downsampling until it fits 4096x4096 and 4M pixels.
                val encoded = value as ByteArray
                // Decodes only the header into bounds and allocates no pixels. If the header can't
                // be read, outWidth is -1, the range check fails and the budget exception is
                // thrown.
                val bounds = BitmapFactory.Options()
                bounds.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(encoded, 0, encoded.size, bounds)
                val sourceWidth = bounds.outWidth
                // Each source side must be 1 to 32768 and their product at most 134217728, so
                // 20000x10000 (200000000 pixels) is refused.
                if (sourceWidth in 1..32768) {
                    val sourceHeight = bounds.outHeight
                    if (sourceHeight in 1..32768 && sourceWidth.toLong() * sourceHeight <= 134217728L) {
                        val options = BitmapFactory.Options()
                        options.inSampleSize = 1
                        // Sample size doubles from 1 until the rounded-up scaled size fits. For
                        // 10000x6000, size 2 is still 5000 wide, and size 4 gives 2500x1500 =
                        // 3750000 pixels, which fits. Since each side is at most 32768, size 16
                        // always fits, so the loop ends.
                        while (true) {
                            val sampleSize = options.inSampleSize
                            val width = (bounds.outWidth + sampleSize - 1) / sampleSize
                            if (width <= 4096) {
                                val height = (bounds.outHeight + sampleSize - 1) / sampleSize
                                if (height <= 4096 && width.toLong() * height <= 4194304L) {
                                    // The full decode can still fail after the header was
                                    // readable.
                                    val bitmap = BitmapFactory.decodeByteArray(encoded, 0, encoded.size, options)
                                        ?: throw IllegalStateException("Invalid legacy image")
                                    try {
                                        // getPixels fills one ARGB int per pixel, row by row, with
                                        // the row stride equal to the width.
                                        val pixelCount = bitmap.width * bitmap.height
                                        val pixels = IntArray(pixelCount)
                                        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                                        val rgba = ByteArray(pixelCount * 4)
                                        for (index in 0 until pixelCount) {
                                            val pixel = pixels[index]
                                            val offset = index * 4
                                            // Reorders each ARGB int into R, G, B, A bytes, since
                                            // toByte keeps the low 8 bits: 0x80FF2010 gives FF,
                                            // 20, 10, 80.
                                            rgba[offset] = (pixel shr 16).toByte()
                                            rgba[offset + 1] = (pixel shr 8).toByte()
                                            rgba[offset + 2] = pixel.toByte()
                                            rgba[offset + 3] = (pixel ushr 24).toByte()
                                        }
                                        return DecodedImage(rgba, bitmap.width, bitmap.height)
                                    } finally {
                                        // The bitmap is recycled on return and on exception alike,
                                        // and the result holds only the copied bytes.
                                        bitmap.recycle()
                                    }
                                }
                            }
                            options.inSampleSize = sampleSize * 2
                        }
                    }
                }
                // Reached only when the bounds are unreadable or exceed the source limits.
                throw IllegalStateException("Legacy image exceeds source pixel budget")
            }
            // Kinds 10 and 11 both return the bitmap's allocated byte size.
            10 -> (value as Bitmap).allocationByteCount
            11 -> (value as Bitmap).allocationByteCount
            12 -> {
                (value as MethodChannel.Result).error("photo_unavailable", "Photo picker unavailable", null)
                Unit
            }
            13 -> Unit
            14 -> SentryFlutterPlugin.Companion.e(value as Integration)
            15 -> {
                // Kinds 15 to 19 differ only in the label passed to ErrorReporter.report. A
                // success is dropped, and a failure without an exception makes requireNonNull
                // throw NullPointerException.
                val result = value as AnalysisResult
                if (result.isFailure) {
                    ErrorReporter.report("Analyzer.analyze", Objects.requireNonNull(result.exception))
                }
                null
            }
            16 -> {
                val result = value as AnalysisResult
                if (result.isFailure) {
                    ErrorReporter.report(
                        "DeviceOrientationManager.onDeviceOrientationChanged",
                        Objects.requireNonNull(result.exception),
                    )
                }
                null
            }
            17 -> {
                val result = value as AnalysisResult
                if (result.isFailure) {
                    ErrorReporter.report("Observer.onChanged", Objects.requireNonNull(result.exception))
                }
                null
            }
            18 -> {
                val result = value as AnalysisResult
                if (result.isFailure) {
                    ErrorReporter.report("SystemServicesManager.onCameraError", Objects.requireNonNull(result.exception))
                }
                null
            }
            19 -> {
                val result = value as AnalysisResult
                if (result.isFailure) {
                    ErrorReporter.report("VideoRecordEventListener.onEvent", Objects.requireNonNull(result.exception))
                }
                null
            }
            // The hard cast throws for a non-Element value, while as? yields null for an element
            // of another type.
            20 -> (value as kotlin.coroutines.CoroutineContext.Element) as? CoroutineDispatcher
            21 -> (value as kotlin.coroutines.CoroutineContext.Element) as? ExecutorCoroutineDispatcher
            22 -> DebugProbesImpl.b(value as DebugProbesImpl.CoroutineOwner<*>)
            23 -> null
            24 -> true
            25 -> {
                if (io.sentry.config.a_2.z("CXCP")) {
                    Log.d("CXCP", "setTorchIfRequired: torch control completed")
                }
                Unit
            }
            26 -> {
                if (io.sentry.config.a_2.z("CXCP")) {
                    Log.d("CXCP", "setExternalFlashAeModeAsync: state3AControl.updateSignal completed")
                }
                Unit
            }
            27 -> Unit
            else -> true
        }
    }
}
