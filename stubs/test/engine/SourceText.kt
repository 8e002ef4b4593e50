// Part of the stand-in for the plugin's native engine (libstudy_pdf_android): the PDF's own text
// (PDFBox PDFTextStripper, one TextPosition per glyph) for search, thumbnail page text and
// source-text selection (hit test, ranges, highlights, comments), and finding annotations by their
// text and navigating to them. Formats: see the comment at the top of ShadowNativeCore.kt.
package engine

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.pdfbox.text.TextPosition
import org.json.JSONArray
import org.json.JSONObject
import java.io.Writer
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/** One character of a page's source text: a code point, whether the stripper inserted it as a line
 * break (omitted), and its glyph box [l, t, r, b] as page fractions (null for word spaces and breaks). */
class SourceChar(val code: Int, val omitted: Boolean, val box: DoubleArray?)

class SourceRange(val page: Int, val source: Int, val first: Int, val count: Int, val text: String,
    val boxes: List<DoubleArray>)

class FoundMark(val page: Int, val index: Int, val mark: String)

/** Per-document text state: extraction cache (by PDF page), range tokens, annotation query. */
class TextState {
    val extracted = HashMap<Int, List<SourceChar>>()
    val ranges = HashMap<String, SourceRange>()
    var anchors = false
    var query: Pair<String, List<FoundMark>>? = null
    var pending: Pair<String, FoundMark>? = null
    var next = 1L
}

object SourceText {
    const val MAX_CHARACTERS = 200_000
    private val states = Collections.synchronizedMap(WeakHashMap<Document, TextState>())
    private val pdfField = Document::class.java.getDeclaredField("pdf").apply { isAccessible = true }

    fun state(document: Document): TextState = states.getOrPut(document) { TextState() }
    fun pdf(document: Document): PDDocument? = pdfField.get(document) as PDDocument?

    /** The characters of PDF page source (empty when there is none or it cannot be read). */
    fun extract(pdf: PDDocument, source: Int): List<SourceChar> = synchronized(pdf) {
        if (source !in 0 until pdf.numberOfPages) return emptyList()
        val box = pdf.getPage(source).cropBox
        val stripper = Stripper(box.width.toDouble(), box.height.toDouble())
        stripper.startPage = source + 1
        stripper.endPage = source + 1
        try {
            stripper.writeText(pdf, Writer.nullWriter())
        } catch (e: Exception) {
            return emptyList()
        }
        // The stripper ends the page with a line break; a trailing break carries nothing.
        stripper.chars.dropLastWhile { it.box == null }.take(MAX_CHARACTERS)
    }

    private class Stripper(val width: Double, val height: Double) : PDFTextStripper() {
        val chars = ArrayList<SourceChar>()

        override fun writeString(text: String, textPositions: List<TextPosition>) = textPositions.forEach { glyphs(it) }
        override fun writeWordSeparator() { chars += SourceChar(32, false, null) }
        override fun writeLineSeparator() { chars += SourceChar(10, true, null) }

        /** Glyph boxes from the text rendering matrix (unrotated page space, y up), between the font's
         * descent and ascent; several code points in one glyph (ligatures) share its advance. */
        private fun glyphs(t: TextPosition) {
            val codes = (t.unicode ?: return).codePoints().toArray()
            if (codes.isEmpty()) return
            val m = t.textMatrix
            val descriptor = t.font?.fontDescriptor
            val ascent = (descriptor?.ascent?.takeIf { it > 0 } ?: 750f) / 1000.0
            val descent = (descriptor?.descent?.takeIf { it < 0 } ?: -250f) / 1000.0
            val scale = abs(m.scalingFactorX).takeIf { it > 0 } ?: 1f
            val advance = t.widthDirAdj / scale
            codes.forEachIndexed { i, code ->
                val x0 = advance * i / codes.size
                val x1 = advance * (i + 1) / codes.size
                val corners = listOf(x0 to descent, x1 to descent, x1 to ascent, x0 to ascent)
                    .map { (x, y) -> m.transformPoint(x.toFloat(), y.toFloat()) }
                chars += SourceChar(code, false, doubleArrayOf(corners.minOf { it.x } / width,
                    1 - corners.maxOf { it.y } / height, corners.maxOf { it.x } / width, 1 - corners.minOf { it.y } / height))
            }
        }
    }

    fun text(chars: List<SourceChar>): String = StringBuilder().apply {
        chars.forEach { appendCodePoint(if (it.omitted) 10 else it.code) }
    }.toString()

    /** Glyph boxes joined per line: a new box after a line break or when the next glyph does not
     * overlap the current box vertically by half its height. */
    fun boxes(chars: List<SourceChar>): List<DoubleArray> {
        val out = ArrayList<DoubleArray>()
        var broken = true
        for (c in chars) {
            if (c.omitted) broken = true
            val b = c.box ?: continue
            val last = out.lastOrNull()
            val overlap = if (last == null) 0.0 else min(last[3], b[3]) - max(last[1], b[1])
            if (last == null || broken || overlap < 0.5 * min(last[3] - last[1], b[3] - b[1])) out += b.copyOf() else {
                last[0] = min(last[0], b[0]); last[1] = min(last[1], b[1])
                last[2] = max(last[2], b[2]); last[3] = max(last[3], b[3])
            }
            broken = false
        }
        return out
    }

    fun json(box: DoubleArray) = JSONArray(box.toList())
    fun json(boxes: List<DoubleArray>) = JSONArray().apply { boxes.forEach { put(json(it)) } }
}

private fun Document.textState() = SourceText.state(this)

/** The page's source characters; a bad page -> IllegalArgumentException. */
fun Document.sourceChars(page: Int): List<SourceChar> {
    val p = pages.getOrNull(page) ?: throw IllegalArgumentException("Bad page $page")
    val pdf = SourceText.pdf(this) ?: return emptyList()
    if (p.source < 0) return emptyList()
    return textState().extracted.getOrPut(p.source) { SourceText.extract(pdf, p.source) }
}

fun Document.sourceEpoch(page: Int): String = "source-${pages[page].source}"

// ---- search, page text ----

fun Document.searchPage(page: Int, query: String, limit: Int): String {
    val chars = sourceChars(page)
    // UTF-16 text of the page, line breaks read as spaces, lower-cased unit by unit so indices stay aligned.
    val owner = ArrayList<Int>()
    val text = StringBuilder()
    chars.forEachIndexed { i, c ->
        val before = text.length
        text.appendCodePoint(if (c.omitted) 32 else c.code)
        repeat(text.length - before) { owner += i }
    }
    val haystack = String(CharArray(text.length) { Character.toLowerCase(text[it]) })
    val needle = String(query.trim().toCharArray().map { Character.toLowerCase(it) }.toCharArray())
    val matches = JSONArray()
    var truncated = false
    var at = if (needle.isEmpty()) -1 else haystack.indexOf(needle)
    while (at >= 0) {
        if (matches.length() >= limit) {
            truncated = true
            break
        }
        val first = owner[at]
        val last = owner[at + needle.length - 1]
        val part = chars.subList(first, last + 1)
        matches.put(JSONObject().put("page", page).put("index", matches.length()).put("start", first)
            .put("length", part.size).put("text", SourceText.text(part))
            .put("bounds", SourceText.json(SourceText.boxes(part))))
        at = haystack.indexOf(needle, at + needle.length)
    }
    return JSONObject().put("truncated", truncated).put("matches", matches).toString()
}

fun Document.pageText(page: Int): String {
    val chars = sourceChars(page)
    val words = JSONArray()
    var start = 0
    for (i in 0..chars.size) {
        if (i < chars.size && chars[i].box != null && !Character.isWhitespace(chars[i].code)) continue
        if (i > start) {
            val part = chars.subList(start, i)
            words.put(JSONObject().put("text", SourceText.text(part)).put("bounds", SourceText.json(SourceText.boxes(part).reduce { a, b ->
                doubleArrayOf(min(a[0], b[0]), min(a[1], b[1]), max(a[2], b[2]), max(a[3], b[3])) })))
        }
        start = i + 1
    }
    val p = pages[page]
    val out = JSONObject().put("page", page).put("width", p.width).put("height", p.height).put("words", words)
    // A text layer of its own only where the page is not rendered from the PDF.
    if (words.length() > 0 && p.source < 0) out.put("id", "page-$page")
    return out.toString()
}

// ---- source-text selection ----

fun Document.sourceTextPage(page: Int): String {
    val characters = JSONArray()
    sourceChars(page).forEach { c ->
        characters.put(JSONArray().put(c.code).put(c.omitted).put(c.box?.let { SourceText.json(it) } ?: JSONObject.NULL))
    }
    return JSONObject().put("page", page).put("epoch", sourceEpoch(page)).put("characters", characters).toString()
}

fun Document.sourceTextAnchors(enabled: Boolean) { textState().anchors = enabled }

fun Document.cancelSourceText() { textState().ranges.clear() }

/** The glyph whose box is nearest to (x, y) (page fractions), within 4 / zoom points; else -1. */
fun Document.sourceTextHit(epoch: String, page: Int, geometry: DoubleArray): Int {
    if (page !in pages.indices || geometry.size < 2 || epoch != sourceEpoch(page)) return -1
    val p = pages[page]
    val x = geometry[0] * p.width
    val y = geometry[1] * p.height
    val slop = 4.0 / geometry.getOrElse(2) { 1.0 }.let { if (it.isFinite() && it > 0.1) it else 1.0 }
    var best = -1
    var bestDistance = slop
    sourceChars(page).forEachIndexed { i, c ->
        val b = c.box ?: return@forEachIndexed
        if (c.omitted || c.code <= 32) return@forEachIndexed
        val dx = max(0.0, max(b[0] * p.width - x, x - b[2] * p.width))
        val dy = max(0.0, max(b[1] * p.height - y, y - b[3] * p.height))
        val distance = hypot(dx, dy)
        if (distance < bestDistance || (best < 0 && distance <= bestDistance)) {
            best = i
            bestDistance = distance
        }
    }
    return best
}

fun Document.sourceTextRange(epoch: String, page: Int, first: Int, count: Int): String {
    val chars = sourceChars(page)
    check(epoch == sourceEpoch(page)) { "Source text changed" }
    val from = first.coerceIn(0, chars.size)
    val to = (first.toLong() + count).coerceIn(from.toLong(), chars.size.toLong()).toInt()
    val part = chars.subList(from, to)
    val text = SourceText.text(part)
    val boxes = SourceText.boxes(part)
    val state = textState()
    val token = "range-${state.next++}"
    state.ranges[token] = SourceRange(page, pages[page].source, from, to - from, text, boxes)
    return JSONObject().put("token", token).put("length", text.length).put("hasText", text.isNotBlank())
        .put("boxes", SourceText.json(boxes)).toString()
}

/** A range whose page still shows the same PDF page, or null. */
private fun Document.liveRange(token: String): SourceRange? =
    textState().ranges[token]?.takeIf { pages.getOrNull(it.page)?.source == it.source }

fun Document.sourceTextSelected(token: String): String = liveRange(token)?.text ?: ""

fun Document.sourceTextHighlight(token: String, style: DoubleArray): Boolean {
    val r = liveRange(token) ?: return false
    if (r.boxes.isEmpty()) return false
    val color = if (style.size >= 3) Ink.rgb(style, 0) else JSONArray(listOf(1.0, 0.9, 0.2))
    val opacity = style.getOrElse(3) { -1.0 }.let { if (it in 0.0..1.0) it else 0.35 }
    val mark = JSONObject().put("tool", 7).put("color", color).put("width", 0.0).put("opacity", opacity)
        .putPoints(r.boxes.flatMap { listOf(doubleArrayOf(it[0], it[1]), doubleArrayOf(it[2], it[3])) })
    if (textState().anchors) mark.put("anchor", true)
    return edit { pages[r.page].annotations += mark; true }
}

fun Document.sourceTextComment(token: String, text: String): Boolean {
    val r = liveRange(token) ?: return false
    val start = r.boxes.firstOrNull() ?: return false
    val note = JSONObject().put("tool", 12).put("points", JSONArray().put(JSONArray(listOf(start[0], start[1]))))
        .put("color", JSONArray(listOf(1.0, 0.85, 0.2))).put("width", 18.0).put("opacity", 1.0).put("text", text)
    return edit { pages[r.page].annotations += note; true }
}

// ---- annotation query and navigation ----

/** Indices of the page's characters whose glyph centre lies in one of the rectangles (fractions). */
private fun Document.covered(page: Int, rects: List<DoubleArray>): List<Int> {
    val chars = sourceChars(page)
    return chars.indices.filter { i ->
        val b = chars[i].box ?: return@filter false
        val cx = (b[0] + b[2]) / 2
        val cy = (b[1] + b[3]) / 2
        rects.any { r -> cx in min(r[0], r[2])..max(r[0], r[2]) && cy in min(r[1], r[3])..max(r[1], r[3]) }
    }
}

/** Text covered by the indices, with the spaces and line breaks between them. */
private fun Document.coveredText(page: Int, indices: List<Int>): String {
    if (indices.isEmpty()) return ""
    val chars = sourceChars(page)
    val set = indices.toSet()
    return SourceText.text((indices.first()..indices.last()).filter { it in set || chars[it].box == null }.map { chars[it] }).trim()
}

private fun highlightRects(a: JSONObject) = a.points().chunked(2).filter { it.size == 2 }
    .map { doubleArrayOf(it[0][0], it[0][1], it[1][0], it[1][1]) }

/** The text a search finds an annotation by: text marks' and sticky notes' "text", highlights' covered text. */
private fun Document.markText(page: Int, a: JSONObject): String =
    if (a.optInt("tool") == 7) coveredText(page, covered(page, highlightRects(a))) else a.optString("text", "")

fun Document.annotationQuery(query: String, kind: Int, page: Int, limit: Int): String {
    val needle = query.trim().lowercase()
    val found = ArrayList<FoundMark>()
    val results = JSONArray()
    var count = 0
    for (pageIndex in pages.indices) {
        if (page >= 0 && pageIndex != page) continue
        val p = pages[pageIndex]
        p.annotations.forEachIndexed { index, a ->
            val tool = a.optInt("tool")
            if (tool == 17 || (kind != 0 && tool != kind)) return@forEachIndexed
            val text = markText(pageIndex, a)
            if (needle.isNotEmpty() && !text.lowercase().contains(needle)) return@forEachIndexed
            count++
            if (found.size >= limit) return@forEachIndexed
            found += FoundMark(pageIndex, index, a.toString())
            results.put(JSONObject().put("page", pageIndex).put("index", index).put("tool", tool).put("text", text)
                .put("bounds", SourceText.json(Ink.bounds(listOf(a), p))))
        }
    }
    val state = textState()
    val token = "query-${state.next++}"
    state.query = token to found
    state.pending = null
    return JSONObject().put("token", token).put("count", count).put("results", results).toString()
}

fun Document.clearAnnotationQuery() {
    textState().query = null
    textState().pending = null
}

/** Where a found annotation is now: its old place if unchanged, else the first identical annotation. */
private fun Document.locate(f: FoundMark): Pair<Int, Int>? {
    if (pages.getOrNull(f.page)?.annotations?.getOrNull(f.index)?.toString() == f.mark) return f.page to f.index
    pages.forEachIndexed { pageIndex, p ->
        val index = p.annotations.indexOfFirst { it.toString() == f.mark }
        if (index >= 0) return pageIndex to index
    }
    return null
}

fun Document.annotationTarget(token: String, index: Int, resolveSource: Boolean): String {
    val state = textState()
    val (current, found) = state.query ?: throw IllegalStateException("No annotation query")
    check(current == token) { "Stale annotation query" }
    val f = found.getOrNull(index) ?: throw IllegalArgumentException("Bad result index $index")
    val (pageIndex, at) = locate(f) ?: throw IllegalStateException("Annotation changed")
    val p = pages[pageIndex]
    val a = p.annotations[at]
    val bounds = Ink.bounds(listOf(a), p)
    val out = JSONObject().put("page", pageIndex).put("index", at).put("tool", a.optInt("tool"))
        .put("bounds", SourceText.json(bounds))
    if (resolveSource) {
        val rects = if (a.optInt("tool") == 7) highlightRects(a) else listOf(bounds)
        val indices = covered(pageIndex, rects)
        if (indices.isNotEmpty()) out.put("source", JSONObject().put("epoch", sourceEpoch(pageIndex))
            .put("first", indices.first()).put("count", indices.last() - indices.first() + 1)
            .put("text", coveredText(pageIndex, indices)))
    }
    state.pending = token to FoundMark(pageIndex, at, a.toString())
    return out.toString()
}

fun Document.acceptAnnotationTarget(token: String) {
    val state = textState()
    val (current, f) = state.pending ?: return
    if (current != token) return
    state.pending = null
    val (pageIndex, at) = locate(f) ?: return
    finishGesture()
    clearSelection()
    selectionPage = pageIndex
    selection += at
}

fun Document.cancelAnnotationNavigation() { textState().pending = null }
