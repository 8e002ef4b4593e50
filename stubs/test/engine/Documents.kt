// Part of the stand-in for the plugin's native engine (libstudy_pdf_android): the open documents
// by handle, their pages, undo history, snapshots and PDF rendering (PDFBox). Formats: see the
// comment at the top of ShadowNativeCore.kt.
package engine

import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object Documents {
    private val nextHandle = AtomicLong(1)
    private val open = ConcurrentHashMap<Long, Any>()

    fun add(item: Any): Long = nextHandle.getAndIncrement().also { open[it] = item }

    fun document(handle: Long): Document =
        open[handle] as? Document ?: throw IllegalStateException("Unknown document handle $handle")

    fun captured(handle: Long): Captured? = open[handle] as? Captured

    fun remove(handle: Long) {
        val item = open.remove(handle) ?: return
        if (item is Document) {
            open.entries.removeIf { (it.value as? Captured)?.owner == handle }
            item.close()
        }
    }
}

/** A captured state (see capture/encode). */
class Captured(val owner: Long, val state: String)

class Page(
    var source: Int,
    var width: Double,
    var height: Double,
    var rotation: Int = 0,
    var bookmarked: Boolean = false,
    var paper: JSONObject? = null,
    val annotations: MutableList<JSONObject> = ArrayList(),
) {
    fun info(): JSONObject = JSONObject().put("width", width).put("height", height).put("rotation", rotation)
        .put("source", source).put("bookmarked", bookmarked).put("paper", paper ?: JSONObject.NULL)

    fun toJson(): JSONObject = info().put("annotations", JSONArray().apply { annotations.forEach { put(it) } })

    companion object {
        fun fromJson(o: JSONObject): Page {
            val list = o.getJSONArray("annotations")
            return Page(o.getInt("source"), o.getDouble("width"), o.getDouble("height"), o.optInt("rotation"),
                o.optBoolean("bookmarked"), o.optJSONObject("paper"),
                MutableList(list.length()) { list.getJSONObject(it) })
        }
    }
}

class Document(private val pdf: PDDocument?) {
    val pages = ArrayList<Page>()
    var readOnly = false
    var revision = 0L
    private val undo = ArrayList<String>()
    private val redo = ArrayList<String>()

    // Input in progress; not part of the state.
    var stroke: JSONObject? = null
    var strokePage = -1
    val deferred = HashMap<Long, Pair<Int, JSONObject>>()
    var nextToken = 1L
    var selectionPage = -1
    val selection = ArrayList<Int>()
    var dragOrigin: List<JSONObject>? = null
    var dragBounds: DoubleArray? = null
    private var gestureBefore: String? = null
    private var gestureChanged = false

    fun state(): String = JSONObject().put("format", FORMAT)
        .put("pages", JSONArray().apply { pages.forEach { put(it.toJson()) } }).toString()

    private fun restore(state: String) {
        val json = JSONObject(state)
        check(json.optString("format") == FORMAT) { "Not a snapshot" }
        val list = json.getJSONArray("pages")
        pages.clear()
        for (i in 0 until list.length()) pages += Page.fromJson(list.getJSONObject(i))
    }

    fun status(): String = JSONObject().put("pageCount", pages.size).put("canUndo", undo.isNotEmpty())
        .put("canRedo", redo.isNotEmpty()).put("readOnly", readOnly).put("revision", revision).toString()

    fun metadata(): String =
        JSONObject().put("pages", JSONArray().apply { pages.forEach { put(it.info()) } }).toString()

    fun drawData(page: Int): String? =
        pages.getOrNull(page)?.let { p -> JSONArray().apply { p.annotations.forEach { put(it) } }.toString() }

    /** Runs one edit as one undo step; a failing edit leaves the state as it was. */
    fun edit(block: () -> Boolean): Boolean {
        if (readOnly) return false
        val before = state()
        val changed = try {
            block()
        } catch (e: Exception) {
            restore(before)
            throw e
        }
        if (changed) {
            record(before)
            revision++
        }
        return changed
    }

    private fun record(before: String) {
        undo += before
        if (undo.size > 500) undo.removeAt(0)
        redo.clear()
    }

    /** One step of a gesture (erase, selection drag) that becomes a single undo step when finished. */
    fun gestureStep(block: () -> Boolean): Boolean {
        if (readOnly) return false
        if (gestureBefore == null) gestureBefore = state()
        val changed = block()
        if (changed) {
            gestureChanged = true
            revision++
        }
        return changed
    }

    fun finishGesture(): Boolean {
        val before = gestureBefore
        val changed = gestureChanged
        gestureBefore = null
        gestureChanged = false
        dragOrigin = null
        dragBounds = null
        if (before != null && changed) record(before)
        return changed
    }

    private fun revertGesture() {
        val before = gestureBefore
        if (before != null && gestureChanged) {
            restore(before)
            revision++
        }
        gestureBefore = null
        gestureChanged = false
        dragOrigin = null
        dragBounds = null
    }

    fun cancelInput() {
        stroke = null
        revertGesture()
    }

    fun setAccess(suspended: Boolean) {
        if (suspended) {
            stroke = null
            finishGesture()
        }
        readOnly = suspended
    }

    fun history(redoing: Boolean): Boolean {
        if (readOnly) return false
        finishGesture()
        stroke = null
        clearSelection()
        val from = if (redoing) redo else undo
        val to = if (redoing) undo else redo
        if (from.isEmpty()) return false
        to += state()
        restore(from.removeAt(from.lastIndex))
        revision++
        return true
    }

    fun clearSelection() {
        selectionPage = -1
        selection.clear()
    }

    fun insertPage(after: Int, values: DoubleArray) {
        edit {
            val at = (after + 1).coerceIn(0, pages.size)
            val like = pages.getOrNull(after)
            val w = values.getOrElse(0) { 0.0 }.takeIf { it > 0 } ?: like?.width ?: BLANK_WIDTH
            val h = values.getOrElse(1) { 0.0 }.takeIf { it > 0 } ?: like?.height ?: BLANK_HEIGHT
            val paper = if (values.size >= 8) JSONObject().put("kind", values[2].toInt()).put("spacing", values[3])
                .put("margin", values[4]).put("weight", values[5]).put("background", values[6].toLong().toInt())
                .put("line", values[7].toLong().toInt()) else null
            pages.add(at, Page(-1, w, h, paper = paper))
            clearSelection()
            true
        }
    }

    fun bookmark(page: Int, enabled: Boolean): Boolean = edit {
        val p = pages.getOrNull(page)
        if (p == null || p.bookmarked == enabled) false else {
            p.bookmarked = enabled
            true
        }
    }

    /** ARGB of the region (left, top, width, height) of PDF page source drawn at fullWidth x fullHeight. */
    fun render(source: Int, fullWidth: Int, fullHeight: Int, left: Int, top: Int, width: Int, height: Int): IntArray? {
        if (width <= 0 || height <= 0 || fullWidth <= 0 || fullHeight <= 0) return null
        if (source == -1) return IntArray(width * height) { -1 }
        val pdf = pdf ?: return null
        synchronized(pdf) {
            if (source !in 0 until pdf.numberOfPages) return null
            val page = pdf.getPage(source)
            val box = page.cropBox
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            val graphics = image.createGraphics()
            val rotation = page.rotation
            try {
                graphics.color = Color.WHITE
                graphics.background = Color.WHITE // renderPageToGraphics clears with it
                graphics.fillRect(0, 0, width, height)
                graphics.translate(-left, -top)
                // Page content unrotated: the caller applies the page rotation itself.
                page.rotation = 0
                PDFRenderer(pdf).renderPageToGraphics(source, graphics,
                    (fullWidth / box.width), (fullHeight / box.height))
            } finally {
                page.rotation = rotation
                graphics.dispose()
            }
            return image.getRGB(0, 0, width, height, null, 0, width)
        }
    }

    fun close() {
        pdf?.let { synchronized(it) { it.close() } }
    }

    companion object {
        const val FORMAT = "engine-stand-in/1"
        const val BLANK_WIDTH = 595.0
        const val BLANK_HEIGHT = 842.0

        init {
            System.setProperty("java.awt.headless", "true")
        }

        fun open(pdf: ByteArray?, snapshot: ByteArray?, preview: Boolean): Document {
            val loaded = pdf?.let {
                try {
                    Loader.loadPDF(it)
                } catch (e: Exception) {
                    throw IllegalStateException("Cannot open PDF", e)
                }
            }
            val document = Document(loaded)
            if (snapshot != null) {
                try {
                    document.restore(String(snapshot, Charsets.UTF_8))
                } catch (e: Exception) {
                    loaded?.close()
                    throw IllegalStateException("Cannot open snapshot", e)
                }
            } else if (loaded == null) {
                document.pages += Page(-1, BLANK_WIDTH, BLANK_HEIGHT)
            } else {
                for (i in 0 until loaded.numberOfPages) {
                    val page = loaded.getPage(i)
                    val box = page.cropBox
                    document.pages += Page(i, box.width.toDouble(), box.height.toDouble(),
                        Math.floorMod(page.rotation / 90, 4))
                }
            }
            document.readOnly = preview
            return document
        }
    }
}
