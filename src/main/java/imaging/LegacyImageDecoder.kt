package imaging

import dev.quanolor.flutter.DecodedImage

/** Decodes a legacy mark's encoded image to RGBA pixels. */
typealias LegacyImageDecoder = (ByteArray) -> DecodedImage
