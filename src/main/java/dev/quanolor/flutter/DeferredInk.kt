/*
 * Holds one ink item: a token, a page, an optional outline path and a color.
 */
package dev.quanolor.flutter

import android.graphics.Path

data class DeferredInk(val token: Long, val page: Int, val outline: Path?, val color: Int)
