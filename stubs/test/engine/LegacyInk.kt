// Part of the stand-in for the plugin's native engine (libstudy_pdf_android): image annotations
// (image, imagePixels) and legacy marks (prepareLegacyInk decodes LegacyMarkEncoder's packet,
// augmentLegacy adds the prepared marks). Formats: see the comment at the top of ShadowNativeCore.kt.
package engine

import org.apache.pdfbox.Loader
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.Inflater

/** Image pixels (RGBA) by image id, for the whole process: ids are unique, pixels never change. */
object Images {
    class Pixels(val width: Int, val height: Int, val rgba: ByteArray)

    private val pixels = ConcurrentHashMap<String, Pixels>()

    fun put(id: String, width: Int, height: Int, rgba: ByteArray) {
        require(width > 0 && height > 0 && rgba.size.toLong() == width.toLong() * height * 4) { "Invalid image pixels" }
        pixels[id] = Pixels(width, height, rgba.copyOf())
    }

    fun rgba(id: String): ByteArray = pixels[id]?.rgba?.copyOf() ?: throw IllegalArgumentException("Unknown image $id")

    /** {id: {"width","height","rgba": base64}} for the images (tool 14) of a state's pages. */
    fun of(state: JSONObject): JSONObject {
        val out = JSONObject()
        val pages = state.getJSONArray("pages")
        for (p in 0 until pages.length()) {
            val list = pages.getJSONObject(p).getJSONArray("annotations")
            for (i in 0 until list.length()) {
                val a = list.getJSONObject(i)
                if (a.optInt("tool") != 14) continue
                val image = pixels[a.getString("id")] ?: continue
                out.put(a.getString("id"), JSONObject().put("width", image.width).put("height", image.height)
                    .put("rgba", Base64.getEncoder().encodeToString(image.rgba)))
            }
        }
        return out
    }

    fun restore(images: JSONObject?) {
        images?.keys()?.forEach { id ->
            val o = images.getJSONObject(id)
            put(id, o.getInt("width"), o.getInt("height"), Base64.getDecoder().decode(o.getString("rgba")))
        }
    }
}

/** Adds an image annotation (tool 14) centred on the page, at most half the page and 1 px per point; it becomes the selection. */
fun Document.image(page: Int, width: Int, height: Int, rgba: ByteArray) {
    val p = pages.getOrNull(page) ?: throw IllegalArgumentException("No page $page")
    val id = UUID.randomUUID().toString()
    Images.put(id, width, height, rgba)
    edit {
        val scale = minOf(1.0, p.width / 2 / width, p.height / 2 / height)
        val w = width * scale / p.width
        val h = height * scale / p.height
        val l = (1 - w) / 2
        val t = (1 - h) / 2
        p.annotations += LegacyInk.image(id, width, height, listOf(doubleArrayOf(l, t), doubleArrayOf(l + w, t),
            doubleArrayOf(l + w, t + h), doubleArrayOf(l, t + h)), 0, 1.0)
        clearSelection()
        selectionPage = page
        selection += p.annotations.lastIndex
        true
    }
}

/**
 * Adds prepared legacy marks (from prepareLegacyInk) to the pages showing their PDF page (source),
 * skipping marks whose legacyId the page already has. undoable: as one undo step (read-only: nothing).
 */
fun Document.addLegacy(prepared: ByteArray, undoable: Boolean): Boolean {
    val json = JSONObject(String(prepared, Charsets.UTF_8))
    require(json.optString("format") == LegacyInk.FORMAT) { "Not prepared legacy ink" }
    Images.restore(json.optJSONObject("images"))
    val marks = json.getJSONArray("annotations")
    fun add(): Boolean {
        var added = false
        for (i in 0 until marks.length()) {
            val mark = JSONObject(marks.getJSONObject(i).toString())
            val page = pages.firstOrNull { it.source == mark.getInt("page") } ?: continue
            val id = mark.getString("legacyId")
            if (page.annotations.any { it.optString("legacyId") == id }) continue
            mark.remove("page")
            page.annotations += mark
            added = true
        }
        return added
    }
    return if (undoable) edit { add() } else add()
}

object LegacyInk {
    const val FORMAT = "engine-stand-in/legacy-ink/1"

    fun image(id: String, width: Int, height: Int, corners: List<DoubleArray>, blend: Int, opacity: Double): JSONObject =
        JSONObject().put("tool", 14).put("id", id).put("imageWidth", width).put("imageHeight", height)
            .put("crop", JSONArray(listOf(0.0, 0.0, 1.0, 1.0))).put("imageBlendMode", blend)
            .put("color", JSONArray(listOf(0.0, 0.0, 0.0))).put("width", 0.0).put("opacity", opacity).putPoints(corners)

    /**
     * Decodes a LegacyMarkEncoder packet ("SLI1" / "SLI3") into UTF-8 JSON {"format", "annotations":[painter
     * annotation + "page" (PDF page index) + "legacyId" (+ "legacyGroup", "metadata")], "images":{id: …}}.
     * Points are PDF user space of the page (y up) and become fractions of its crop box. Records on pages
     * the PDF lacks are dropped; none left -> null. A malformed packet throws IllegalStateException.
     */
    fun prepare(pdf: ByteArray, packet: ByteArray): ByteArray? {
        val document = try {
            Loader.loadPDF(pdf)
        } catch (e: Exception) {
            throw IllegalStateException("Cannot open PDF", e)
        }
        val marks = JSONArray()
        val images = JSONObject()
        document.use {
            try {
                val input = DataInputStream(ByteArrayInputStream(packet))
                val versioned = when (input.readInt()) {
                    0x534C4931 -> false
                    0x534C4933 -> true
                    else -> error("Invalid legacy packet")
                }
                val count = input.readInt()
                check(count in 0..10_000) { "Invalid legacy packet" }
                fun string(): String {
                    val size = input.readInt()
                    check(size in 0..input.available()) { "Invalid legacy packet" }
                    return String(ByteArray(size).also(input::readFully), Charsets.UTF_8)
                }
                fun id() = ByteArray(16).also(input::readFully).joinToString("") { "%02x".format(it) }
                fun color() = JSONArray(List(3) { input.readDouble() })
                repeat(count) {
                    val page = input.readInt()
                    val kind = input.readInt()
                    check(kind in 0..12) { "Invalid legacy packet" }
                    val id = id()
                    val group = if (input.readInt() != 0) id() else null
                    val color = color()
                    val width = input.readDouble()
                    val alpha = input.readDouble()
                    val fill = if (input.readInt() != 0) color() else null
                    val metadata = JSONObject()
                    repeat(input.readInt().also { check(it in 0..5) { "Invalid legacy packet" } }) { metadata.put(string(), string()) }
                    val raw = List(input.readInt().also { check(it in 1..8192) { "Invalid legacy packet" } }) {
                        doubleArrayOf(input.readDouble(), input.readDouble())
                    }
                    var text: JSONObject? = null
                    var pixels: Images.Pixels? = null
                    if (versioned) {
                        string() // application digest
                        if (input.readInt() != 0) text = JSONObject().put("text", string()).put("fontFamily", string())
                            .put("fontSize", input.readDouble()).put("bold", input.readInt() != 0)
                            .put("italic", input.readInt() != 0).put("alignment", input.readInt()).put("color", color())
                        if (input.readInt() != 0) {
                            val w = input.readInt()
                            val h = input.readInt()
                            val size = input.readInt()
                            check(size in 0..input.available()) { "Invalid legacy packet" }
                            pixels = wireImage(ByteArray(size).also(input::readFully), w, h, kind == 11)
                        }
                    }
                    check((kind == 7 || kind == 11 || kind == 12) == (pixels != null)) { "Invalid legacy packet" }
                    if (page !in 0 until document.numberOfPages) return@repeat
                    val box = document.getPage(page).cropBox
                    val points = raw.map {
                        doubleArrayOf((it[0] - box.lowerLeftX) / box.width, (box.upperRightY - it[1]) / box.height)
                    }
                    val mark = mark(kind, points, color, width, alpha, fill, text, id, pixels) ?: return@repeat
                    if (pixels != null) {
                        images.put(id, JSONObject().put("width", pixels.width).put("height", pixels.height)
                            .put("rgba", Base64.getEncoder().encodeToString(pixels.rgba)))
                    }
                    mark.put("page", page).put("legacyId", id)
                    group?.let { mark.put("legacyGroup", it) }
                    if (metadata.length() > 0) mark.put("metadata", metadata)
                    marks.put(mark)
                }
                check(input.read() == -1) { "Invalid legacy packet" }
            } catch (e: java.io.EOFException) {
                throw IllegalStateException("Invalid legacy packet", e)
            }
        }
        if (marks.length() == 0) return null
        return JSONObject().put("format", FORMAT).put("annotations", marks).put("images", images).toString()
            .toByteArray(Charsets.UTF_8)
    }

    /** The painter annotation for a legacy kind (LegacyMarkEncoder.legacyKinds order), points as page fractions. */
    private fun mark(kind: Int, points: List<DoubleArray>, color: JSONArray, width: Double, alpha: Double,
            fill: JSONArray?, text: JSONObject?, id: String, pixels: Images.Pixels?): JSONObject? {
        val xs = points.map { it[0] }
        val ys = points.map { it[1] }
        val l = xs.min(); val r = xs.max(); val t = ys.min(); val b = ys.max()
        val ends = listOf(points.first(), points.last())
        fun stroke(tool: Int, list: List<DoubleArray>) =
            JSONObject().put("tool", tool).put("color", color).put("width", width).put("opacity", alpha).putPoints(list)
        // Bitmap corners top-left, top-right, bottom-right, bottom-left: a legacy quad is origin, x end,
        // opposite, y end in y-up space, so on the page it runs 3, 2, 1, 0.
        val quad = if (points.size == 4) points.reversed()
            else listOf(doubleArrayOf(l, t), doubleArrayOf(r, t), doubleArrayOf(r, b), doubleArrayOf(l, b))
        return when (kind) {
            0 -> stroke(1, points)
            1 -> stroke(4, ends)
            2 -> stroke(7, points)
            3, 4 -> stroke(if (kind == 3) 2 else 3, listOf(doubleArrayOf(l, t), doubleArrayOf(r, b))).also { a ->
                fill?.let { a.put("fill", it) }
            }
            5 -> stroke(6, points)
            6 -> {
                // A text mark (TextMarks.kt format) in the points' bounding box.
                val t1 = text ?: return null
                val c = t1.getJSONArray("color")
                val rgba = JSONArray(listOf(c.getDouble(0), c.getDouble(1), c.getDouble(2), alpha))
                val mark = JSONObject().put("tool", 0).put("bounds", JSONArray(listOf(l, t, r, b)))
                    .putPoints(listOf(doubleArrayOf(l, t))).put("color", color).put("width", 0.0).put("opacity", alpha)
                    .put("id", "legacy-$id").put("fontSize", t1.getDouble("fontSize")).put("textColor", rgba)
                    .put("text", t1.getString("text")).put("fontFamily", t1.getString("fontFamily"))
                // Legacy 2 centre, 3 right -> mark alignment 1 centre, 2 end; the rest start.
                when (t1.getInt("alignment")) { 2 -> mark.put("alignment", 1); 3 -> mark.put("alignment", 2) }
                val bold = t1.getBoolean("bold")
                val italic = t1.getBoolean("italic")
                if ((bold || italic) && t1.getString("text").isNotEmpty()) mark.put("spans", JSONArray().put(JSONObject()
                    .put("text", t1.getString("text")).put("fontSize", t1.getDouble("fontSize")).put("fontFamily", t1.getString("fontFamily"))
                    .put("color", rgba).apply { if (bold) put("bold", true); if (italic) put("italic", true) }))
                mark
            }
            7, 11, 12 -> image(id, pixels!!.width, pixels.height, quad, if (kind == 11) 1 else 0, alpha)
            8 -> stroke(1, if (points.size > 2 && !points.first().contentEquals(points.last())) points + listOf(points.first()) else points)
            9 -> stroke(5, ends)
            10 -> JSONObject().put("tool", 12).put("color", color).put("width", 18.0).put("opacity", 1.0)
                .put("text", text?.getString("text") ?: "").putPoints(listOf(points.first()))
            else -> null
        }
    }

    /** "SPIMG", 0, 0, mode (1; 2 = multiply, then LE int 1), LE width, LE height, deflated RGBA. */
    private fun wireImage(wire: ByteArray, width: Int, height: Int, multiply: Boolean): Images.Pixels {
        val buffer = ByteBuffer.wrap(wire).order(ByteOrder.LITTLE_ENDIAN)
        val tag = ByteArray(8).also(buffer::get)
        check(String(tag, 0, 5, Charsets.US_ASCII) == "SPIMG" && tag[5] == 0.toByte() && tag[6] == 0.toByte() &&
            tag[7] == (if (multiply) 2 else 1).toByte()) { "Invalid legacy image" }
        check(buffer.int == width && buffer.int == height && width in 1..4096 && height in 1..4096) { "Invalid legacy image" }
        if (multiply) check(buffer.int == 1) { "Invalid legacy image" }
        val rgba = ByteArray(width * height * 4)
        val inflater = Inflater()
        try {
            inflater.setInput(wire, buffer.position(), wire.size - buffer.position())
            var filled = 0
            while (filled < rgba.size && !inflater.finished()) {
                val n = inflater.inflate(rgba, filled, rgba.size - filled)
                check(n > 0 || inflater.finished()) { "Invalid legacy image" }
                filled += n
            }
            if (!inflater.finished()) check(inflater.inflate(ByteArray(1)) == 0) { "Invalid legacy image" }
            check(filled == rgba.size && inflater.finished()) { "Invalid legacy image" }
        } finally {
            inflater.end()
        }
        return Images.Pixels(width, height, rgba)
    }
}
