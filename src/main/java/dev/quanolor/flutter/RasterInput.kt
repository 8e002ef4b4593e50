/*
 * Data class whose equality and hashing compare all seven raster fields.
 */
package dev.quanolor.flutter

private data class RasterInput(
    val page: Int,
    val source: Int,
    val width: Double,
    val height: Double,
    val pixels: Int,
    val clip: List<Any>,
    val tiles: Boolean,
)
