// Part of the stand-in for the plugin's native engine (libstudy_pdf_android): text marks (tools 0,
// 8 and 15) edited in one text-edit session per document, kept here by Document (not part of the
// document state). Offsets are UTF-8 byte counts. Formats: see the comment at the top of
// ShadowNativeCore.kt.
package engine

import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.ceil
import kotlin.math.max

/** Per UTF-16 char: the span keys set on it (bold/italic/underline/strike only when true). */
typealias TextRunStyle = Map<String, Any>

class TextSession(val page: Int, val original: JSONObject?, val mark: JSONObject) {
    var text = ""
    val styles = ArrayList<TextRunStyle>()
    var typing: TextRunStyle = emptyMap()
    var start = 0
    var end = 0
    var dirty = false
    val baseBottom = mark.getJSONArray("bounds").getDouble(3)
}

object TextMarks {
    val sessions: MutableMap<Document, TextSession> = Collections.synchronizedMap(WeakHashMap())
    private val TOOLS = setOf(0, 8, 15)
    private val TOGGLES = listOf("bold", "italic", "underline", "strike")
    const val FONT_SIZE = 18.0
    const val FAMILY = "sans-serif"
    const val BOX_WIDTH = 0.4
    private const val LINE = 1.25 // line height per font size
    private const val ADVANCE = 0.55 // estimated glyph advance per font size

    fun session(d: Document): TextSession = sessions[d] ?: throw IllegalStateException("No text mark is being edited")

    fun writable(d: Document, page: Int): Page {
        check(!d.readOnly) { "Read-only document" }
        return d.pages.getOrNull(page) ?: throw IllegalStateException("No page $page")
    }

    fun hit(a: JSONObject, p: Page, x: Double, y: Double): Boolean {
        if (a.optInt("tool", -1) !in TOOLS || a.optBoolean("locked")) return false
        val points = a.points()
        if (a.optInt("tool") == 15 && points.size == 4)
            return Ink.inside(points.map { doubleArrayOf(it[0] * p.width, it[1] * p.height) }, doubleArrayOf(x * p.width, y * p.height))
        val b = a.optJSONArray("bounds") ?: return false
        return x >= b.getDouble(0) && x <= b.getDouble(2) && y >= b.getDouble(1) && y <= b.getDouble(3)
    }

    private fun newId(d: Document): String {
        var n = d.pages.sumOf { it.annotations.size } + 1
        while (d.pages.any { p -> p.annotations.any { it.optString("id") == "text-$n" } }) n++
        return "text-$n"
    }

    /** A new empty mark with its top-left at (left, top), one line high, kept on the page. */
    fun create(d: Document, page: Int, tool: Int, left: Double, top: Double, width: Double): TextSession {
        val h = FONT_SIZE * LINE / d.pages[page].height
        val l = left.coerceIn(0.0, 1 - width)
        val t = top.coerceIn(0.0, max(0.0, 1 - h))
        val mark = JSONObject().put("tool", tool).put("points", JSONArray().put(JSONArray(listOf(l, t))))
            .put("color", JSONArray(listOf(0.0, 0.0, 0.0))).put("width", 0.0).put("opacity", 1.0).put("id", newId(d))
            .put("bounds", JSONArray(listOf(l, t, l + width, t + h))).put("fontSize", FONT_SIZE)
            .put("textColor", JSONArray(listOf(0.0, 0.0, 0.0, 1.0))).put("text", "")
        return TextSession(page, null, mark)
    }

    fun open(page: Int, index: Int, a: JSONObject): TextSession {
        val mark = Ink.copy(a)
        if (!mark.has("id")) mark.put("id", "text-$page-$index") // not stored
        val s = TextSession(page, a, mark)
        s.text = a.optString("text")
        val spans = a.optJSONArray("spans")
        for (i in 0 until (spans?.length() ?: 0)) {
            val span = spans!!.getJSONObject(i)
            val style = HashMap<String, Any>()
            TOGGLES.forEach { if (span.optBoolean(it)) style[it] = true }
            if (span.has("fontSize")) style["fontSize"] = span.getDouble("fontSize")
            span.optString("fontFamily").takeIf { it.isNotEmpty() }?.let { style["fontFamily"] = it }
            span.optJSONArray("color")?.let { c -> style["color"] = List(c.length()) { c.getDouble(it) } }
            repeat(span.getString("text").length) { if (s.styles.size < s.text.length) s.styles += style }
        }
        while (s.styles.size < s.text.length) s.styles += emptyMap<String, Any>()
        s.start = s.text.length
        s.end = s.text.length
        return s
    }

    /** The char index of UTF-8 byte offset [bytes] in [text], clamped, moved back to a char start. */
    fun charIndex(text: String, bytes: Int): Int {
        var i = 0
        var b = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            val size = when {
                cp < 0x80 -> 1
                cp < 0x800 -> 2
                Character.isSurrogate(cp.toChar()) && cp < 0x10000 -> 1 // a lone surrogate encodes as '?'
                cp < 0x10000 -> 3
                else -> 4
            }
            if (b + size > bytes) break
            b += size
            i += Character.charCount(cp)
        }
        return i
    }

    fun bytes(text: String, chars: Int) = text.substring(0, chars).toByteArray(Charsets.UTF_8).size

    fun select(s: TextSession, offset: Int, length: Int) {
        val from = if (length < 0) offset + length else offset
        s.start = charIndex(s.text, from)
        s.end = max(s.start, charIndex(s.text, from + Math.abs(length)))
    }

    fun size(s: TextSession, style: TextRunStyle) = style["fontSize"] as Double? ?: s.mark.optDouble("fontSize", FONT_SIZE)

    /** Grows (never below its height at the start) a box mark's height to the estimated lines of text. */
    fun fit(d: Document, s: TextSession) {
        val p = d.pages.getOrNull(s.page) ?: return
        if (s.mark.optInt("tool") == 15 && s.mark.points().size == 4) return
        val b = s.mark.getJSONArray("bounds")
        val boxWidth = max(1.0, (b.getDouble(2) - b.getDouble(0)) * p.width)
        var lines = 0
        var at = 0
        for (paragraph in s.text.split('\n')) {
            val width = paragraph.indices.sumOf { ADVANCE * size(s, s.styles[at + it]) }
            lines += max(1, ceil(width / boxWidth).toInt())
            at += paragraph.length + 1
        }
        val tallest = (s.styles + s.typing).maxOf { size(s, it) }
        val top = b.getDouble(1)
        val bottom = max(s.baseBottom, (top + lines * tallest * LINE / p.height).coerceAtMost(1.0))
        b.put(3, bottom)
    }

    /** The mark with the session's text and spans (runs of equal style; none when all plain). */
    fun build(s: TextSession): JSONObject {
        val mark = Ink.copy(s.mark).put("text", s.text)
        val family = s.mark.optString("fontFamily")
        val runs = JSONArray()
        var i = 0
        while (i < s.text.length) {
            var j = i + 1
            while (j < s.text.length && s.styles[j] == s.styles[i]) j++
            val run = JSONObject().put("text", s.text.substring(i, j))
            s.styles[i].forEach { (k, v) -> run.put(k, if (v is List<*>) JSONArray(v) else v) }
            if (!run.has("fontFamily") && family.isNotEmpty()) run.put("fontFamily", family)
            runs.put(run)
            i = j
        }
        if ((0 until runs.length()).all { runs.getJSONObject(it).length() == 1 }) mark.remove("spans") else mark.put("spans", runs)
        return mark
    }

    fun json(s: TextSession): String = JSONObject().put("mark", build(s)).put("page", s.page)
        .put("mode", if (s.mark.optInt("tool") == 8) "page" else "mark").put("existing", s.original != null)
        .put("offset", bytes(s.text, s.start)).put("length", bytes(s.text, s.end) - bytes(s.text, s.start)).toString()

    /** The style new text at the selection takes: the first selected char, else the one before, else after. */
    fun current(s: TextSession): TextRunStyle = when {
        s.end > s.start -> s.styles[s.start]
        s.start > 0 -> s.styles[s.start - 1]
        s.styles.isNotEmpty() -> s.styles[0]
        else -> s.typing
    }

    fun style(s: TextSession?): String {
        val mark = s?.mark
        val at = s?.let { current(it) } ?: emptyMap()
        val textColor = mark?.optJSONArray("textColor")?.let { c -> List(4) { c.optDouble(it, 1.0) } } ?: listOf(0.0, 0.0, 0.0, 1.0)
        val color = (at["color"] as List<*>?)?.let { c -> List(4) { c.getOrNull(it) ?: 1.0 } } ?: textColor
        return JSONObject().put("color", JSONArray(color))
            .put("fontSize", at["fontSize"] ?: mark?.optDouble("fontSize", FONT_SIZE) ?: FONT_SIZE)
            .put("fontFamily", at["fontFamily"] ?: mark?.optString("fontFamily")?.ifEmpty { null } ?: FAMILY)
            .apply { TOGGLES.forEach { put(it, at[it] == true) } }
            .put("alignment", mark?.optInt("alignment") ?: 0).toString()
    }

    fun format(s: TextSession, kind: Int, values: DoubleArray, family: String) {
        val whole = s.start == s.end
        val range = if (whole) s.styles.indices else s.start until s.end
        fun update(key: String, value: Any?) {
            fun TextRunStyle.with() = if (value == null) this - key else this + (key to value)
            for (i in range) s.styles[i] = s.styles[i].with()
            if (whole) s.typing = s.typing.with()
        }
        fun value(i: Int) = values.getOrNull(i)?.takeIf { it.isFinite() } ?: throw IllegalArgumentException("Text format $kind needs values[$i]")
        when (kind) {
            0 -> {
                val size = value(0).also { require(it > 0) { "Font size must be positive" } }
                if (whole) { s.mark.put("fontSize", size); update("fontSize", null) } else update("fontSize", size)
            }
            1 -> {
                val color = List(3) { value(it).coerceIn(0.0, 1.0) } + (values.getOrNull(3)?.coerceIn(0.0, 1.0) ?: 1.0)
                if (whole) {
                    s.mark.put("textColor", JSONArray(color)).put("color", JSONArray(color.take(3)))
                    update("color", null)
                } else update("color", color)
            }
            2, 3, 4, 5 -> {
                val key = TOGGLES[kind - 2]
                val on = if (range.isEmpty()) s.typing[key] != true else range.any { s.styles[it][key] != true }
                update(key, if (on) true else null)
            }
            6 -> value(0).toInt().coerceIn(0, 2).let { if (it == 0) s.mark.remove("alignment") else s.mark.put("alignment", it) }
            7 -> if (whole) {
                if (family.isEmpty()) s.mark.remove("fontFamily") else s.mark.put("fontFamily", family)
                update("fontFamily", null)
            } else update("fontFamily", family.ifEmpty { null })
            else -> throw IllegalArgumentException("Unknown text format $kind")
        }
        s.dirty = true
    }
}

fun Document.textStart(page: Int, x: Double, y: Double, existing: Boolean): String {
    val p = TextMarks.writable(this, page)
    TextMarks.sessions.remove(this)
    val hit = if (existing) p.annotations.indexOfLast { TextMarks.hit(it, p, x, y) } else -1
    val s = if (hit >= 0) TextMarks.open(page, hit, p.annotations[hit]) else TextMarks.create(this, page, 0, x, y, TextMarks.BOX_WIDTH)
    TextMarks.sessions[this] = s
    return TextMarks.json(s)
}

fun Document.textFlowStart(page: Int, y: Double): String {
    TextMarks.writable(this, page)
    TextMarks.sessions.remove(this)
    val s = TextMarks.create(this, page, 8, 0.0, y, 1.0)
    TextMarks.sessions[this] = s
    return TextMarks.json(s)
}

fun Document.textRead(): String = TextMarks.json(TextMarks.session(this))

fun Document.textReplace(start: Int, removed: Int, replacement: String, offset: Int, length: Int) {
    val s = TextMarks.session(this)
    check(!readOnly) { "Read-only document" }
    val from = TextMarks.charIndex(s.text, start)
    val to = max(from, TextMarks.charIndex(s.text, start + max(0, removed)))
    val style = when {
        to > from -> s.styles[from]
        from > 0 -> s.styles[from - 1]
        s.styles.isNotEmpty() -> s.styles[0]
        else -> s.typing
    }
    s.text = s.text.substring(0, from) + replacement + s.text.substring(to)
    s.styles.subList(from, to).clear()
    s.styles.addAll(from, List(replacement.length) { style })
    s.dirty = true
    TextMarks.select(s, offset, length)
    TextMarks.fit(this, s)
}

fun Document.textRange(offset: Int, length: Int) = TextMarks.select(TextMarks.session(this), offset, length)

fun Document.textFormat(kind: Int, values: DoubleArray, family: String) {
    val s = TextMarks.session(this)
    check(!readOnly) { "Read-only document" }
    TextMarks.format(s, kind, values, family)
    TextMarks.fit(this, s)
}

fun Document.textStyle(): String = TextMarks.style(TextMarks.sessions[this])

/** Ends the session; continuationCount is not used by the stand-in. */
fun Document.textFinish(accept: Boolean, @Suppress("UNUSED_PARAMETER") continuationCount: Int): Boolean {
    val s = TextMarks.sessions.remove(this) ?: return false
    val p = pages.getOrNull(s.page)
    if (!accept || readOnly || p == null || (s.original != null && !s.dirty)) return false
    val index = s.original?.let { o -> p.annotations.indexOfFirst { it === o } } ?: -1
    val mark = TextMarks.build(s)
    if (s.original?.has("id") == false) mark.remove("id")
    return edit {
        when {
            s.text.isEmpty() -> (index >= 0).also { if (it) { p.annotations.removeAt(index); clearSelection() } }
            index < 0 -> { p.annotations += mark; true }
            p.annotations[index].toString() == mark.toString() -> false
            else -> { p.annotations[index] = mark; true }
        }
    }
}
