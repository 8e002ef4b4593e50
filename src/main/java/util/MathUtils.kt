/*
 * Static clamp helpers for Java callers. Both delegate to coerceIn, which throws
 * IllegalArgumentException when min is greater than max.
 */
package util

object MathUtils {
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

    @JvmStatic
    fun clampInt(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
