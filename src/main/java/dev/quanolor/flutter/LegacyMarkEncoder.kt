/*
 * Serializes a list of loosely typed mark records into one binary packet: a header value, the
 * record count, then each record's fields in a fixed order. Every field's type and range is
 * checked, and an exception is thrown on the first bad value. Running totals for points, metadata
 * bytes, decoded image bytes and packet size carry across records so the whole packet stays within
 * fixed budgets. If any record uses a newer field or kind, the packet switches to a versioned
 * header and every record gains trailing digest, text and image sections. Image pixels come from
 * the supplied decoder, or from the text rasterizer for textAppearance marks, and are deflated
 * into a small wire format.
 */
package dev.quanolor.flutter

import imaging.LegacyImageDecoder
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.util.zip.Deflater

object LegacyMarkEncoder {
    /**
     * Limits on counts, characters, bytes and pixels; each is enforced by a require in encode or
     * its helpers, so exceeding one aborts the whole packet.
     */
    private const val MAX_RECORDS = 10_000
    private const val MAX_POINTS_PER_RECORD = 8_192
    private const val MAX_POINTS = 500_000
    private const val MAX_STRING = 65_536
    private const val MAX_APP_STRING = 256
    private const val MAX_IDENTITY_STRING = 64
    private const val MAX_METADATA_KEY = 16
    private const val METADATA_ENTRY_OVERHEAD = 96
    private const val MAX_METADATA_VALUE = 4_096
    private const val MAX_METADATA_BYTES = 1_048_576
    private const val MAX_DECODED_IMAGE_BYTES = 128 * 1024 * 1024
    private const val MAX_IMAGE_INPUT_BYTES = 8 * 1024 * 1024
    private const val MAX_WIRE_IMAGE_BYTES = 16 * 1024 * 1024
    private const val MAX_PACKET_BYTES = 16 * 1024 * 1024
    private const val MAX_WIRE_IMAGE_DIMENSION = 4096
    private const val MAX_WIRE_IMAGE_PIXELS = 4L * 1024 * 1024

    /**
     * Every key of a record must be in this set; any other key rejects the record instead of being
     * ignored.
     */
    val allowedFieldNames = setOf(
        "page", "kind", "id", "groupId", "color", "width", "alpha", "fillColor",
        "legacyMetadata", "points", "applicationDigest", "textPayload",
        "imageBytes", "textAppearance",
    )

    /**
     * Metadata keys a record may carry; because map keys are distinct and must come from this set,
     * a record holds at most five entries.
     */
    val metadataKeys = setOf(
        "name", "title", "subject", "date", "creationdate",
    )

    /**
     * A kind's position in this list is the index written on the wire, e.g. rectangle is 3 and
     * ellipse 4, so reordering or inserting entries changes the encoding; encode also tests
     * indices 3, 4, 6, 7, 10, 11 and 12 directly.
     */
    val legacyKinds = listOf(
        "ink", "line", "highlight", "rectangle", "ellipse", "marker",
        "richText", "image", "polygon", "arrow", "comment", "multiplyImage",
        "textAppearance",
    )

    fun encode(
        records: List<Any?>,
        textRasterizer: LegacyTextRasterizer,
        imageDecoder: LegacyImageDecoder,
    ): ByteArray {
        require(records.size <= MAX_RECORDS) { "Legacy mark budget exceeded" }
        val output = ByteArrayOutputStream()
        val data = DataOutputStream(output)
        // One record with a versioned field or newer kind switches the layout for the whole
        // packet, so older records then also carry the trailing versioned sections.
        val versioned = records.any { raw ->
            raw is Map<*, *> && (
                raw.containsKey("applicationDigest") ||
                    raw.containsKey("textPayload") ||
                    raw.containsKey("imageBytes") ||
                    raw["kind"] in setOf(
                        "marker", "polygon", "arrow", "comment",
                        "multiplyImage", "textAppearance",
                    )
                )
        }
        // The header value records which layout follows, so it must agree with the versioned flag
        // used for every record below.
        data.writeInt(if (versioned) 1_397_508_403 else 1_397_508_401)
        data.writeInt(records.size)
        // Running budgets shared across all records; each check below subtracts the current total
        // from the limit rather than adding to it, so the comparison cannot overflow.
        var metadataBytes = 0
        var pointCount = 0
        var decodedImageBytes = 0L
        for (raw in records) {
            val record = raw as? Map<*, *> ?: error("Invalid legacy record")
            require(record.keys.all { it in allowedFieldNames }) {
                "Unsupported legacy field"
            }
            // A missing kind defaults to ink, index 0; a kind of any non-string type never matches
            // the list and is rejected.
            val kind = record["kind"] ?: "ink"
            val kindIndex = legacyKinds.indexOf(kind)
            require(kindIndex >= 0) { "Unsupported legacy kind" }
            // Page must be a whole number from 0 to 9999: 3.0 encodes as 3, while 2.5 passes the
            // range check but fails toStrictInt.
            data.writeInt(checkedNumber(record["page"], 0.0, 9_999.0).toStrictInt())
            data.writeInt(kindIndex)
            writeIdentity(data, record["id"])
            // A 0/1 presence flag precedes the optional group identity; the fill color below
            // follows the same pattern.
            data.writeInt(if (record["groupId"] == null) 0 else 1)
            record["groupId"]?.let { writeIdentity(data, it) }
            writeColor(data, record["color"])
            data.writeDouble(checkedNumber(record["width"], 0.25, 40.0))
            data.writeDouble(checkedNumber(record["alpha"], 0.05, 1.0))
            data.writeInt(if (record["fillColor"] == null) 0 else 1)
            record["fillColor"]?.let {
                // Only rectangle (3) and ellipse (4) may carry a fill.
                require(kindIndex == 3 || kindIndex == 4) {
                    "Legacy fill requires a closed shape"
                }
                writeColor(data, it)
            }
            val metadata = record["legacyMetadata"]?.let {
                (it as? Map<*, *>) ?: error("Invalid legacy metadata")
            } ?: emptyMap<Any?, Any?>()
            require(metadata.size <= metadataKeys.size &&
                metadata.keys.all { it in metadataKeys }
            ) { "Unsupported legacy metadata" }
            data.writeInt(metadata.size)
            for ((key, value) in metadata) {
                val keyBytes = writeString(data, key, MAX_METADATA_KEY)
                val valueBytes = writeString(data, value, MAX_METADATA_VALUE)
                // Each entry costs its encoded key and value bytes plus a fixed overhead, e.g. a
                // 4-byte key and a 100-byte value add 200 toward the 1 MiB limit.
                metadataBytes += keyBytes + METADATA_ENTRY_OVERHEAD + valueBytes
                require(metadataBytes <= MAX_METADATA_BYTES) {
                    "Legacy metadata budget exceeded"
                }
            }
            val points = record["points"] as? List<*> ?: error("Invalid legacy points")
            // Each record needs 1 to 8192 points and the packet total stays at or below 500,000;
            // comparing against the remaining allowance avoids overflowing the sum.
            require(points.size in 1..MAX_POINTS_PER_RECORD && points.size <= MAX_POINTS - pointCount) {
                "Legacy point budget exceeded"
            }
            pointCount += points.size
            data.writeInt(points.size)
            for (pointValue in points) {
                // Each point is a two-element [x, y] list of numbers within plus or minus one
                // billion, written as two doubles.
                val pair = pointValue as? List<*> ?: error("Invalid legacy point")
                require(pair.size == 2) { "Invalid legacy point" }
                data.writeDouble(checkedNumber(pair[0], -1_000_000_000.0,
                    1_000_000_000.0))
                data.writeDouble(checkedNumber(pair[1], -1_000_000_000.0,
                    1_000_000_000.0))
            }
            if (versioned) {
                // A missing digest is written as an empty string, so every versioned record
                // carries this field.
                writeString(data, record["applicationDigest"] ?: "",
                    MAX_IDENTITY_STRING)
                val text = record["textPayload"] as? Map<*, *>
                // richText (6), comment (10) and textAppearance (12) must have a textPayload map
                // and no other kind may; a payload that is not a map counts as absent.
                require((kindIndex == 6 || kindIndex == 10 || kindIndex == 12) ==
                    (text != null)
                ) { "Legacy text payload mismatch" }
                // Presence of the textAppearance key must match kind 12 exactly; its value is not
                // read here, but the whole record is passed to the rasterizer.
                require((kindIndex == 12) == record.containsKey("textAppearance")) {
                    "Legacy text appearance mismatch"
                }
                // The text flag is 1 only for richText and comment; a textAppearance payload is
                // drawn into an image instead of being written as fields.
                data.writeInt(if (text != null && kindIndex != 12) 1 else 0)
                if (kindIndex != 12 && text != null) {
                    require(text.keys.all { key ->
                        key in setOf("text", "fontFamily", "fontSize", "bold",
                            "italic", "alignment", "color")
                    }) { "Unsupported legacy text style" }
                    writeString(data, text["text"], MAX_STRING)
                    writeString(data, text["fontFamily"], MAX_APP_STRING)
                    // Font size is 1 to 512, bold and italic become 0/1 flags where only a literal
                    // true gives 1, and alignment is a whole number 0 to 4.
                    data.writeDouble(checkedNumber(text["fontSize"], 1.0, 512.0))
                    data.writeInt(if (text["bold"] == true) 1 else 0)
                    data.writeInt(if (text["italic"] == true) 1 else 0)
                    data.writeInt(
                        checkedNumber(text["alignment"], 0.0, 4.0)
                            .toStrictInt(),
                    )
                    writeColor(data, text["color"])
                }
                // image (7) and multiplyImage (11) must supply raw bytes as a ByteArray; no other
                // kind may.
                val imageBytes = record["imageBytes"] as? ByteArray
                require((kindIndex == 7 || kindIndex == 11) == (imageBytes != null)) {
                    "Legacy image payload mismatch"
                }
                // The image flag is also 1 for textAppearance, because its image comes from the
                // rasterizer.
                data.writeInt(if (imageBytes != null || kindIndex == 12) 1 else 0)
                val decoded = if (kindIndex == 12) {
                    textRasterizer(record)
                } else {
                    null
                }
                if (decoded != null || imageBytes != null) {
                    val image = decoded ?: run {
                        // Raw input is capped at 8 MiB before decoding; the decoded pixels are
                        // checked separately below.
                        require(imageBytes!!.size in 1..MAX_IMAGE_INPUT_BYTES) {
                            "Legacy image byte limit exceeded"
                        }
                        imageDecoder(imageBytes)
                    }
                    // Pixels must be RGBA at four bytes each, so a 100 by 50 image needs exactly
                    // 20,000 bytes; each side is at most 4096 and the total at most 4,194,304
                    // pixels.
                    require(image.width in 1..MAX_WIRE_IMAGE_DIMENSION &&
                        image.height in 1..MAX_WIRE_IMAGE_DIMENSION &&
                        image.width.toLong() * image.height <= MAX_WIRE_IMAGE_PIXELS &&
                        image.rgba.size.toLong() == image.width.toLong() * image.height * 4
                    ) { "Legacy image pixel limit exceeded" }
                    // multiplyImage uses format byte 2 plus an extra field of 1 after the
                    // dimensions; other images use format byte 1.
                    val separate = kindIndex == 11
                    require(image.rgba.size <= MAX_DECODED_IMAGE_BYTES - decodedImageBytes) {
                        "Legacy decoded image budget exceeded"
                    }
                    decodedImageBytes += image.rgba.size
                    val wire = ByteArrayOutputStream()
                    // Eight-byte header: five ASCII letters, two zero bytes, then the format byte.
                    wire.write(byteArrayOf(
                        'S'.code.toByte(), 'P'.code.toByte(),
                        'I'.code.toByte(), 'M'.code.toByte(),
                        'G'.code.toByte(), 0, 0,
                        (if (separate) 2 else 1).toByte(),
                    ))
                    // These go through writeIntBytes and so are little-endian, unlike the
                    // big-endian ints DataOutputStream writes into the packet.
                    wire.writeIntBytes(image.width)
                    wire.writeIntBytes(image.height)
                    if (separate) {
                        wire.writeIntBytes(1)
                    }
                    // The deflater holds native memory, so end() runs in finally even when a
                    // budget check throws.
                    val deflater = Deflater(Deflater.DEFAULT_COMPRESSION)
                    try {
                        deflater.setInput(image.rgba)
                        deflater.finish()
                        val buffer = ByteArray(8_192)
                        while (!deflater.finished()) {
                            val count = deflater.deflate(buffer)
                            // A zero-byte result before the stream finishes would loop forever, so
                            // it aborts instead.
                            require(count > 0 || deflater.finished()) {
                                "Legacy image compression stalled"
                            }
                            // Checked before each write so the wire image, header included, never
                            // passes 16 MiB.
                            require(count <= MAX_WIRE_IMAGE_BYTES - wire.size()) {
                                "Legacy image wire budget exceeded"
                            }
                            wire.write(buffer, 0, count)
                        }
                    } finally {
                        deflater.end()
                    }
                    val wireImage = wire.toByteArray()
                    // Leaves room for the width, height and length fields written below.
                    require(wireImage.size <= MAX_PACKET_BYTES - 12 - output.size()) {
                        "Legacy packet budget exceeded"
                    }
                    data.writeInt(image.width)
                    data.writeInt(image.height)
                    data.writeInt(wireImage.size)
                    data.write(wireImage)
                }
                // Rechecked after every versioned record; unversioned packets are only checked
                // once, after the loop.
                require(output.size() <= MAX_PACKET_BYTES) {
                    "Legacy packet budget exceeded"
                }
            }
        }
        require(output.size() <= MAX_PACKET_BYTES) { "Legacy packet budget exceeded" }
        return output.toByteArray()
    }

    fun writeIdentity(data: DataOutputStream, value: Any?) {
        // An identity must be exactly 16 bytes with at least one nonzero byte, and is written raw
        // without a length prefix.
        val bytes = value as? ByteArray ?: error("Invalid legacy identity")
        require(bytes.size == 16 && bytes.any { it != 0.toByte() }) {
            "Invalid legacy identity"
        }
        data.write(bytes)
    }

    /**
     * Any Number type is accepted and widened to Double; NaN and infinities are rejected before
     * the inclusive range test.
     */
    fun checkedNumber(value: Any?, min: Double, max: Double): Double {
        val number = (value as? Number ?: error("Invalid legacy number")).toDouble()
        require(number.isFinite() && number in min..max) {
            "Invalid legacy number"
        }
        return number
    }

    /**
     * Accepts only values with no fractional part that survive the round trip through Int.
     */
    private fun Double.toStrictInt(): Int {
        require(this == toInt().toDouble()) { "Invalid legacy integer" }
        return toInt()
    }

    /**
     * A color is three channel values, each from 0 to 1, written as doubles in list order.
     */
    fun writeColor(data: DataOutputStream, value: Any?) {
        val values = value as? List<*> ?: error("Invalid legacy color")
        require(values.size == 3) { "Invalid legacy color" }
        values.forEach { data.writeDouble(checkedNumber(it, 0.0, 1.0)) }
    }

    /**
     * Writes a big-endian length, then the UTF-8 bytes, and returns the byte count. The limit
     * applies to both the character count and the encoded size, so 16 two-byte characters pass the
     * first test but fail the second; text the encoder cannot handle, such as a lone surrogate,
     * throws.
     */
    fun writeString(data: DataOutputStream, value: Any?, maximum: Int): Int {
        val text = value as? String ?: error("Invalid legacy metadata")
        require(text.length <= maximum) { "Oversized legacy metadata" }
        val bytes = Charsets.UTF_8.newEncoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .encode(CharBuffer.wrap(text))
        require(bytes.remaining() <= maximum) { "Oversized legacy metadata" }
        val array = ByteArray(bytes.remaining())
        bytes.get(array)
        data.writeInt(array.size)
        data.write(array)
        return array.size
    }

    /**
     * Writes the low byte first: 0x01020304 becomes 04 03 02 01.
     */
    fun ByteArrayOutputStream.writeIntBytes(value: Int) {
        for (shift in 0..24 step 8) {
            write((value ushr shift) and 0xff)
        }
    }
}
