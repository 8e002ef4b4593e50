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
     * Odd rotation values (quarter turns) swap width and height; even ones keep them.
     */
    val displayWidth: Double
        get() = if (rotation % 2 == 0) width else height

    val displayHeight: Double
        get() = if (rotation % 2 == 0) height else width
}
