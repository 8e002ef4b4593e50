package dev.quanolor.flutter

data class PageInfo(
    override val width: Double,
    override val height: Double,
    val rotation: Int,
    val source: Int,
    val bookmarked: Boolean,
    val paper: PaperInfo?,
) : PageSize {
    /**
     * Even rotation values swap width and height; odd ones keep them.
     */
    val displayWidth: Double
        get() = if (rotation % 2 == 0) height else width

    val displayHeight: Double
        get() = if (rotation % 2 == 0) width else height
}
