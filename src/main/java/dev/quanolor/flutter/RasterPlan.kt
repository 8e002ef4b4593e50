package dev.quanolor.flutter

import android.graphics.Bitmap

/**
 * Bitmaps grouped under Int keys: a base each, plus tiles per RasterTile.
 */
internal data class RasterPlan(
    val bases: Map<Int, Bitmap>,
    val tiles: Map<Int, Map<RasterTile, Bitmap>>,
)
