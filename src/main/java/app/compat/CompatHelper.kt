/*
 * Groups unrelated static helpers in one companion object, each marked @JvmStatic so Java callers
 * can use them as static methods. createQuirkSettings reads string-array resource ids from a
 * metadata Bundle through loadQuirkClassNames and resolves the names into Quirk classes through
 * parseQuirkClasses. computePoly1305 builds a 16-byte tag on readUInt32LE and writeUInt32LE.
 * drawAnnotationForOwner hands a JSON mark to drawAnnotation, which scales points with toPoint and
 * builds colors with parseColor. Shared state sits outside the class, in the PreservationCheck
 * flags that createBufferRenderer sets once and the PencilTextures cache that drawAnnotation
 * fills.
 */
package app.compat

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.media.ImageWriter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.security.keystore.KeyGenParameterSpec
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.util.LruCache
import android.util.Range
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import androidx.core.view.ScrollingView
import bufferrender.PreservationCheck
import bufferrender.PreservationStrategy
import bufferrender.RedrawStrategy
import bufferrender.RenderNodeApi29
import bufferrender.SingleBufferRenderer
import callback.ParamCallback
import cameracore.UseCase
import cameraimpl.CaptureType
import cameraimpl.Quirk
import cameraimpl.QuirkSettings
import cameraimpl.UseCaseConfig
import camerainput.ImageWriterListener
import checks.Checks
import credentialerrors.RequestParseException
import credentials.CredentialRequestData
import dev.quanolor.flutter.NativeCore
import dev.quanolor.flutter.PageRenderer
import dev.quanolor.flutter.PageSize
import dev.quanolor.flutter.PaintBlending
import dev.quanolor.flutter.PencilTextures
import imagewriterapi.ImageWriterApi29
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.internal.gestures.j_2
import io.sentry.config.a_2
import io.sentry.internal.gestures.b_2
import java.lang.reflect.Method
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import javax.crypto.KeyGenerator
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import latches.LatchReleaser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pipe.InputFormat
import results.BitmapReceiver
import marks.buildMarkText
import stabilization.StabilizationMode
import timeunits.TimeUnitHolder
import viewnames.ViewNames
import wire.LengthDelimitedField

/**
 * Declared abstract, so it cannot be created directly, and a subclass must supply the
 * ParamCallback members; every helper lives in the companion and needs no instance.
 */
abstract class CompatHelper : ParamCallback {
    companion object {
        /**
         * Marked volatile, so a handler assigned on one thread is seen by reads on other threads
         * without extra locking.
         */
        @Volatile
        @JvmField
        var handler: Handler? = null

        @JvmField
        var reflectedClass: Class<*>? = null

        @JvmField
        var reflectedMethod: Method? = null

        /**
         * Reads the four bytes at i through i + 3 as an unsigned little-endian 32-bit value, so i
         * + 3 must be inside the array. Bytes 01 02 03 04 give 0x04030201.
         */
        @JvmStatic
        fun readUInt32LE(bs: ByteArray, i: Int): Long {
            val low = (bs[i].toInt() and 0xff) or ((bs[i + 1].toInt() and 0xff) shl 8) or ((bs[i + 2].toInt() and 0xff) shl 16)
            // Shifting a top byte of 0x80 or more by 24 makes the Int negative. toLong
            // sign-extends it, and the 0xffffffff mask restores the unsigned value, so FF FF FF FF
            // reads as 4294967295 and not -1.
            return (((bs[i + 3].toInt() and 0xff) shl 24) or low).toLong() and 0xffffffffL
        }

        /**
         * Turns a Bundle entry holding a string-array resource id into that array. A missing key,
         * a missing resource or an id of -1 each give an empty array, so callers never get null.
         */
        @JvmStatic
        fun loadQuirkClassNames(context: Context, key: String, bundle: Bundle): Array<String> {
            if (!bundle.containsKey(key)) {
                return emptyArray()
            } else {
                // Bundle.getInt returns the default -1 when the key holds a value of another type,
                // so that case is logged and gives an empty result like a missing id.
                val resourceId = bundle.getInt(key, -1)
                if (resourceId == -1) {
                    a_2.T("QuirkSettingsLoader", "Resource ID not found for key: ".plus(key))
                    return emptyArray()
                } else {
                    try {
                        return context.resources.getStringArray(resourceId)
                    } catch (e: Resources.NotFoundException) {
                        a_2.U("QuirkSettingsLoader", "Quirk class names resource not found: $resourceId", e)
                        return emptyArray()
                    }
                }
            }
        }

        /**
         * Merges two strings character by character, starting with s. s must be as long as s1 or
         * exactly one longer: "ace" and "bd" give "abcde", and "ab" and "xy" give "axby".
         */
        @JvmStatic
        fun interleave(s: String, s1: String): String {
            val i = s.length - s1.length
            // Any other length difference, including s being shorter than s1, throws
            // IllegalArgumentException.
            if (i in 0..1) {
                val length = s.length
                val stringbuilder = StringBuilder(s1.length + length)
                var j = 0
                do {
                    if (j >= s.length) {
                        break
                    }
                    stringbuilder.append(s[j])
                    // When s is one character longer, the last pass has no matching character in
                    // s1 and appends only the character from s.
                    if (s1.length > j) {
                        stringbuilder.append(s1[j])
                    }
                    j++
                } while (true)
                return stringbuilder.toString()
            } else {
                throw IllegalArgumentException("Invalid input received")
            }
        }

        /**
         * Does for a single element what CoroutineContext.minusKey does: removing the element's
         * own key leaves EmptyCoroutineContext, and any other key returns the element unchanged.
         */
        @JvmStatic
        fun minusKeyElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
            if (element.key == key) EmptyCoroutineContext else element

        /**
         * Resolves each name to a class and keeps only classes that implement Quirk. Unknown names
         * and non-Quirk classes are skipped after logging. Duplicate names end up as one entry in
         * the set. Class.forName also initializes the class, and errors other than
         * ClassNotFoundException are not caught here.
         */
        @JvmStatic
        fun parseQuirkClasses(ss: Array<String>): HashSet<Class<*>> {
            val set = HashSet<Class<*>>()
            var i = 0
            val j = ss.size
            while (i < j) {
                val name = ss[i]
                var quirkClass: Class<*>?
                try {
                    quirkClass = Class.forName(name)
                    if (!Quirk::class.java.isAssignableFrom(quirkClass)) {
                        a_2.T("QuirkSettingsLoader", "$name does not implement the Quirk interface.")
                        quirkClass = null
                    }
                } catch (e: ClassNotFoundException) {
                    a_2.U("QuirkSettingsLoader", "Class not found: $name", e)
                    quirkClass = null
                }
                if (quirkClass != null) {
                    set.add(quirkClass)
                }
                i++
            }
            return set
        }

        /**
         * Writes the low 32 bits of value into src at i through i + 3, lowest byte first, and
         * drops any higher bits. It is the inverse of readUInt32LE: 0x04030201 writes 01 02 03 04.
         */
        @JvmStatic
        fun writeUInt32LE(src: ByteArray, value: Long, i: Int) {
            var l1 = value
            for (j in 0..3) {
                src[i + j] = (l1.toUInt() and 255u).toByte()
                l1 = l1 shr 8
            }
        }

        /**
         * Lowercases ASCII capitals A to Z and leaves every other character as it is, so "HeLLo É"
         * becomes "hello É". When no capital is found, the same String object is returned and
         * nothing is copied.
         */
        @JvmStatic
        fun invertUpperCase(s: String): String {
            val j = s.length
            for (i in 0 until j) {
                if (isUpperCaseLetter(s[i])) {
                    // The copy starts only at the first capital, since the characters before i
                    // hold none, so the inner loop only scans from i onward.
                    val chars = s.toCharArray()
                    for (index in i until j) {
                        val c = chars[index]
                        if (isUpperCaseLetter(c)) {
                            // ASCII upper and lower case letters differ only in bit 0x20: 'A' is
                            // 0x41, and 0x41 xor 0x20 is 0x61, which is 'a'.
                            chars[index] = (c.code xor 0x20).toChar()
                        }
                    }
                    return String(chars)
                }
            }
            return s
        }

        /**
         * Runs the check and returns its result. A false result is logged with s when s is not
         * null. ClassNotFoundException and NoSuchMethodException become false plus a log line, and
         * any other exception reaches the caller.
         */
        @JvmStatic
        fun runGuarded(
            s: String?,
            function: Function0<Boolean>,
        ): Boolean =
            try {
                val flag = function.invoke()
                if (!flag && s != null) {
                    Log.e("ReflectionGuard", s)
                }
                flag
            } catch (e: ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: ".plus(s ?: ""))
                false
            } catch (e: NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: ".plus(s ?: ""))
                false
            }

        /**
         * Always returns three strings in fixed order: toString, the simple class name, and a line
         * with the cause and full stack trace. The cause prints as "null" when there is none.
         */
        @JvmStatic
        fun exceptionDetails(e: Throwable): ArrayList<String> =
            ArrayList(
                listOf(
                    e.toString(),
                    e.javaClass.simpleName,
                    "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}",
                ),
            )

        /**
         * Builds QuirkSettings from app metadata. The default-enabled flag is true when its key is
         * absent. The force-enabled and force-disabled lists are resolved separately, so a class
         * named in both appears in both sets given to QuirkSettings.
         */
        @JvmStatic
        fun createQuirkSettings(
            context: Context,
            metadata: Bundle,
        ): QuirkSettings {
            val defaultQuirkEnabled = metadata.getBoolean("androidx.camera.core.quirks.DEFAULT_QUIRK_ENABLED", true)
            val forceEnabledQuirks = loadQuirkClassNames(context, "androidx.camera.core.quirks.FORCE_ENABLED", metadata)
            val forceDisabledQuirks = loadQuirkClassNames(context, "androidx.camera.core.quirks.FORCE_DISABLED", metadata)
            a_2.i("QuirkSettingsLoader", "Loaded quirk settings from metadata:")
            a_2.i("QuirkSettingsLoader", "  KEY_DEFAULT_QUIRK_ENABLED = $defaultQuirkEnabled")
            a_2.i("QuirkSettingsLoader", "  KEY_QUIRK_FORCE_ENABLED = ${forceEnabledQuirks.contentToString()}")
            a_2.i("QuirkSettingsLoader", "  KEY_QUIRK_FORCE_DISABLED = ${forceDisabledQuirks.contentToString()}")
            // Copies each parsed set into a new HashSet, so the sets held by QuirkSettings are
            // separate objects from the ones parseQuirkClasses returned.
            val enabledQuirks = HashSet(parseQuirkClasses(forceEnabledQuirks))
            val disabledQuirks = HashSet(parseQuirkClasses(forceDisabledQuirks))
            return QuirkSettings(defaultQuirkEnabled, enabledQuirks, disabledQuirks)
        }

        /**
         * Throws NullPointerException for a null value and does nothing otherwise, so a missing
         * provided object fails at this call.
         */
        @JvmStatic
        fun checkProvidedNotNull(value: Any?) {
            if (value == null) {
                throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }
        }

        /**
         * Reads the red, green and blue channels from elements 0 to 2 on a 0..1 scale and the
         * alpha from f. Only f is clamped. [1, 0.5, 0] with f 0.5 gives argb(128, 255, 128, 0),
         * since 127.5 rounds to 128.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseColor(
            array: JSONArray,
            f: Float,
        ): Int =
            Color.argb(
                (f.coerceIn(0.0f, 1.0f) * 255).roundToInt(),
                (array.getDouble(0) * 255).roundToInt(),
                (array.getDouble(1) * 255).roundToInt(),
                (array.getDouble(2) * 255).roundToInt(),
            )

        // Poly1305 one-time authenticator over 26-bit limbs; the key holds r (clamped) followed by s.
        @JvmStatic
        fun computePoly1305(
            key: ByteArray,
            data: ByteArray,
        ): ByteArray {
            // Only a 32-byte key is accepted: bytes 0 to 15 make r, and bytes 16 to 31 make s.
            if (key.size != 32) {
                throw IllegalArgumentException("The key length in bytes must be 32.")
            }
            // Each limb comes from a 4-byte read at offsets 0, 3, 6, 9 and 12, shifted right by 0,
            // 2, 4, 6 and 8, so that limb k starts at bit 26·k. Each mask also applies the
            // clamping bits of r.
            val r0 = readUInt32LE(key, 0) and 0x3ffffffL
            val r1 = (readUInt32LE(key, 3) shr 2) and 0x3ffff03L
            val r2 = (readUInt32LE(key, 6) shr 4) and 0x3ffc0ffL
            val r3 = (readUInt32LE(key, 9) shr 6) and 0x3f03fffL
            val r4 = (readUInt32LE(key, 12) shr 8) and 0xfffffL
            // Because 2^130 ≡ 5 modulo 2^130 − 5, product terms that land above 2^130 fold back as
            // multiples of 5, so the precomputed r·5 limbs replace a separate reduction step.
            val s1 = r1 * 5L
            val s2 = r2 * 5L
            val s3 = r3 * 5L
            val s4 = r4 * 5L
            // Seventeen bytes leave room for the 0x01 padding byte after a full 16-byte block.
            // That byte is the 2^128 bit of the block's number.
            val block = ByteArray(17)
            var h0 = 0L
            var h1 = 0L
            var h2 = 0L
            var h3 = 0L
            var h4 = 0L
            // The offset advances 16 bytes per block. Empty data skips the loop and leaves h at
            // zero.
            var offset = 0
            while (offset < data.size) {
                val length = Math.min(16, data.size - offset)
                System.arraycopy(data, offset, block, 0, length)
                // A short final block gets 0x01 right after its data and zeros after that. With 5
                // bytes left, byte 5 is 1 and bytes 6 to 16 are 0.
                block[length] = 1
                if (length != 16) {
                    Arrays.fill(block, length + 1, 17, 0.toByte())
                }
                // Adds the block to the accumulator as five 26-bit limbs. The top limb also takes
                // block[16] at bit 24, which is bit 128 of the whole number.
                val t0 = h0 + (readUInt32LE(block, 0) and 0x3ffffffL)
                val t1 = h1 + ((readUInt32LE(block, 3) shr 2) and 0x3ffffffL)
                val t2 = h2 + ((readUInt32LE(block, 6) shr 4) and 0x3ffffffL)
                val t3 = h3 + ((readUInt32LE(block, 9) shr 6) and 0x3ffffffL)
                val t4 = h4 + (((readUInt32LE(block, 12) shr 8) and 0x3ffffffL) or (block[16].toLong() shl 24))
                // Computes (h + block) · r limb by limb. Each d carries its overflow above 26 bits
                // into the next one through shr 26.
                val d0 = t4 * s1 + (t3 * s2 + (t2 * s3 + (t1 * s4 + t0 * r0)))
                val d1 = t4 * s2 + (t3 * s3 + (t2 * s4 + (t1 * r0 + t0 * r1))) + (d0 shr 26)
                val d2 = t4 * s3 + (t3 * s4 + (t2 * r0 + (t1 * r1 + t0 * r2))) + (d1 shr 26)
                val d3 = t4 * s4 + (t3 * r0 + (t2 * r1 + (t1 * r2 + t0 * r3))) + (d2 shr 26)
                val d4 = t4 * r0 + (t3 * r1 + (t2 * r2 + (t1 * r3 + t0 * r4))) + (d3 shr 26)
                h4 = d4 and 0x3ffffffL
                // The overflow of d4 above 2^130 returns into limb 0 multiplied by 5. After this
                // step h is only partly reduced, and limb 1 can stay just above 26 bits until the
                // final carry.
                val carry = (d4 shr 26) * 5L + (d0 and 0x3ffffffL)
                offset += 16
                h2 = d2 and 0x3ffffffL
                h3 = d3 and 0x3ffffffL
                h0 = carry and 0x3ffffffL
                h1 = (d1 and 0x3ffffffL) + (carry shr 26)
            }
            // Full carry, then pick h or h - p in constant time.
            val c2 = h2 + (h1 shr 26)
            val f2 = c2 and 0x3ffffffL
            val c3 = h3 + (c2 shr 26)
            val f3 = c3 and 0x3ffffffL
            val c4 = h4 + (c3 shr 26)
            val f4 = c4 and 0x3ffffffL
            val c0 = (c4 shr 26) * 5L + h0
            val f0 = c0 and 0x3ffffffL
            val f1 = (h1 and 0x3ffffffL) + (c0 shr 26)
            // g is h + 5 − 2^130, and 67108864 is 2^26 taken from the top limb, that is 2^130
            // overall. When g4 ends negative, h is already below the prime, and keepH becomes all
            // one bits from the sign shift.
            val g0 = f0 + 5L
            val g1 = f1 + (g0 shr 26)
            val g2 = f2 + (g1 shr 26)
            val g3 = f3 + (g2 shr 26)
            val g4 = f4 + (g3 shr 26) - 67108864L
            val keepH = g4 shr 63
            val keepG = keepH.inv()
            val out1 = (f1 and keepH) or (g1 and 0x3ffffffL and keepG)
            val out2 = (f2 and keepH) or (g2 and 0x3ffffffL and keepG)
            val out3 = (f3 and keepH) or (g3 and 0x3ffffffL and keepG)
            // Adds s, read from key bytes 16 to 31, modulo 2^128 as four 32-bit words, carrying
            // through shr 32 and dropping the carry out of word3. For empty data h is zero, so the
            // tag equals key bytes 16 to 31.
            val word0 = readUInt32LE(key, 16) + (((f0 and keepH) or (g0 and 0x3ffffffL and keepG) or (out1 shl 26)) and 0xffffffffL)
            val word1 = readUInt32LE(key, 20) + (((out1 shr 6) or (out2 shl 20)) and 0xffffffffL) + (word0 shr 32)
            val word2 = readUInt32LE(key, 24) + (((out2 shr 12) or (out3 shl 14)) and 0xffffffffL) + (word1 shr 32)
            val word3 = (readUInt32LE(key, 28) + (((out3 shr 18) or (((f4 and keepH) or (g4 and keepG)) shl 8)) and 0xffffffffL) + (word2 shr 32)) and 0xffffffffL
            val tag = ByteArray(16)
            writeUInt32LE(tag, word0 and 0xffffffffL, 0)
            writeUInt32LE(tag, word1 and 0xffffffffL, 4)
            writeUInt32LE(tag, word2 and 0xffffffffL, 8)
            writeUInt32LE(tag, word3, 12)
            return tag
        }

        /**
         * Null entries count as false, and an empty list gives false. The search stops at the
         * first use case for which hasVideoCapture is true.
         */
        @JvmStatic
        fun anyVideoCapture(list: List<UseCase?>): Boolean =
            list.any {
                if (it != null) {
                    hasVideoCapture(it)
                } else {
                    false
                }
            }

        /**
         * Uses TimeUnit.convert, which truncates toward zero and saturates at Long.MIN_VALUE or
         * Long.MAX_VALUE on overflow. 1500 milliseconds converted to seconds gives 1.
         */
        @JvmStatic
        fun convertDuration(
            value: Long,
            sourceUnit: TimeUnitHolder,
            targetUnit: TimeUnitHolder,
        ): Long = targetUnit.timeUnit.convert(value, sourceUnit.timeUnit)

        /**
         * On API 29 and later the writer is created with the requested format. Older versions
         * cannot take a format, so the writer is created with a maximum of one image and a warning
         * is logged. The listener is registered on handler, so release callbacks arrive on that
         * handler's thread, and it is also returned to the caller.
         */
        @JvmStatic
        fun createImageWriter(
            surface: Surface,
            index: Int,
            format: InputFormat,
            handler: Handler,
        ): ImageWriterListener {
            val codeVersion = Build.VERSION.SDK_INT
            val formatValue = format.value
            val imageWriter: ImageWriter
            if (codeVersion >= 29) {
                imageWriter = ImageWriterApi29.newInstance(formatValue, surface)
            } else {
                Log.w(
                    "CXCP",
                    "Ignoring format (" +
                        InputFormat.formatName(formatValue) +
                        ") for Input-$index. Android $codeVersion does not support creating ImageWriters with formats. This may lead to unexpected behaviors.",
                )
                imageWriter = ImageWriter.newInstance(surface, 1)
            }
            val listener = ImageWriterListener(imageWriter, index)
            imageWriter.setOnImageReleasedListener(listener, handler)
            return listener
        }

        /**
         * Accepts the request JSON either as a UTF-8 byte array or as a String. A missing key
         * fails at !!, and any other type fails at the cast. Every failure is rethrown as a
         * RequestParseException without the original cause.
         */
        @JvmStatic
        @Throws(RequestParseException::class)
        fun parseCredentialRequest(data: Bundle): CredentialRequestData {
            try {
                val json = data.get("androidx.credentials.BUNDLE_KEY_REQUEST_JSON")!!
                if (json is ByteArray) {
                    return CredentialRequestData(0, String(json, Charsets.UTF_8), data)
                } else {
                    return CredentialRequestData(0, json as String, data)
                }
            } catch (e: Exception) {
                throw RequestParseException()
            }
        }

        /**
         * Mode 1 forces the double-buffered redraw strategy, and mode 2 forces the single-buffered
         * preservation strategy. Any other value picks between them from a device probe whose
         * result is kept in PreservationCheck.
         */
        @JvmStatic
        fun createBufferRenderer(mode: Int): PreservationStrategy =
            when (mode) {
                1 -> {
                    Log.v("BufferRendererV29", "Explicit usage of double buffered redraw strategy with force clear")
                    RedrawStrategy(true)
                }

                2 -> {
                    Log.v("BufferRendererV29", "Explicit usage of single buffered preservation strategy")
                    io.sentry.util.g_2(16)
                }

                else -> {
                    // One-time probe: render two frames into a 2x2 buffer and check that the first frame's pixel survived.
                    if (!PreservationCheck.CHECKED.getAndSet(true)) {
                        // getAndSet means only the first caller in the process runs the probe.
                        // Later calls skip straight to reading SUPPORTED.
                        val executor = Executors.newSingleThreadExecutor()
                        val paint = Paint()
                        val node = RenderNodeApi29.createRenderNode()
                        RenderNodeApi29.configure(node)
                        val renderer = SingleBufferRenderer(2, 2, 2816L, 1, 2)
                        renderer.renderer.setContentRoot(node)
                        var canvas = node.beginRecording()
                        // The first frame is cleared and then only the top-left pixel is drawn
                        // green.
                        PaintBlending.clearCanvas(canvas)
                        paint.color = Color.GREEN
                        RenderNodeApi29.drawTopLeftPixel(canvas, paint)
                        node.endRecording()
                        val renderLatch = CountDownLatch(1)
                        val request = renderer.obtainRequest()
                        request.b = true
                        request.b(executor, LatchReleaser(renderLatch, 5))
                        // await has no timeout, so the calling thread blocks until this latch is
                        // counted down. The same holds for the read latch below.
                        renderLatch.await()
                        canvas = node.beginRecording()
                        paint.color = Color.BLUE
                        RenderNodeApi29.drawBottomRightPixel(canvas, paint)
                        // The second recording draws only the bottom-right pixel blue. When the
                        // buffer keeps its contents between frames, the green pixel from the first
                        // frame is still present.
                        RenderNodeApi29.fillBehind(canvas)
                        node.endRecording()
                        val bitmapRef = Ref.ObjectRef<Bitmap>()
                        val readLatch = CountDownLatch(1)
                        val readRequest = renderer.obtainRequest()
                        readRequest.b = true
                        readRequest.b(executor, BitmapReceiver(5, bitmapRef, readLatch))
                        readLatch.await()
                        val bitmap: Bitmap? = bitmapRef.element
                        val preserved =
                            if (bitmap != null) {
                                // The copy into ARGB_8888 makes the pixels readable with getPixel
                                // whatever config the renderer returned. The compare is exact:
                                // GREEN is 0xFF00FF00 and BLUE is 0xFF0000FF. A missing bitmap
                                // counts as not preserved.
                                val argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                                argbBitmap.getPixel(0, 0) == Color.GREEN && argbBitmap.getPixel(1, 1) == Color.BLUE
                            } else {
                                false
                            }
                        // The result is stored before the executor, renderer and display list are
                        // released, so later calls read it without running the probe again.
                        PreservationCheck.SUPPORTED.set(preserved)
                        executor.shutdownNow()
                        renderer.close()
                        node.discardDisplayList()
                    }
                    // A device that keeps the first frame gets the preserving strategy. Otherwise
                    // RedrawStrategy is used without the force-clear flag that mode 1 sets.
                    if (PreservationCheck.SUPPORTED.get()) {
                        Log.v("BufferRendererV29", "Device supports persisted canvas optimizations")
                        io.sentry.util.g_2(16)
                    } else {
                        Log.w("BufferRendererV29", "Warning, device DOES NOT support persisted canvas optimizations.")
                        RedrawStrategy(false)
                    }
                }
            }

        /**
         * The format string is applied only when the tag is loggable at DEBUG, so the formatting
         * cost is skipped otherwise. String.format uses the default locale.
         */
        @JvmStatic
        fun logDebugFormatted(
            name: String,
            format: String,
            arg: Any?,
        ) {
            val tag = tagForLogging(name)
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(
                    tag,
                    String.format(format, arg),
                )
            }
        }

        /**
         * Compares values structurally. Byte, int, long and double arrays use Arrays.equals.
         * Object arrays and lists must match in size and in deepEquals element by element, in
         * order. Maps must hold the same keys with deepEquals values.
         */
        @JvmStatic
        fun deepEquals(
            a: Any?,
            b: Any?,
        ): Boolean {
            if (a is ByteArray && b is ByteArray) {
                return Arrays.equals(a, b)
            }
            if (a is IntArray && b is IntArray) {
                return Arrays.equals(a, b)
            }
            if (a is LongArray && b is LongArray) {
                return Arrays.equals(a, b)
            }
            if (a is DoubleArray && b is DoubleArray) {
                // Arrays.equals on double arrays compares bit patterns, so NaN equals NaN here
                // while 0.0 and -0.0 differ.
                return Arrays.equals(a, b)
            }
            if (a is Array<*> && b is Array<*>) {
                if (a.size != b.size) {
                    return false
                }
                for (i in a.indices) {
                    if (!deepEquals(a[i], b[i])) {
                        return false
                    }
                }
                return true
            }
            if (a is List<*> && b is List<*>) {
                if (a.size != b.size) {
                    return false
                }
                for (i in a.indices) {
                    if (!deepEquals(a[i], b[i])) {
                        return false
                    }
                }
                return true
            }
            if (a is Map<*, *> && b is Map<*, *>) {
                if (a.size != b.size) {
                    return false
                }
                // Map keys are matched with plain equals and hashCode through containsKey, so
                // array keys match only by identity. Two empty maps are equal.
                if (a.isNotEmpty()) {
                    for ((key, value1) in a) {
                        if (b.containsKey(key) && deepEquals(value1, b[key])) {
                            continue
                        }
                        return false
                    }
                    return true
                }
                return true
            }
            // Everything else falls back to ==. Float, char, short and boolean arrays, and mixed
            // pairs such as a ByteArray against an IntArray, therefore compare by reference or
            // return false.
            return a == b
        }

        /**
         * Requires exact Class equality, so a method whose return type is a subclass does not
         * match. Int::class.java is the primitive int, so a method returning java.lang.Integer
         * does not match Int::class.
         */
        @JvmStatic
        fun isReturnType(
            method: Method,
            kClass: KClass<*>,
        ): Boolean = method.returnType == kClass.java

        /**
         * Draws one mark described by JSON onto canvas. Point coordinates run from 0 to 1 and are
         * scaled to the page size. The tool number selects the drawing: 13 pencil texture, 17
         * ruled paper, 14 placed image, 0, 8 and 15 text, 11 an outlined stroke, and the rest
         * strokes, shapes or highlights. Malformed JSON throws JSONException. Failed pencil checks
         * throw IllegalArgumentException.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun drawAnnotation(
            canvas: Canvas,
            m: JSONObject,
            info: PageSize,
            owner: PageRenderer,
            imageBitmap: (String, Int, Int) -> Bitmap?,
        ) {
            val tool = m.getInt("tool")
            val array = m.getJSONArray("points")
            // With an empty points array, nothing is drawn for any tool, including paper, image
            // and text marks.
            if (array.length() == 0) {
                return
            }
            // The first and last points, in canvas units, bound rectangles and ovals, end straight
            // lines and place arrow heads.
            val point = toPoint(array, info, 0)
            val point1 = toPoint(array, info, array.length() - 1)
            // One shared paint takes the mark's color, opacity and width. Later branches change
            // its style, alpha and blending in place.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = parseColor(m.getJSONArray("color"), m.optDouble("opacity", 1.0).toFloat())
            paint.strokeWidth = m.getDouble("width").toFloat()
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeJoin = Paint.Join.ROUND
            paint.style = Paint.Style.STROKE
            val path = Path()
            path.moveTo(point.x, point.y)
            // Stored curves override the tool-specific shapes. Elements 1 to 3 of each entry are
            // the two control points and the end point, used as canvas coordinates without page
            // scaling. Element 0 is not read, and the path starts at the first point.
            val curves = m.optJSONArray("curves")
            if (curves != null && curves.length() > 0) {
                val count = curves.length()
                for (k in 0 until count) {
                    val curve = curves.getJSONArray(k)
                    val control1 = curve.getJSONArray(1)
                    val control2 = curve.getJSONArray(2)
                    val end = curve.getJSONArray(3)
                    path.cubicTo(
                        control1.getDouble(0).toFloat(),
                        control1.getDouble(1).toFloat(),
                        control2.getDouble(0).toFloat(),
                        control2.getDouble(1).toFloat(),
                        end.getDouble(0).toFloat(),
                        end.getDouble(1).toFloat(),
                    )
                }
            } else {
                // Tool 2 draws a rectangle and tool 3 an oval between the first and last points.
                // min and max make the result independent of the drag direction.
                if (tool == 2 || tool == 3) {
                    val min = Math.min(point.x, point1.x)
                    val min1 = Math.min(point.y, point1.y)
                    val max = Math.max(point.x, point1.x)
                    val max1 = Math.max(point.y, point1.y)
                    val rectf = RectF(min, min1, max, max1)
                    if (tool == 2) {
                        path.addRect(rectf, Path.Direction.CW)
                    } else {
                        path.addOval(rectf, Path.Direction.CW)
                    }
                } else {
                    // Tools 4 and 5 draw one straight segment from the first point to the last.
                    // Intermediate points are ignored.
                    if (tool == 4 || tool == 5) {
                        path.lineTo(point1.x, point1.y)
                    } else {
                        // The freehand path uses each point as a control point and ends each
                        // segment halfway to the next point, except the last, which ends on the
                        // final point. For points A, B and C this gives quadTo(A, midpoint of A
                        // and B), then quadTo(B, C). A single point leaves only moveTo.
                        val count = array.length()
                        for (k in 1 until count) {
                            val previous = toPoint(array, info, k - 1)
                            val current = toPoint(array, info, k)
                            if (k == array.length() - 1) {
                                path.quadTo(previous.x, previous.y, current.x, current.y)
                            } else {
                                // Smooth through midpoints between consecutive points.
                                path.quadTo(
                                    previous.x,
                                    previous.y,
                                    (current.x + previous.x) / 2f,
                                    (current.y + previous.y) / 2f,
                                )
                            }
                        }
                    }
                }
            }
            // The pencil path validates every input with require. A failed check throws
            // IllegalArgumentException before anything is drawn, so a bad mark draws nothing.
            if (tool == 13) {
                val pencil = m.getJSONObject("pencil")
                val pencilParams =
                    doubleArrayOf(
                        pencil.getDouble("version"),
                        pencil.getDouble("seed"),
                        pencil.getDouble("scale"),
                        pencil.getDouble("baseOpacity"),
                        pencil.getDouble("grainOpacity"),
                    )
                val frame = pencil.getJSONArray("frame")
                require(frame.length() == 6)
                val frameValues = DoubleArray(6)
                for (i1 in 0 until 6) {
                    frameValues[i1] = frame.getDouble(i1)
                }
                val pageWidth = info.width
                val pageHeight = info.height
                // NativeCore turns the six frame values and the page size into six affine
                // coefficients.
                val transform = NativeCore.pencilTransform(frameValues, pageWidth, pageHeight)
                val colorArray = m.getJSONArray("color")
                require(colorArray.length() == 3)
                val color = DoubleArray(3)
                for (i1 in 0 until 3) {
                    color[i1] = colorArray.getDouble(i1)
                }
                for (i1 in 0 until 3) {
                    val component = color[i1]
                    require(component.isFinite() && 0.0 <= component && component <= 1.0)
                }
                val opacity = m.getDouble("opacity")
                val strokeWidth = m.getDouble("width")
                require(
                    opacity.isFinite() && 0.05 <= opacity && opacity <= 1.0 &&
                        strokeWidth.isFinite() && 0.25 <= strokeWidth && strokeWidth <= 40.0,
                )
                val edges = pencil.getJSONArray("edges")
                require(edges.length() in 1..6)
                val edgeCount = edges.length()
                val list = ArrayList<Pair<Double, Double>>(edgeCount)
                for (i1 in 0 until edgeCount) {
                    val edge = edges.getJSONArray(i1)
                    require(edge.length() == 2)
                    val widthScale = edge.getDouble(0)
                    val alpha = edge.getDouble(1)
                    require(
                        widthScale.isFinite() && widthScale > 0.0 && widthScale <= 1.0 &&
                            alpha.isFinite() && 0.0 <= alpha && alpha <= 1.0,
                    )
                    list.add(Pair(widthScale, alpha))
                }
                val frameMatrix = Matrix()
                // setValues takes row-major order, so the coefficients t0 to t5 mean x' = t0·x +
                // t2·y + t4 and y' = t1·x + t3·y + t5.
                frameMatrix.setValues(
                    floatArrayOf(
                        transform[0].toFloat(),
                        transform[2].toFloat(),
                        transform[4].toFloat(),
                        transform[1].toFloat(),
                        transform[3].toFloat(),
                        transform[5].toFloat(),
                        0.0f,
                        0.0f,
                        1.0f,
                    ),
                )
                // A frame with no inverse, such as one scaled to zero, is rejected here.
                require(frameMatrix.invert(Matrix())) { "Pencil frame cannot be represented by Android" }
                val totalMatrix = Matrix()
                // The canvas matrix times the frame gives the full on-screen transform. The nested
                // hypot is the Frobenius norm of its 2×2 part, which is √2, about 1.414, for an
                // identity matrix.
                canvas.getMatrix(totalMatrix)
                totalMatrix.preConcat(frameMatrix)
                val values = FloatArray(9)
                totalMatrix.getValues(values)
                val hypot =
                    Math.hypot(
                        Math.hypot(values[0].toDouble(), values[1].toDouble()),
                        Math.hypot(values[3].toDouble(), values[4].toDouble()),
                    )
                // Example: with a pencil scale of 1 and identity matrices, tileSize is 16, 2·1.414
                // rises to the floor of 4, and ceil is 64. That gives a 64-pixel texture. Results
                // above 1024 are rejected.
                val tileSize = 16 * pencilParams[2]
                val ceil = Math.ceil(Math.max(4.0, 2 * hypot) * tileSize)
                require(ceil.isFinite() && ceil > 0.0 && ceil <= 1024.0)
                // Texture side: smallest power of two covering the on-screen tile size.
                var textureSide = 1
                while (textureSide < ceil) {
                    textureSide *= 2
                }
                val textureSize = textureSide.toDouble()
                // The key joins the five pencil parameters, the three color components and the
                // texture size with colons, so textures differing in any of these never share a
                // cache entry.
                val key = (pencilParams.toList() + color.toList() + textureSize).joinToString(":")
                @Suppress("UNCHECKED_CAST")
                val cache = PencilTextures.CACHE.get() as LruCache<String, Bitmap>
                val bitmap =
                    cache.get(key) ?: run {
                        // Reading the native array: element 0 is the texture side in native units,
                        // element 1 the base alpha, element 2 the grain alpha. The fixed length
                        // leaves a whole number of dot triples after these three values.
                        val texture = NativeCore.pencilTexture(pencilParams)
                        require(texture.size == 12291)
                        val created = Bitmap.createBitmap(textureSide, textureSide, Bitmap.Config.ARGB_8888)
                        try {
                            val textureCanvas = Canvas(created)
                            // Scales native units to bitmap pixels. A native side of 256 drawn
                            // into a 64-pixel bitmap uses 0.25.
                            val scale = (textureSize / texture[0]).toFloat()
                            textureCanvas.scale(scale, scale)
                            val paint1 = Paint(Paint.ANTI_ALIAS_FLAG)
                            paint1.color =
                                Color.rgb(
                                    (color[0] * 255).roundToInt(),
                                    (color[1] * 255).roundToInt(),
                                    (color[2] * 255).roundToInt(),
                                )
                            paint1.style = Paint.Style.FILL
                            paint1.alpha = (texture[1] * 255).roundToInt()
                            val side = texture[0].toFloat()
                            textureCanvas.drawRect(0.0f, 0.0f, side, side, paint1)
                            val grain = Path()
                            // Remaining values are (x, y, radius) triples of grain dots.
                            for (index in (3 until texture.size) step 3) {
                                grain.addCircle(
                                    texture[index].toFloat(),
                                    texture[index + 1].toFloat(),
                                    texture[index + 2].toFloat(),
                                    Path.Direction.CW,
                                )
                            }
                            paint1.alpha = (texture[2] * 255).roundToInt()
                            textureCanvas.drawPath(grain, paint1)
                        } catch (e: Throwable) {
                            created.recycle()
                            throw e
                        }
                        cache.put(key, created)
                        created
                    }
                val shaderMatrix = Matrix(frameMatrix)
                // Maps the texture's pixels onto tileSize units of frame space. In the example
                // above, 16 / 64 = 0.25, so one 64-pixel tile covers 16 frame units and repeats in
                // both directions.
                val shaderScale = (tileSize / textureSize).toFloat()
                shaderMatrix.preScale(shaderScale, shaderScale)
                val shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                shader.setLocalMatrix(shaderMatrix)
                // Flag value 3 combines ANTI_ALIAS_FLAG (1) and FILTER_BITMAP_FLAG (2).
                val pencilPaint = Paint(3)
                pencilPaint.shader = shader
                pencilPaint.style = Paint.Style.STROKE
                pencilPaint.strokeCap = Paint.Cap.ROUND
                pencilPaint.strokeJoin = Paint.Join.ROUND
                val points = m.getJSONArray("points")
                // All edge passes draw inside one layer carrying the mark's overall opacity. The
                // finally block restores the canvas even when a draw throws.
                val saveLayerAlpha = canvas.saveLayerAlpha(null, (opacity * 255).roundToInt())
                try {
                    for (edge in list) {
                        val widthScale = edge.first
                        pencilPaint.alpha = (edge.second * 255).roundToInt()
                        pencilPaint.strokeWidth = (widthScale * strokeWidth).toFloat()
                        // A single point draws a filled dot with the stroke width as its diameter
                        // for each edge. The FILL style then stays set, and every later edge also
                        // takes this branch.
                        if (points.length() == 1) {
                            val single = points.getJSONArray(0)
                            pencilPaint.style = Paint.Style.FILL
                            canvas.drawCircle(
                                (single.getDouble(0) * pageWidth).toFloat(),
                                (single.getDouble(1) * pageHeight).toFloat(),
                                pencilPaint.strokeWidth / 2,
                                pencilPaint,
                            )
                            continue
                        }
                        canvas.drawPath(path, pencilPaint)
                    }
                } finally {
                    canvas.restoreToCount(saveLayerAlpha)
                }
                return
            }
            // Paper, image and text marks below scale their normalized values with the page size
            // directly and do not use the path built above.
            val height = info.height
            val width = info.width
            // Tool 17 fills the normalized bounds with the opaque background color, then draws
            // lines or dots at half opacity, clipped to those bounds.
            if (tool == 17) {
                val paper = m.getJSONObject("paper")
                val bounds = m.getJSONArray("bounds")
                val rectf1 =
                    RectF(
                        (bounds.getDouble(0) * width).toFloat(),
                        (bounds.getDouble(1) * height).toFloat(),
                        (bounds.getDouble(2) * width).toFloat(),
                        (bounds.getDouble(3) * height).toFloat(),
                    )
                paint.style = Paint.Style.FILL
                paint.color = parseColor(paper.getJSONArray("background"), 1.0f)
                canvas.drawRect(rectf1, paint)
                paint.color = parseColor(paper.getJSONArray("line"), 0.5f)
                paint.strokeWidth = 0.7f
                // Converts spacing from paper units to canvas units, with a floor of 2. Spacing 20
                // on paper 600 wide, drawn 300 wide, gives 10.
                val spacing =
                    (paper.getDouble("spacing") * rectf1.width() / paper.getDouble("width")).toFloat().let {
                        if (it < 2.0f) {
                            return@let 2.0f
                        } else {
                            return@let it
                        }
                    }
                canvas.save()
                canvas.clipRect(rectf1)
                // Kind 1 draws horizontal lines, kind 2 adds vertical lines, and kind 3 draws dots
                // at the grid crossings. Any other kind leaves only the background.
                val kind = paper.getInt("kind")
                if (kind != 1 && kind != 2) {
                    if (kind == 3) {
                        // Dots start one spacing inside the top-left corner, so none fall on the
                        // top or left edge. Lines below follow the same rule.
                        var top = rectf1.top
                        while (true) {
                            top += spacing
                            if (!(top < rectf1.bottom)) break
                            var left = rectf1.left
                            while (true) {
                                left += spacing
                                if (!(left < rectf1.right)) break
                                canvas.drawCircle(left, top, 1.1f, paint)
                            }
                        }
                    }
                } else {
                    var lineY = rectf1.top + spacing
                    while (lineY < rectf1.bottom) {
                        canvas.drawLine(rectf1.left, lineY, rectf1.right, lineY, paint)
                        lineY += spacing
                    }
                    if (paper.getInt("kind") == 2) {
                        var lineX = rectf1.left + spacing
                        while (lineX < rectf1.right) {
                            canvas.drawLine(lineX, rectf1.top, lineX, rectf1.bottom, paint)
                            lineX += spacing
                        }
                    }
                }
                canvas.restore()
                return
            }
            // Tool 14 asks imageBitmap for the bitmap with the stored id and size. A null bitmap,
            // or a point count other than 4, draws nothing.
            if (tool == 14) {
                val string = m.getString("id")
                val bitmap = imageBitmap(string, m.getInt("imageWidth"), m.getInt("imageHeight"))
                if (bitmap != null && array.length() == 4) {
                    val crop = m.getJSONArray("crop")
                    // The crop values are fractions of the bitmap. A crop of [0, 0, 0.5, 1] on a
                    // 200×100 bitmap keeps the left 100×100 pixels.
                    val cropRect =
                        Rect(
                            (crop.getDouble(0) * bitmap.width).roundToInt(),
                            (crop.getDouble(1) * bitmap.height).roundToInt(),
                            (crop.getDouble(2) * bitmap.width).roundToInt(),
                            (crop.getDouble(3) * bitmap.height).roundToInt(),
                        )
                    // Interleaves x and y for points 0 to 3, which receive the crop's top-left,
                    // top-right, bottom-right and bottom-left corners. Four point pairs give
                    // setPolyToPoly a perspective mapping.
                    val corners = FloatArray(8)
                    for (j1 in 0 until 8) {
                        val corner = toPoint(array, info, j1 / 2)
                        corners[j1] = (if (j1 % 2 == 0) corner.x else corner.y)
                    }
                    val imageMatrix = Matrix()
                    imageMatrix.setPolyToPoly(
                        floatArrayOf(
                            0.0f,
                            0.0f,
                            cropRect.width().toFloat(),
                            0.0f,
                            cropRect.width().toFloat(),
                            cropRect.height().toFloat(),
                            0.0f,
                            cropRect.height().toFloat(),
                        ),
                        0,
                        corners,
                        0,
                        4,
                    )
                    val blendMode: Int = m.optInt("imageBlendMode", 0)
                    // Only blend mode 0 (normal) and 1 (multiply) are accepted, and any other
                    // value throws IllegalStateException. Multiply uses PaintBlending on API 29
                    // and later and a PorterDuff xfermode before that.
                    if (blendMode != 0 && blendMode != 1) {
                        throw IllegalStateException("Unsupported image blend mode")
                    } else {
                        if (blendMode == 1) {
                            if (Build.VERSION.SDK_INT >= 29) {
                                PaintBlending.setMultiply(paint)
                            } else {
                                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
                            }
                        }
                        canvas.save()
                        canvas.concat(imageMatrix)
                        paint.style = Paint.Style.FILL
                        // drawBitmap takes only the paint's alpha, so white with the mark's
                        // opacity draws the image at that opacity without tinting it.
                        paint.color = Color.WHITE
                        paint.alpha = (m.optDouble("opacity", 1.0) * 255).roundToInt()
                        paint.isFilterBitmap = true
                        canvas.drawBitmap(
                            bitmap,
                            cropRect,
                            RectF(0.0f, 0.0f, cropRect.width().toFloat(), cropRect.height().toFloat()),
                            paint,
                        )
                        canvas.restore()
                        return
                    }
                } else {
                    return
                }
            } else if (tool != 0 && tool != 8 && tool != 15) {
                // Tool 11 turns the stroke into its filled outline, adding a round dot when there
                // is only one point.
                if (tool == 11) {
                    val outline = Path()
                    paint.getFillPath(path, outline)
                    if (array.length() == 1) {
                        outline.addCircle(point.x, point.y, paint.strokeWidth / 2, Path.Direction.CW)
                    }
                    // A union with an empty path rewrites the outline as a boolean result, which
                    // resolves the overlaps where the stroke crosses itself.
                    outline.op(Path(), Path.Op.UNION)
                    // A revealed mark draws only a thin outline at alpha 180. Otherwise the
                    // outline is filled opaque, overriding the mark's opacity, and the motifs are
                    // drawn on top.
                    if (m.optBoolean("revealed")) {
                        paint.strokeWidth = 1.5f
                        paint.style = Paint.Style.STROKE
                        paint.alpha = 180
                        canvas.drawPath(outline, paint)
                    } else {
                        paint.style = Paint.Style.FILL
                        paint.alpha = 255
                        canvas.drawPath(outline, paint)
                        // Motifs are clipped to the outline and drawn in translucent white. A
                        // motif with contour points is filled as a closed polygon. Otherwise it is
                        // a line from "from" to "to" at its own width. All points are normalized,
                        // and a zero-length line becomes a dot.
                        val motifs = m.optJSONArray("motifs")
                        if (motifs != null) {
                            canvas.save()
                            canvas.clipPath(outline)
                            paint.color = Color.argb(150, 255, 255, 255)
                            val motifCount = motifs.length()
                            for (k2 in 0 until motifCount) {
                                val motif = motifs.getJSONObject(k2)
                                val contour = motif.getJSONArray("contour")
                                if (contour.length() > 0) {
                                    val contourPath = Path()
                                    val pointCount = contour.length()
                                    for (k3 in 0 until pointCount) {
                                        val contourPoint = contour.getJSONArray(k3)
                                        val px = (contourPoint.getDouble(0) * width).toFloat()
                                        val py = (contourPoint.getDouble(1) * height).toFloat()
                                        if (k3 == 0) {
                                            contourPath.moveTo(px, py)
                                        } else {
                                            contourPath.lineTo(px, py)
                                        }
                                    }
                                    contourPath.close()
                                    paint.style = Paint.Style.FILL
                                    canvas.drawPath(contourPath, paint)
                                } else {
                                    val from = motif.getJSONArray("from")
                                    val to = motif.getJSONArray("to")
                                    paint.strokeWidth = motif.getDouble("width").toFloat()
                                    paint.style = Paint.Style.STROKE
                                    val fromX = (from.getDouble(0) * width).toFloat()
                                    val fromY = (from.getDouble(1) * height).toFloat()
                                    val toX = (to.getDouble(0) * width).toFloat()
                                    val toY = (to.getDouble(1) * height).toFloat()
                                    if (fromX == toX && fromY == toY) {
                                        paint.style = Paint.Style.FILL
                                        canvas.drawCircle(fromX, fromY, (paint.strokeWidth / 2), paint)
                                    } else {
                                        canvas.drawLine(fromX, fromY, toX, toY, paint)
                                    }
                                }
                            }
                            canvas.restore()
                        }
                    }
                } else {
                    // Disks take priority over every remaining tool branch, including the tool 7
                    // rectangles, whenever the mark carries them.
                    val disks = m.optJSONArray("disks")
                    val bridges = m.optJSONArray("bridges")
                    // Disk centres, radii and bridge points are used as canvas units without page
                    // scaling. All circles and closed bridge polygons share one WINDING path, so
                    // overlapping parts fill once in a single draw.
                    if (disks != null) {
                        val shape = Path()
                        shape.fillType = Path.FillType.WINDING
                        val diskCount = disks.length()
                        for (k4 in 0 until diskCount) {
                            val disk = disks.getJSONArray(k4)
                            shape.addCircle(
                                disk.getDouble(0).toFloat(),
                                disk.getDouble(1).toFloat(),
                                disk.getDouble(2).toFloat(),
                                Path.Direction.CW,
                            )
                        }
                        if (bridges != null) {
                            val bridgeCount = bridges.length()
                            for (j3 in 0 until bridgeCount) {
                                val bridge = bridges.getJSONArray(j3)
                                val bridgePointCount = bridge.length()
                                for (k5 in 0 until bridgePointCount) {
                                    val bridgePoint = bridge.getJSONArray(k5)
                                    if (k5 == 0) {
                                        shape.moveTo(bridgePoint.getDouble(0).toFloat(), bridgePoint.getDouble(1).toFloat())
                                    } else {
                                        shape.lineTo(bridgePoint.getDouble(0).toFloat(), bridgePoint.getDouble(1).toFloat())
                                    }
                                }
                                shape.close()
                            }
                        }
                        paint.style = Paint.Style.FILL
                        canvas.drawPath(shape, paint)
                    } else if (tool == 7) {
                        paint.style = Paint.Style.FILL
                        // Points come in pairs of opposite rectangle corners.
                        for (a in (0 until array.length() - 1) step 2) {
                            val corner1 = toPoint(array, info, a)
                            val corner2 = toPoint(array, info, a + 1)
                            val paint3 = Paint(paint)
                            if (Build.VERSION.SDK_INT >= 29) {
                                PaintBlending.setMultiply(paint3)
                            } else {
                                paint3.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
                            }
                            canvas.drawRect(
                                Math.min(corner1.x, corner2.x),
                                Math.min(corner1.y, corner2.y),
                                Math.max(corner1.x, corner2.x),
                                Math.max(corner1.y, corner2.y),
                                paint3,
                            )
                        }
                    } else {
                        // Tools 6 and 7 set multiply blending on the shared paint, through
                        // PaintBlending on API 29 and later and a PorterDuff xfermode before that.
                        if (tool == 6 || tool == 7) {
                            if (Build.VERSION.SDK_INT >= 29) {
                                PaintBlending.setMultiply(paint)
                            } else {
                                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
                            }
                        }
                        // Pattern 1 draws dashes and gaps three stroke widths long. The phase
                        // shifts where the pattern starts along the path.
                        when (m.optInt("pattern")) {
                            1 -> {
                                val strokeWidth = paint.strokeWidth
                                val intervals = floatArrayOf(strokeWidth * 3, paint.strokeWidth * 3)
                                val phase = m.optDouble("phase").toFloat()
                                paint.pathEffect = DashPathEffect(intervals, phase)
                            }

                            2 -> {
                                // An almost zero-length dash with round caps draws as a round dot
                                // one stroke width wide, repeated every three stroke widths.
                                val intervals = floatArrayOf(0.001f, paint.strokeWidth * 3)
                                val phase = m.optDouble("phase").toFloat()
                                paint.pathEffect = DashPathEffect(intervals, phase)
                            }
                        }
                        // An optional fill goes under the stroke, at the mark's opacity and
                        // without the dash effect, so dashed outlines still get a solid fill.
                        val fillArray = m.optJSONArray("fill")
                        if (fillArray != null) {
                            val paint2 = Paint(paint)
                            paint2.style = Paint.Style.FILL
                            paint2.color = parseColor(fillArray, m.optDouble("opacity", 1.0).toFloat())
                            paint2.pathEffect = null
                            canvas.drawPath(path, paint2)
                        }
                        // A single point has no length to stroke, so it is drawn as a filled dot
                        // whose diameter is the stroke width.
                        if (array.length() == 1) {
                            paint.style = Paint.Style.FILL
                            canvas.drawCircle(point.x, point.y, (paint.strokeWidth / 2), paint)
                        } else {
                            canvas.drawPath(path, paint)
                        }
                        // Tool 5 adds an arrow head at the last point. Stored wing points are used
                        // as canvas units without scaling.
                        if (tool == 5 && m.has("arrow")) {
                            val arrow = m.getJSONArray("arrow")
                            val wing1 = arrow.getJSONArray(0)
                            val wing2 = arrow.getJSONArray(1)
                            val arrowPath = Path()
                            arrowPath.moveTo(wing1.getDouble(0).toFloat(), wing1.getDouble(1).toFloat())
                            arrowPath.lineTo(point1.x, point1.y)
                            arrowPath.lineTo(wing2.getDouble(0).toFloat(), wing2.getDouble(1).toFloat())
                            canvas.drawPath(arrowPath, paint)
                        } else if (tool == 5) {
                            // Without stored wings, the head arms are at 0.5 radians on either
                            // side of the line direction, with length max(8, 4·width). A width of
                            // 3 gives 12.
                            val angle = Math.atan2((point1.y - point.y).toDouble(), (point1.x - point.x).toDouble()).toFloat()
                            val headLength = Math.max(8.0f, paint.strokeWidth * 4)
                            val arrowPath = Path()
                            val leftAngle = (angle - 0.5f).toDouble()
                            arrowPath.moveTo(
                                point1.x - Math.cos(leftAngle).toFloat() * headLength,
                                point1.y - Math.sin(leftAngle).toFloat() * headLength,
                            )
                            arrowPath.lineTo(point1.x, point1.y)
                            val rightAngle = (angle + 0.5f).toDouble()
                            arrowPath.lineTo(
                                point1.x - Math.cos(rightAngle).toFloat() * headLength,
                                point1.y - headLength * Math.sin(rightAngle).toFloat(),
                            )
                            canvas.drawPath(arrowPath, paint)
                        }
                    }
                }
            } else {
                // Text marks lay out buildMarkText in the normalized bounds, using fontSize
                // (default 18) and textColor, whose fourth element is the alpha. Without textColor
                // the text is opaque black.
                val bounds = m.getJSONArray("bounds")
                val left = (bounds.getDouble(0) * width).toFloat()
                val top = (bounds.getDouble(1) * height).toFloat()
                // The layout is at least 1 pixel wide. Bounds from 0.1 to 0.4 on a page 1000 wide
                // give 300.
                val layoutWidth = Math.max(1, ((bounds.getDouble(2) - bounds.getDouble(0)) * width).roundToInt())
                val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
                textPaint.textSize = m.optDouble("fontSize", 18.0).toFloat()
                val textColor = m.optJSONArray("textColor")
                textPaint.color =
                    if (textColor != null) {
                        parseColor(textColor, textColor.getDouble(3).toFloat())
                    } else {
                        Color.BLACK
                    }
                val text = buildMarkText(m)
                val layout =
                    StaticLayout.Builder.obtain(text, 0, text.length, textPaint, layoutWidth)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setIncludePad(false)
                        .build()
                // Tool 15 with four points places the text in a rotated or skewed box. Point 0 is
                // the origin, point 1 ends the x edge and point 3 ends the y edge. Point 2 is not
                // read.
                if (tool == 15 && array.length() == 4) {
                    val origin = toPoint(array, info, 0)
                    val xCorner = toPoint(array, info, 1)
                    val yCorner = toPoint(array, info, 3)
                    val boxWidth =
                        Math.hypot((xCorner.x - origin.x).toDouble(), (xCorner.y - origin.y).toDouble()).toFloat().let {
                            if (it < 1.0f) {
                                return@let 1.0f
                            } else {
                                return@let it
                            }
                        }
                    val boxHeight =
                        Math.hypot((yCorner.x - origin.x).toDouble(), (yCorner.y - origin.y).toDouble()).toFloat().let {
                            if (it < 1.0f) {
                                return@let 1.0f
                            } else {
                                return@let it
                            }
                        }
                    // Three point pairs give an affine map from an upright box of boxWidth ×
                    // boxHeight onto the three points. Each side is at least 1.
                    val boxMatrix = Matrix()
                    boxMatrix.setPolyToPoly(
                        floatArrayOf(0.0f, 0.0f, boxWidth, 0.0f, 0.0f, boxHeight),
                        0,
                        floatArrayOf(origin.x, origin.y, xCorner.x, xCorner.y, yCorner.x, yCorner.y),
                        0,
                        3,
                    )
                    val length = text.length
                    val roundedWidth = boxWidth.roundToInt()
                    // The box layout wraps at the rounded box width, at least 1, not at the bounds
                    // width used by the layout above.
                    val boxLayout =
                        StaticLayout.Builder.obtain(text, 0, length, textPaint, if (roundedWidth < 1) 1 else roundedWidth)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .setIncludePad(false)
                            .build()
                    canvas.save()
                    canvas.concat(boxMatrix)
                    canvas.clipRect(0.0f, 0.0f, boxWidth, boxHeight)
                    // The opacity layer and clip cover only the box, so layout lines past
                    // boxHeight are cut off.
                    val saveLayerAlpha =
                        canvas.saveLayerAlpha(
                            0.0f,
                            0.0f,
                            boxWidth,
                            boxHeight,
                            (m.optDouble("opacity", 1.0) * 255).roundToInt(),
                        )
                    boxLayout.draw(canvas)
                    canvas.restoreToCount(saveLayerAlpha)
                    canvas.restore()
                    return
                }
                // Otherwise the text is drawn at the bounds' top-left and clipped to the bounds'
                // height. No mark opacity is applied here, only textColor's alpha.
                canvas.save()
                canvas.translate(left, top)
                canvas.clipRect(0.0f, 0.0f, layoutWidth.toFloat(), ((bounds.getDouble(3) - bounds.getDouble(1)) * height).toFloat())
                layout.draw(canvas)
                canvas.restore()
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun drawAnnotationForOwner(
            canvas: Canvas,
            m: JSONObject,
            info: PageSize,
            owner: PageRenderer,
        ) {
            // Supplies the owner's imageBitmap as the image lookup, so tool 14 marks load images
            // through that PageRenderer.
            drawAnnotation(canvas, m, info, owner, owner::imageBitmap)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toPoint(
            array: JSONArray,
            info: PageSize,
            i: Int,
        ): PointF {
            // Scales the normalized pair at index i to canvas units: [0.5, 0.25] on an 800×1000
            // page gives (400, 250).
            val jsonarray: JSONArray = array.getJSONArray(i)
            return PointF((jsonarray.getDouble(0) * info.width).toFloat(), (jsonarray.getDouble(1) * info.height).toFloat())
        }

        /**
         * Logs only when the tag is loggable at ERROR. The tag comes from tagForLogging, so it
         * fits older length limits.
         */
        @JvmStatic
        fun logError(
            e: Exception,
            name: String,
            message: String,
        ) {
            val tag = tagForLogging(name)
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, message, e)
            }
        }

        /**
         * Walks the view tree breadth-first from view, carrying the touch point in each view's own
         * coordinates. A clickable search returns the last match reached in that order. A
         * scrollable search returns the first match. Null means nothing matched.
         */
        @JvmStatic
        fun findGestureTarget(
            options: SentryAndroidOptions,
            view: View,
            x: Float,
            y: Float,
            targetType: io.sentry.internal.gestures.a_2,
        ): b_2? {
            val locators = options.gestureTargetLocators
            val queue = ArrayDeque<j_2>()
            queue.add(j_2(view, x, y))
            var target: b_2? = null
            while (!queue.isEmpty()) {
                val viewTarget = queue.poll()
                val current = viewTarget.a
                val viewWidth = current.width
                val viewHeight = current.height
                val viewX = viewTarget.b
                // Bounds checks include the edges. A view that misses the point is skipped and its
                // children are never queued.
                if (!(viewX < 0.0f) && !(viewX > viewWidth)) {
                    val viewY = viewTarget.c
                    if (!(viewY < 0.0f) && !(viewY > viewHeight)) {
                        if (current is ViewGroup) {
                            val scrollX = current.scrollX
                            val scrollY = current.scrollY
                            for (i1 in 0 until current.childCount) {
                                val child = current.getChildAt(i1)
                                if (child != null) {
                                    // Converts to the child's coordinates: adds the parent's
                                    // scroll and subtracts the child's offset. A point at x 50
                                    // with scrollX 100 and child.left 120 gives 30.
                                    var childX = scrollX + viewX - child.left
                                    var childY = scrollY + viewY - child.top
                                    val childMatrix = child.matrix
                                    // A rotated or scaled child maps the point through its inverse
                                    // matrix. A matrix with no inverse leaves the point unchanged.
                                    if (childMatrix != null && !childMatrix.isIdentity) {
                                        val inverse = Matrix()
                                        if (childMatrix.invert(inverse)) {
                                            val mapped = floatArrayOf(childX, childY)
                                            inverse.mapPoints(mapped)
                                            childX = mapped[0]
                                            childY = mapped[1]
                                        }
                                    }
                                    queue.add(j_2(child, childX, childY))
                                }
                            }
                        }
                        // The candidate test runs once for each locator. An empty locator list
                        // means no view is ever selected.
                        for (i1 in 0 until locators.size) {
                            val locator = locators[i1]
                            val candidate: b_2? =
                                if (targetType == io.sentry.internal.gestures.a_2.CLICKABLE &&
                                    current.isClickable &&
                                    current.visibility == View.VISIBLE
                                ) {
                                    // A view without a resource name is never a candidate, even
                                    // when it is clickable and visible.
                                    val s = getResourceName(current)
                                    if (s != null) {
                                        b_2(current, ViewNames.className(current), s)
                                    } else {
                                        null
                                    }
                                } else if (targetType == io.sentry.internal.gestures.a_2.SCROLLABLE &&
                                    (
                                        (
                                            (locator.a.a() as Boolean) &&
                                                ScrollingView::class.java.isAssignableFrom(current.javaClass)
                                        ) ||
                                            AbsListView::class.java.isAssignableFrom(current.javaClass) ||
                                            ScrollView::class.java.isAssignableFrom(current.javaClass)
                                    ) &&
                                    current.visibility == View.VISIBLE
                                ) {
                                    val s1 = getResourceName(current)
                                    if (s1 != null) {
                                        b_2(current, ViewNames.className(current), s1)
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                            if (candidate != null) {
                                // A clickable match is overwritten by later matches. A scrollable
                                // match ends the search at once.
                                if (targetType == io.sentry.internal.gestures.a_2.CLICKABLE) {
                                    target = candidate
                                } else if (targetType == io.sentry.internal.gestures.a_2.SCROLLABLE) {
                                    return candidate
                                }
                            }
                        }
                    }
                }
            }
            return target
        }

        @JvmStatic
        @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
        fun createAesKey(alias: String) {
            // Purpose 3 combines encrypt (1) and decrypt (2). The 256-bit AES/GCM key stays in
            // AndroidKeyStore under that alias, and nothing is returned, so later use goes through
            // the alias.
            val spec =
                KeyGenParameterSpec.Builder(
                    alias,
                    3,
                ).setKeySize(256)
                    .setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding")
                    .build()
            // Fails with NoSuchProviderException when the AndroidKeyStore provider is absent, and
            // with InvalidAlgorithmParameterException when the spec cannot be used. Both reach the
            // caller.
            KeyGenerator.getInstance("AES", "AndroidKeyStore").apply {
                init(spec)
                generateKey()
            }
        }

        /**
         * Does for a single element what CoroutineContext.get does: the element is returned for
         * its own key, and null for any other key.
         */
        @JvmStatic
        fun getElementIfKeyMatches(
            element: CoroutineContext.Element,
            key: CoroutineContext.Key<*>,
        ): CoroutineContext.Element? = if (element.key == key) element else null

        // Encodes the field as tag byte, varint length and payload.
        @JvmStatic
        fun encodeLengthDelimited(field: LengthDelimitedField): ByteBuffer {
            val value = field.value
            // The capacity covers the payload, one tag byte and up to 8 length bytes. The checks
            // below keep the length encoding to at most 7 bytes.
            val buffer = ByteBuffer.allocate(value.remaining() + 9)
            // The low three bits hold wire type 2, which marks a length-delimited field. Field
            // number 1 gives tag byte 0x0A.
            buffer.put((field.fieldNumber shl 3 or 2).toByte())
            var remaining: Int = value.remaining()
            // An empty payload fails the argument check before anything is encoded.
            Checks.checkArgument(remaining > 0)
            var i1 = remaining
            var i = 0
            // Counts the 7-bit groups in the length: 100 needs one byte, and 300 needs two.
            do {
                i++
                i1 = i1 shr 7
            } while (i1 != 0)
            val allocate = ByteBuffer.allocate(i)
            Checks.checkState(i < 8)
            var j = 0
            while (j < i) {
                // Writes 7 bits per byte, lowest group first, and sets bit 0x80 while more groups
                // follow. 300 encodes as 0xAC 0x02.
                var l = (remaining and 127).toByte().toInt()
                remaining = remaining shr 7
                if (remaining != 0) {
                    l = l or 128
                }
                allocate.put(l.toByte())
                j++
            }
            (allocate as Buffer).flip()
            buffer.put(allocate)
            // duplicate() leaves the caller's buffer position unchanged. The final flip sets
            // position 0 and ends the limit at the bytes written.
            buffer.put(value.duplicate())
            (buffer as Buffer).flip()
            return buffer
        }

        /**
         * Returns the view's resource entry name. It returns null for NO_ID (-1), for ids from
         * View.generateViewId (top byte zero, low bits set) and for ids the resources cannot
         * resolve. It returns an empty string when the context has no resources.
         */
        @JvmStatic
        fun getResourceName(view: View): String? {
            val id = view.id
            if (id == -1 || ((0xffffff.inv() and id) == 0 && (0xffffff and id) != 0)) {
                return null
            }
            val resources = view.context.resources
            if (resources != null) {
                return try {
                    resources.getResourceEntryName(id)
                } catch (e: Resources.NotFoundException) {
                    null
                }
            }
            return ""
        }

        /**
         * Prefixes the name with "TRuntime.". Before API 26, Log rejects tags over 23 characters,
         * so the tag is cut there: any name longer than 14 characters is truncated.
         */
        @JvmStatic
        fun tagForLogging(s: String): String =
            if (Build.VERSION.SDK_INT < 26 &&
                "TRuntime.$s".length > 23
            ) {
                "TRuntime.$s".substring(0, 23)
            } else {
                "TRuntime.$s"
            }

        /**
         * Reads the preview modes in one pass and the video modes in a second pass. In each, a
         * later nonzero mode replaces an earlier one, and a conflict is logged. A mode of 1 on
         * either side gives OFF. Otherwise preview 2 gives PREVIEW, then video 2 gives ON, and
         * UNSPECIFIED is the default.
         */
        @JvmStatic
        fun resolveStabilizationMode(
            list: List<UseCase>,
            function1: Function1<UseCase, UseCaseConfig>,
        ): StabilizationMode {
            var previewMode = 0
            var videoMode = 0
            for (useCase in list) {
                val mode: Int = function1.invoke(useCase).getPreviewStabilizationMode()
                if (mode != 0) {
                    if (previewMode != mode && previewMode != 0) {
                        a_2.T("UseCaseUtil", "Unexpected configurations: Overwriting current previewStabilizationMode($previewMode) with useCasePreviewStabilization($mode)!")
                    }
                    previewMode = mode
                }
            }
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val mode: Int = function1.invoke(iterator.next()).getVideoStabilizationMode()
                if (mode != 0) {
                    if (videoMode != mode && videoMode != 0) {
                        a_2.T("UseCaseUtil", "Unexpected configurations: Overwriting current videoStabilizationMode($videoMode) with useCaseVideoStabilization($mode)!")
                    }
                    videoMode = mode
                }
            }
            // Example: preview modes 0 and 2 with video mode 1 give OFF, because a 1 on either
            // side wins over any 2.
            if (previewMode != 1 && videoMode != 1) {
                if (previewMode == 2) {
                    return StabilizationMode.PREVIEW
                }
                if (videoMode == 2) {
                    return StabilizationMode.ON
                }
                return StabilizationMode.UNSPECIFIED
            }
            return StabilizationMode.OFF
        }

        /**
         * True only for a Samsung manufacturer or brand whose upper-cased model is a key in
         * ExtraCroppingQuirk.a. A null range there matches every API level. Otherwise the current
         * SDK_INT must lie within the range.
         */
        @JvmStatic
        fun isSamsungCroppingDevice(): Boolean {
            if (!Build.MANUFACTURER.equals("Samsung", ignoreCase = true)) {
                if (!Build.BRAND.equals("Samsung", ignoreCase = true)) {
                    return false
                }
            }
            val croppingModels = ExtraCroppingQuirk.a
            val model = Build.MODEL
            val s = model.uppercase(Locale.ROOT)
            return if (croppingModels.containsKey(s)) {
                @Suppress("UNCHECKED_CAST")
                val nullable = croppingModels[model.uppercase(Locale.ROOT)] as Range<Int>?
                if (nullable != null) {
                    nullable.contains(Build.VERSION.SDK_INT)
                } else {
                    true
                }
            } else {
                false
            }
        }

        /**
         * ASCII only: accented capitals such as 'É' return false.
         */
        @JvmStatic
        fun isUpperCaseLetter(c: Char): Boolean = c in 'A'..'Z'

        /**
         * A use case whose config has no capture type logs a line and counts as false. Otherwise
         * the stored capture type is compared by identity with VIDEO_CAPTURE.
         */
        @JvmStatic
        fun hasVideoCapture(useCase: UseCase): Boolean {
            val flag: Boolean
            if (useCase.currentConfig.containsOption(UseCaseConfig.OPTION_CAPTURE_TYPE)) {
                flag =
                    useCase.currentConfig.getCaptureType() ===
                    CaptureType.VIDEO_CAPTURE
            } else {
                a_2.l("UseCaseUtil", "$useCase UseCase does not have capture type.")
                flag = false
            }
            return flag
        }
    }
}
