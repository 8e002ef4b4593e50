package dev.quanolor.flutter

/** Decoded pixels as RGBA bytes, four per pixel, row by row. */
class DecodedImage(@JvmField val rgba: ByteArray, @JvmField val width: Int, @JvmField val height: Int)
