// Stand-in for the plugin's native engine (libstudy_pdf_android): a Robolectric shadow of
// InkMotionStabilizer's static natives, smoothing pointer samples with a plain one-euro filter.
// transform(handle, [x, y] × n in view pixels, endStroke) -> the same layout; samples are taken at
// a nominal 120 per second; cutoff = cutoffHz + betaPerHz × speed (px per sample); endStroke =
// true (the stroke's last event) puts the last sample where the pointer lifted and starts the next
// stroke afresh.
package engine

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.PI
import kotlin.math.hypot

@Implements(className = "dev.quanolor.flutter.InkMotionStabilizer")
class ShadowInkMotionStabilizer {
    private class Filter(val cutoffHz: Double, val betaPerHz: Double) {
        var x = Double.NaN
        var y = Double.NaN
        var speed = 0.0

        fun alpha(cutoff: Double): Double {
            val tau = 1 / (2 * PI * cutoff)
            return 1 / (1 + tau * RATE)
        }

        fun step(rawX: Double, rawY: Double) {
            if (x.isNaN()) {
                x = rawX
                y = rawY
                return
            }
            speed += alpha(1.0) * (hypot(rawX - x, rawY - y) - speed)
            val a = alpha(maxOf(cutoffHz, 1e-3) + betaPerHz * speed)
            x += a * (rawX - x)
            y += a * (rawY - y)
        }
    }

    companion object {
        private const val RATE = 120.0
        private val filters = ConcurrentHashMap<Long, Filter>()
        private val nextHandle = AtomicLong(1)

        @JvmStatic
        @Implementation
        fun create(cutoffHz: Double, betaPerHz: Double): Long =
            nextHandle.getAndIncrement().also { filters[it] = Filter(cutoffHz, betaPerHz) }

        @JvmStatic
        @Implementation
        fun release(handle: Long) {
            filters.remove(handle)
        }

        @JvmStatic
        @Implementation
        fun transform(handle: Long, rawPoints: DoubleArray, endStroke: Boolean): DoubleArray {
            val filter = filters[handle] ?: throw IllegalStateException("Input filter closed")
            synchronized(filter) {
                val out = DoubleArray(rawPoints.size)
                for (i in 0 until rawPoints.size / 2) {
                    filter.step(rawPoints[i * 2], rawPoints[i * 2 + 1])
                    out[i * 2] = filter.x
                    out[i * 2 + 1] = filter.y
                }
                if (endStroke && out.size >= 2) {
                    out[out.size - 2] = rawPoints[out.size - 2]
                    out[out.size - 1] = rawPoints[out.size - 1]
                    filter.x = Double.NaN
                    filter.speed = 0.0
                }
                return out
            }
        }
    }
}
