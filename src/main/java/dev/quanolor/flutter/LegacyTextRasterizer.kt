/*
 * Validates a map of legacy text annotation arguments and renders the text into an RGBA byte
 * image. invoke checks the appearance, the four placement points, padding and border, then the
 * text payload and its optional style spans, throwing on missing, out-of-range or unknown entries.
 * The spans become Android spans on one SpannableString and also a list of (start, end, alignment)
 * runs that later picks each paragraph's alignment. The text is then split at newlines into one
 * StaticLayout per paragraph, drawn into the padded, clipped content box of a bitmap sized by a
 * pixel budget, and copied out as RGBA bytes before the bitmap is recycled.
 */
package dev.quanolor.flutter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import java.text.Bidi
import dev.quanolor.flutter.LegacyAppearanceParser.parseColor
import dev.quanolor.flutter.LegacyAppearanceParser.parseFlag
import dev.quanolor.flutter.LegacyAppearanceParser.parseNumber
import dev.quanolor.flutter.LegacyAppearanceParser.parsePoint
import dev.quanolor.flutter.LegacyAppearanceParser.parseText
import kotlin.jvm.functions.Function1
import kotlin.math.floor
import kotlin.math.sqrt

/**
 * Rasterizes a legacy text annotation into RGBA bytes. The appearance,
 * placement and text payload are validated first; anything missing or
 * unsupported throws instead of being drawn.
 */
class LegacyTextRasterizer : Function1<Map<*, *>, DecodedImage> {
    /**
     * Checks throw instead of substituting defaults; the only fallbacks are direction "auto",
     * vertical alignment "top", the payload alignment for spans that omit one, and skipping an
     * absent background or spans list.
     */
    override fun invoke(args: Map<*, *>): DecodedImage {
        val appearance = args["textAppearance"] as? Map<*, *>
            ?: throw IllegalStateException("Missing legacy text appearance")
        // An appearance carrying any other key fails here rather than rendering without it.
        require(appearance.keys.all { it in listOf("background", "border", "borderWidth", "padding") }) {
            "Unsupported legacy text appearance"
        }
        val points = args["points"] as? List<*> ?: throw IllegalStateException("Missing legacy text placement")
        require(points.size == 4) { "Invalid legacy text placement" }
        // Points 0, 1 and 3 are the origin and the far ends of its two edges; point 2 is counted
        // but not read.
        val origin = parsePoint(0, points)
        val horizontal = parsePoint(1, points)
        val vertical = parsePoint(3, points)
        // Edge lengths come from hypot, so a rotated quad still yields its true size: origin (0,0)
        // and horizontal (3,4) give width 5.
        val width = Math.hypot(horizontal.first - origin.first, horizontal.second - origin.second)
        val height = Math.hypot(vertical.first - origin.first, vertical.second - origin.second)
        require(width > 0.0 && height > 0.0 &&
            width <= 65536.0 && height <= 65536.0) { "Invalid legacy text extent" }
        val padding = appearance["padding"] as? List<*> ?: throw IllegalStateException("Missing legacy text padding")
        require(padding.size == 4) { "Invalid legacy text padding" }
        val paddingLeft = parseNumber(padding[0], 0.0, 65536.0)
        val paddingTop = parseNumber(padding[1], 0.0, 65536.0)
        val paddingRight = parseNumber(padding[2], 0.0, 65536.0)
        val paddingBottom = parseNumber(padding[3], 0.0, 65536.0)
        val borderWidth = parseNumber(appearance["borderWidth"], 0.0, 40.0)
        // The padded content box must keep a positive size: width 100 with left and right padding
        // 60 and 40 fails, because 100 < 100 is false.
        require(paddingLeft + paddingRight < width &&
            paddingTop + paddingBottom < height && borderWidth <= minOf(width, height)) { "Invalid legacy text content rectangle" }
        val payload = args["textPayload"] as? Map<*, *> ?: throw IllegalStateException("Missing legacy text payload")
        require(payload.keys.all { it in listOf("text", "fontFamily", "fontSize", "bold", "italic", "alignment", "color", "spans", "underline", "strike", "verticalAlignment", "direction") }) {
            "Unsupported legacy text style"
        }
        val text = parseText(65536, payload["text"])
        val family = parseText(256, payload["fontFamily"])
        require(family.isNotEmpty()) { "Missing legacy font family" }
        // Here bold and italic must be real Booleans, while spans read theirs through parseFlag.
        require(payload["bold"] is Boolean && payload["italic"] is Boolean) {
            "Invalid legacy text style"
        }
        // Alignment must be a whole number from 0 to 4; 2.5 truncates to 2 and then fails the
        // equality check.
        val alignment = parseNumber(payload["alignment"], 0.0, 4.0).let {
            val value = it.toInt()
            require(it == value.toDouble()) {
                "Invalid legacy text alignment"
            }
            value
        }
        // Code 4 is justification, which needs setJustificationMode from API 26.
        require(alignment != 4 || Build.VERSION.SDK_INT >= 26) {
            "Legacy justification requires Android 8 or later"
        }
        // This paint supplies the defaults for the whole text; the colour, underline and strike
        // spans set below override it per range.
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = parseNumber(payload["fontSize"], 1.0, 512.0).toFloat()
            color = parseColor(payload["color"])
            typeface = Typeface.create(family, (if (payload["bold"] == true) Typeface.BOLD else 0) or
                if (payload["italic"] == true) Typeface.ITALIC else 0)
        }
        val styleText = SpannableString(text)
        // One (start, end, alignment) entry per span, in text order; the paragraph loop reads it
        // to pick each paragraph's alignment.
        val paragraphRuns = ArrayList<Triple<Int, Int, Int>>()
        val requestedDirection = payload["direction"] ?: "auto"
        require(requestedDirection in listOf("auto", "ltr", "rtl")) { "Unsupported legacy text direction" }
        val underline = parseFlag(payload["underline"])
        val strike = parseFlag(payload["strike"])
        val spansValue = payload["spans"]
        // Without spans the payload's underline and strike apply to the whole paint; with spans
        // they are still parsed but only per-span flags take effect.
        if (spansValue == null) {
            paint.isUnderlineText = underline
            paint.isStrikeThruText = strike
        }
        if (spansValue != null) {
            val spans = spansValue as? List<*>
            require(spans != null && spans.isNotEmpty() && spans.size <= 4096) { "Invalid legacy text spans" }
            // Spans must cover the text contiguously and in order: text "abc" accepts spans "a",
            // "bc" but rejects "bc", "a".
            var runOffset = 0
            // Alignment seen so far in the current paragraph; null right after a newline or before
            // the first character.
            var paragraphAlignment: Int? = null
            for (item in spans) {
                val span = item as? Map<*, *> ?: throw IllegalStateException("Invalid legacy text span")
                require(span.keys.all { it in listOf("text", "fontFamily", "fontSize", "bold", "italic",
                    "underline", "strike", "color", "alignment") }) {
                    "Unsupported legacy text span"
                }
                val spanText = parseText(65536, span["text"])
                val spanEnd = runOffset + spanText.length
                require(spanEnd <= text.length && text.substring(runOffset, spanEnd) == spanText) {
                    "Legacy text spans differ from retained text"
                }
                val spanAlignment = if (span["alignment"] == null) {
                    alignment
                } else {
                    parseNumber(span["alignment"], 0.0, 4.0).let {
                        val value = it.toInt()
                        require(it == value.toDouble()) {
                            "Invalid legacy span alignment"
                        }
                        value
                    }
                }
                require(spanAlignment != 4 || Build.VERSION.SDK_INT >= 26) {
                    "Legacy justification requires Android 8 or later"
                }
                // Every paragraph must keep a single alignment across its spans.
                for (character in spanText) {
                    // A newline ends the paragraph, so the next character may start a different
                    // alignment; the newline itself takes none.
                    if (character == '\n') {
                        paragraphAlignment = null
                    } else {
                        require(paragraphAlignment == null ||
                            paragraphAlignment == spanAlignment) {
                            "Mixed legacy alignment within one paragraph"
                        }
                        paragraphAlignment = spanAlignment
                    }
                }
                paragraphRuns.add(
                    Triple(runOffset, spanEnd, spanAlignment),
                )
                val spanFamily = parseText(256, span["fontFamily"])
                require(spanFamily.isNotEmpty()) { "Missing legacy span font family" }
                val style = (if (parseFlag(span["bold"])) Typeface.BOLD else 0) or (if (parseFlag(span["italic"])) Typeface.ITALIC else 0)
                val spanSize = parseNumber(span["fontSize"], 1.0, 512.0).toFloat()
                styleText.setSpan(FontSpan(spanFamily, spanSize, style), runOffset,
                    spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                styleText.setSpan(ForegroundColorSpan(parseColor(span["color"])), runOffset,
                    spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (parseFlag(span["underline"])) {
                    styleText.setSpan(UnderlineSpan(), runOffset, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (parseFlag(span["strike"])) {
                    styleText.setSpan(StrikethroughSpan(), runOffset, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                runOffset = spanEnd
            }
            // Spans must reach the end of the text; span "a" alone for text "ab" fails here.
            require(runOffset == text.length) { "Legacy text spans omit retained text" }
        }
        val verticalAlignment = payload["verticalAlignment"] ?: "top"
        require(verticalAlignment in listOf("top", "middle", "bottom")) { "Unsupported legacy vertical alignment" }
        // At most 2x, 2048 px per side and about three megapixels.
        val scale = minOf(2.0, 4.0 * 512.0 / maxOf(width, height),
            sqrt(3.0 * 1024.0 * 1024.0 / (width * height)))
        // For a 300 by 200 box the factors are 2, 2048/300 ≈ 6.8 and sqrt(3145728/60000) ≈ 7.2, so
        // scale is 2 and the bitmap is 600 by 400; a 4000 by 1000 box gets 0.512 and about 2048 by
        // 512.
        val bitmapWidth = maxOf(1, floor(width * scale).toInt())
        val bitmapHeight = maxOf(1, floor(height * scale).toInt())
        // Flooring keeps the size within the factors above, so this is a backstop; its 4-megapixel
        // area limit is looser than the 3 megapixels used for the scale.
        require(bitmapWidth <= 4 * 512 &&
            bitmapHeight <= 4 * 512 &&
            bitmapHeight.toLong() * bitmapWidth <= 4L * 1024 * 1024) { "Legacy text pixel budget exceeded" }
        val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        return try {
            Canvas(bitmap).apply {
                // Scaling by bitmap size over box size, not by scale, maps the whole box exactly
                // onto the floored bitmap, so all later drawing uses box units.
                scale((bitmapWidth / width).toFloat(), (bitmapHeight / height).toFloat())
                val draw = Paint(Paint.ANTI_ALIAS_FLAG)
                appearance["background"]?.let {
                    draw.color = parseColor(it)
                    drawRect(0f, 0f, width.toFloat(), height.toFloat(), draw)
                }
                if (borderWidth > 0.0) {
                    draw.color = parseColor(appearance["border"])
                    draw.style = Paint.Style.STROKE
                    draw.strokeWidth = borderWidth.toFloat()
                    // The stroke is centred on the rectangle's edge, so insetting by half its
                    // width keeps it entirely inside the box.
                    drawRect(
                        (borderWidth / 2).toFloat(), (borderWidth / 2).toFloat(),
                        (width - borderWidth / 2).toFloat(), (height - borderWidth / 2).toFloat(), draw,
                    )
                } else {
                    // With no visible border the colour is still parsed, so whatever parseColor
                    // rejects fails here too.
                    appearance["border"]?.let(::parseColor)
                }
                // Matched by the final restore; the clip keeps overflowing text out of the padding
                // and border.
                save()
                clipRect(
                    paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(),
                    (height - paddingBottom).toFloat(),
                )
                // From here on, (0,0) is the content box's top-left corner.
                translate(paddingLeft.toFloat(), paddingTop.toFloat())
                // Wrap width is the content width rounded up and at least 1: width 100 with 10.5
                // total padding gives ceil(89.5) = 90.
                val wrapping = maxOf(1, kotlin.math.ceil(width - paddingLeft - paddingRight).toInt())
                val layouts = ArrayList<Layout>()
                var usedHeight = 0f
                var lineStart = 0
                // One layout per paragraph; stops once the content height is filled.
                for (line in text.split('\n')) {
                    // A forced direction wins; in auto mode an empty paragraph counts as LTR and
                    // others follow Bidi's base direction, which defaults to LTR when no strong
                    // character is found.
                    val paragraphDirectionRtl = if (requestedDirection == "rtl") {
                        true
                    } else if (requestedDirection == "ltr") {
                        false
                    } else {
                        line.isNotEmpty() && !Bidi(line, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT).baseIsLeftToRight()
                    }
                    val effectiveAlignment = run {
                        // Runs overlapping this paragraph's range; an empty paragraph matches only
                        // a run strictly spanning its position, and with no match the payload
                        // alignment applies.
                        val overlapping = paragraphRuns.filter {
                            it.first < lineStart + line.length && it.second > lineStart
                        }.map { it.third }.distinct()
                        require(overlapping.size <= 1) {
                            "Mixed legacy alignment within one paragraph"
                        }
                        overlapping.singleOrNull() ?: alignment
                    }
                    // 1 and 3 are physical left and right: ALIGN_NORMAL starts at the right in an
                    // RTL paragraph, so they swap there. 2 centres; 0 and 4 use ALIGN_NORMAL, with
                    // 4 adding justification below.
                    val lineAlignment = when (effectiveAlignment) {
                        1 -> if (paragraphDirectionRtl) Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_NORMAL
                        2 -> Layout.Alignment.ALIGN_CENTER
                        3 -> if (paragraphDirectionRtl) Layout.Alignment.ALIGN_NORMAL else Layout.Alignment.ALIGN_OPPOSITE
                        else -> Layout.Alignment.ALIGN_NORMAL
                    }
                    // Each paragraph is copied out with the style spans clipped to its range.
                    val content = SpannableString(styleText.subSequence(lineStart, lineStart + line.length))
                    // The +1 skips the newline that split removed.
                    lineStart += line.length + 1
                    // Android rejects a zero-length SPAN_EXCLUSIVE_EXCLUSIVE span, so empty
                    // paragraphs get no AlignmentSpan.
                    if (content.length > 0) {
                        content.setSpan(
                            AlignmentSpan.Standard(lineAlignment), 0, content.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    val builder = StaticLayout.Builder.obtain(
                        content, 0, content.length, paint, wrapping,
                    ).setAlignment(lineAlignment).setTextDirection(
                        if (requestedDirection == "rtl") TextDirectionHeuristics.RTL else if (requestedDirection == "ltr") TextDirectionHeuristics.LTR else TextDirectionHeuristics.FIRSTSTRONG_LTR,
                    ).setIncludePad(false)
                    if (effectiveAlignment == 4 && Build.VERSION.SDK_INT >= 26) {
                        builder.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD)
                    }
                    val layout = builder.build()
                    layouts.add(layout)
                    usedHeight += layout.height
                    // The paragraph that first overflows the content height is still kept, drawn
                    // partly and cut by the clip, and later ones are skipped; usedHeight then
                    // exceeds the space, so extra below is 0.
                    if (usedHeight > height - paddingBottom - paddingTop) break
                }
                var layoutTop = 0f
                // Free space below the text: with content height 100 and 60 used, middle starts at
                // 20 and bottom at 40.
                val extra = maxOf(0.0, height - paddingBottom - paddingTop - usedHeight)
                if (verticalAlignment == "middle") layoutTop = (extra / 2).toFloat()
                else if (verticalAlignment == "bottom") layoutTop = extra.toFloat()
                // Layouts are stacked in order, each translated to its own top.
                for (layout in layouts) {
                    save()
                    translate(0f, layoutTop)
                    layout.draw(this)
                    restore()
                    layoutTop += layout.height
                }
                // Undoes the clip and padding offset from the save above.
                restore()
            }
            // getPixels fills one non-premultiplied ARGB int per pixel, row by row.
            val pixels = IntArray(bitmapWidth * bitmapHeight)
            bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight)
            // ARGB ints to RGBA bytes.
            val bytes = ByteArray(pixels.size * 4)
            for (index in pixels.indices) {
                val color = pixels[index]
                // Each shift moves one channel into the low byte that toByte keeps: 0x80FF0000
                // yields bytes FF, 00, 00, 80.
                bytes[index * 4] = (color shr 16).toByte()
                bytes[index * 4 + 1] = (color shr 8).toByte()
                bytes[index * 4 + 2] = color.toByte()
                bytes[index * 4 + 3] = (color ushr 24).toByte()
            }
            DecodedImage(bytes, bitmapWidth, bitmapHeight)
        } finally {
            // The bitmap is recycled whether drawing succeeds or throws; the returned bytes are a
            // separate array.
            bitmap.recycle()
        }
    }

}
