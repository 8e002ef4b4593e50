// Part of the stand-in for the plugin's native engine (libstudy_pdf_android): drawing, erasing,
// selection, tape, sticky notes, shape snapping and pencil textures, on annotations kept as JSON
// objects in the painter's format. Formats: see the comment at the top of ShadowNativeCore.kt.
package engine

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sin

private val SHAPES = 2..5
private val FREEHAND = setOf(1, 6, 11, 13)

// ---- drawing ----

fun Document.beginStroke(tool: Int, page: Int, style: DoubleArray, x: Double, y: Double, pattern: Int,
        pressure: Double?) {
    stroke = null
    if (readOnly || page !in pages.indices) return
    val a = JSONObject().put("tool", tool).put("points", JSONArray())
        .put("color", Ink.rgb(style, 0)).put("width", style.getOrElse(3) { 2.0 })
        .put("opacity", style.getOrElse(4) { 1.0 })
    if (pattern != 0) a.put("pattern", pattern).put("phase", 0)
    if (tool == 2 || tool == 3) if (style.size >= 8 && style[5] >= 0) a.put("fill", Ink.rgb(style, 5))
    if (tool == 11) a.put("revealed", false)
    if (tool == 13) {
        a.put("width", a.getDouble("width").coerceIn(0.25, 40.0)).put("opacity", a.getDouble("opacity").coerceIn(0.05, 1.0))
        a.put("pencil", JSONObject().put("version", 1).put("seed", ((x * 7919 + y * 104729) * 1000).toLong() % 1_000_000)
            .put("scale", 1.0).put("baseOpacity", 0.35).put("grainOpacity", 0.9)
            .put("frame", JSONArray(listOf(1.0, 0.0, 0.0, 1.0, 0.0, 0.0)))
            .put("edges", JSONArray().put(JSONArray(listOf(1.0, 0.35))).put(JSONArray(listOf(0.6, 0.8)))))
    }
    if (pressure != null) a.put("pressures", JSONArray())
    stroke = a
    strokePage = page
    extendStroke(x, y, pressure)
}

fun Document.extendStroke(x: Double, y: Double, pressure: Double?) {
    val a = stroke ?: return
    val points = a.getJSONArray("points")
    val point = JSONArray().put(x).put(y)
    if (a.getInt("tool") in SHAPES && points.length() >= 2) {
        points.put(1, point)
        return
    }
    val pressures = a.optJSONArray("pressures")
    if (pressures == null && points.length() > 0) {
        val last = points.getJSONArray(points.length() - 1)
        if (last.getDouble(0) == x && last.getDouble(1) == y) return
    }
    points.put(point)
    pressures?.put(pressure ?: -1.0)
}

fun Document.commitStroke(): Boolean {
    val a = stroke ?: return false
    stroke = null
    return addAnnotation(strokePage, a)
}

private fun Document.addAnnotation(page: Int, a: JSONObject): Boolean {
    val p = pages.getOrNull(page) ?: return false
    val points = a.points()
    if (points.isEmpty()) return false
    if (a.getInt("tool") in SHAPES) {
        val first = points.first()
        val last = points.last()
        if (first[0] == last[0] && first[1] == last[1]) return false
        a.putPoints(listOf(first, last))
    }
    Ink.refresh(a, p)
    return edit { p.annotations += a; true }
}

fun Document.deferInk(): Long {
    val a = stroke ?: return 0
    stroke = null
    val token = nextToken++
    deferred[token] = strokePage to a
    return token
}

fun Document.acceptDeferredInk(token: Long, samples: DoubleArray?): Boolean {
    val (page, a) = deferred.remove(token) ?: return false
    if (samples != null && samples.size >= 4) {
        val n = samples.size / 4
        a.putPoints(List(n) { doubleArrayOf(samples[it * 4], samples[it * 4 + 1]) })
        if (a.has("pressures")) a.put("pressures", JSONArray(List(n) { samples[it * 4 + 3] }))
    }
    return addAnnotation(page, a)
}

fun Document.activeInkData(): String? {
    val a = stroke ?: return null
    val copy = Ink.copy(a).put("page", strokePage)
    pages.getOrNull(strokePage)?.let { Ink.refresh(copy, it) }
    return copy.toString()
}

fun Document.activeInkUpdate(cursor: Int): DoubleArray {
    val a = stroke
    val page = pages.getOrNull(strokePage)
    if (a == null || page == null || !a.has("pressures")) return doubleArrayOf(cursor.toDouble(), 0.0)
    val disks = Ink.disks(a, page)
    val n = disks.size
    val end = max(cursor, n - 1)
    fun commands(range: IntRange) = ArrayList<Double>().apply {
        for (i in range) {
            if (i > 0) Ink.bridge(disks[i - 1], disks[i])?.let { q -> add(1.0); q.forEach { add(it[0]); add(it[1]) } }
            add(0.0); add(disks[i][0]); add(disks[i][1]); add(disks[i][2])
        }
    }
    val committed = commands(cursor until end)
    val overlay = commands(end until n)
    return (listOf(end.toDouble(), committed.size.toDouble()) + committed + overlay).toDoubleArray()
}

fun Document.appendedMark(page: Int, previousCount: Int): String? {
    val p = pages.getOrNull(page) ?: return null
    if (previousCount < 0 || previousCount > p.annotations.size) return null
    return JSONArray().apply { p.annotations.drop(previousCount).forEach { put(it) } }.toString()
}

fun Document.straighten(): String? {
    val a = stroke ?: return null
    val page = pages.getOrNull(strokePage) ?: return null
    val points = a.points()
    if (points.size < 2) return null
    val tool = a.getInt("tool")
    if (tool in SHAPES) return activeInkData()
    if (tool == 6 || tool == 11) {
        a.putPoints(listOf(points.first(), points.last()))
        a.remove("pressures")
        return activeInkData()
    }
    // Pen and pencil: a closed stroke becomes the rectangle or ellipse closer to its points.
    val w = page.width
    val h = page.height
    val xs = points.map { it[0] * w }
    val ys = points.map { it[1] * h }
    val left = xs.min(); val right = xs.max(); val top = ys.min(); val bottom = ys.max()
    val diagonal = hypot(right - left, bottom - top)
    val closed = points.size >= 8 && diagonal > 0 &&
        hypot(xs.first() - xs.last(), ys.first() - ys.last()) < 0.2 * diagonal &&
        min(right - left, bottom - top) > 0.15 * diagonal
    var shape = 4
    if (closed) {
        val cx = (left + right) / 2; val cy = (top + bottom) / 2
        val rx = (right - left) / 2; val ry = (bottom - top) / 2
        val rect = points.indices.sumOf { i ->
            min(min(abs(xs[i] - left), abs(xs[i] - right)), min(abs(ys[i] - top), abs(ys[i] - bottom)))
        }
        val oval = points.indices.sumOf { i -> abs(hypot((xs[i] - cx) / rx, (ys[i] - cy) / ry) - 1) * min(rx, ry) }
        shape = if (oval < rect) 3 else 2
    }
    listOf("pressures", "disks", "bridges", "pencil").forEach { a.remove(it) }
    a.put("tool", shape)
    if (shape == 4) a.putPoints(listOf(points.first(), points.last()))
    else a.putPoints(listOf(doubleArrayOf(left / w, top / h), doubleArrayOf(right / w, bottom / h)))
    return activeInkData()
}

// ---- erasing ----

fun Document.erase(page: Int, x0: Double, y0: Double, x1: Double, y1: Double, radius: Double, partial: Boolean,
        finish: Boolean): Boolean {
    if (readOnly) return false
    val p = pages.getOrNull(page)
    val changed = if (p == null) false else gestureStep {
        val from = doubleArrayOf(x0 * p.width, y0 * p.height)
        val to = doubleArrayOf(x1 * p.width, y1 * p.height)
        var changed = false
        val kept = ArrayList<JSONObject>()
        for (a in p.annotations) {
            val tool = a.optInt("tool")
            val reach = radius + a.optDouble("width", 0.0) / 2
            if (tool == 17 || a.optBoolean("locked")) {
                kept += a
            } else if (partial && tool in FREEHAND) {
                val pieces = Ink.cut(a, p, from, to, reach)
                if (pieces == null) kept += a else {
                    changed = true
                    kept += pieces
                }
            } else if (Ink.touches(a, p, from, to, reach)) {
                changed = true
            } else {
                kept += a
            }
        }
        if (changed) {
            p.annotations.clear()
            p.annotations += kept
            clearSelection()
        }
        changed
    }
    return if (finish) finishGesture() else changed
}

// ---- tape, sticky ----

fun Document.toggleTape(page: Int, x: Double, y: Double, tolerance: Double): Boolean = edit {
    val p = pages.getOrNull(page) ?: return@edit false
    val at = doubleArrayOf(x * p.width, y * p.height)
    val tape = p.annotations.lastOrNull {
        it.optInt("tool") == 11 && Ink.touches(it, p, at, at, tolerance + it.optDouble("width", 0.0) / 2)
    } ?: return@edit false
    tape.put("revealed", !tape.optBoolean("revealed"))
    true
}

fun Document.tapeReveal(revealed: Boolean, page: Int): Boolean = edit {
    var changed = false
    pages.filterIndexed { i, _ -> page < 0 || i == page }.forEach { p ->
        p.annotations.filter { it.optInt("tool") == 11 && it.optBoolean("revealed") != revealed }.forEach {
            it.put("revealed", revealed)
            changed = true
        }
    }
    changed
}

fun Document.sticky(page: Int, x: Double, y: Double, values: DoubleArray) {
    if (page !in pages.indices) return
    val color = if (values.size >= 3) Ink.rgb(values, 0) else JSONArray(listOf(1.0, 0.85, 0.2))
    val note = JSONObject().put("tool", 12).put("points", JSONArray().put(JSONArray(listOf(x, y))))
        .put("color", color).put("width", values.getOrElse(3) { 18.0 }).put("opacity", 1.0).put("text", "")
    edit { pages[page].annotations += note; true }
}

// ---- selection ----

fun Document.select(page: Int, polygon: DoubleArray, tolerance: Double): String? {
    finishGesture()
    clearSelection()
    val p = pages.getOrNull(page) ?: return null
    if (polygon.size < 2) return null
    val hits = if (polygon.size < 6) {
        val at = doubleArrayOf(polygon[0] * p.width, polygon[1] * p.height)
        val index = p.annotations.indexOfLast {
            it.optInt("tool") != 17 && Ink.touches(it, p, at, at, tolerance + it.optDouble("width", 0.0) / 2)
        }
        if (index < 0) emptyList() else listOf(index)
    } else {
        val lasso = List(polygon.size / 2) { doubleArrayOf(polygon[it * 2] * p.width, polygon[it * 2 + 1] * p.height) }
        p.annotations.indices.filter { i ->
            val a = p.annotations[i]
            val outline = Ink.outlines(a, p).flatMap { it.first }
            a.optInt("tool") != 17 && outline.isNotEmpty() && outline.all { Ink.inside(lasso, it) }
        }
    }
    if (hits.isEmpty()) return null
    selectionPage = page
    selection += hits
    return selectionState()
}

private fun Document.selected(): List<JSONObject> = pages.getOrNull(selectionPage)?.let { p ->
    selection.mapNotNull { p.annotations.getOrNull(it) }
} ?: emptyList()

private fun Document.selectionLocked() = readOnly || selected().any { it.optBoolean("locked") }

fun Document.selectionState(): String {
    val items = selected()
    val p = pages.getOrNull(selectionPage)
    if (items.isEmpty() || p == null) return JSONObject().put("page", -1).put("count", 0).put("locked", false).toString()
    val first = items.first()
    return JSONObject().put("page", selectionPage).put("count", items.size).put("locked", selectionLocked())
        .put("bounds", JSONArray(Ink.bounds(items, p).toList())).put("indices", JSONArray(selection))
        .put("tools", JSONArray(items.map { it.optInt("tool") })).put("color", first.optJSONArray("color"))
        .put("width", first.optDouble("width", 0.0)).put("opacity", first.optDouble("opacity", 1.0)).toString()
}

fun Document.selectionTransform(values: DoubleArray, resize: Boolean, finish: Boolean): Boolean {
    val p = pages.getOrNull(selectionPage)
    if (readOnly || p == null || selection.isEmpty() || selectionLocked()) return if (finish) finishGesture() else false
    val changed = gestureStep {
        val origin = dragOrigin ?: selected().map { Ink.copy(it) }.also {
            dragOrigin = it
            dragBounds = Ink.bounds(it, p)
        }
        val b = dragBounds!!
        val scale = resize && values.size >= 4
        val sx = if (scale && b[2] > b[0]) (values[2] - values[0]) / (b[2] - b[0]) else 1.0
        val sy = if (scale && b[3] > b[1]) (values[3] - values[1]) / (b[3] - b[1]) else 1.0
        val dx = values.getOrElse(0) { 0.0 }
        val dy = values.getOrElse(1) { 0.0 }
        fun map(q: DoubleArray) = if (scale) doubleArrayOf(values[0] + (q[0] - b[0]) * sx, values[1] + (q[1] - b[1]) * sy)
            else doubleArrayOf(q[0] + dx, q[1] + dy)
        var changed = false
        selection.forEachIndexed { k, index ->
            val moved = Ink.copy(origin[k])
            moved.putPoints(moved.points().map { map(it) })
            moved.optJSONArray("bounds")?.let { r ->
                val a = map(doubleArrayOf(r.getDouble(0), r.getDouble(1)))
                val c = map(doubleArrayOf(r.getDouble(2), r.getDouble(3)))
                moved.put("bounds", JSONArray(listOf(a[0], a[1], c[0], c[1])))
            }
            Ink.refresh(moved, p)
            if (moved.toString() != p.annotations[index].toString()) changed = true
            p.annotations[index] = moved
        }
        changed
    }
    return if (finish) finishGesture() else changed
}

fun Document.selectionStyle(values: DoubleArray): Boolean = edit {
    val p = pages.getOrNull(selectionPage)
    var changed = false
    if (p != null && !selectionLocked()) for (a in selected()) {
        val before = a.toString()
        if (values.size >= 3 && values[0] >= 0) a.put("color", Ink.rgb(values, 0))
        if (values.size >= 4 && values[3] >= 0) a.put("width", values[3])
        if (values.size >= 5 && values[4] >= 0) a.put("opacity", values[4])
        Ink.refresh(a, p)
        if (a.toString() != before) changed = true
    }
    changed
}

fun Document.selectionAction(action: Int): Boolean {
    val p = pages.getOrNull(selectionPage) ?: return false
    if (selection.isEmpty()) return false
    if (action == 6) {
        clearSelection()
        return true
    }
    if (action != 5 && selectionLocked()) return false
    return edit {
        val items = selected()
        when (action) {
            0 -> { p.annotations.removeAll(items.toSet()); clearSelection(); true }
            1 -> {
                val copies = items.map { a -> Ink.copy(a).also { it.putPoints(it.points().map { q -> doubleArrayOf(q[0] + 0.02, q[1] + 0.02) }); Ink.refresh(it, p) } }
                selection.clear()
                copies.forEach { p.annotations += it; selection += p.annotations.size - 1 }
                true
            }
            2, 3 -> {
                p.annotations.removeAll(items.toSet())
                val at = if (action == 2) p.annotations.size else 0
                p.annotations.addAll(at, items)
                selection.clear()
                selection += items.indices.map { at + it }
                true
            }
            4, 5 -> {
                var changed = false
                items.forEach { if (it.optBoolean("locked") != (action == 4)) { it.put("locked", action == 4); changed = true } }
                changed
            }
            else -> false
        }
    }
}

// ---- geometry, shapes, pencil ----

object Ink {
    fun rgb(values: DoubleArray, at: Int) =
        JSONArray(List(3) { values.getOrElse(at + it) { 0.0 }.coerceIn(0.0, 1.0) })

    fun copy(a: JSONObject) = JSONObject(a.toString())

    fun radius(width: Double, pressure: Double) =
        width / 2 * (if (pressure < 0 || pressure.isNaN()) 1.0 else 0.25 + 0.75 * pressure.coerceIn(0.0, 1.0))

    /** Pressure disks [x, y, r] in page units. */
    fun disks(a: JSONObject, page: Page): List<DoubleArray> {
        val pressures = a.optJSONArray("pressures")
        val width = a.optDouble("width", 2.0)
        return a.points().mapIndexed { i, q ->
            doubleArrayOf(q[0] * page.width, q[1] * page.height, radius(width, pressures?.optDouble(i, -1.0) ?: -1.0))
        }
    }

    /** The quad joining two disks, clockwise like the painter's disks, or null when they share a centre. */
    fun bridge(a: DoubleArray, b: DoubleArray): List<DoubleArray>? {
        val length = hypot(b[0] - a[0], b[1] - a[1])
        if (length == 0.0) return null
        val nx = (b[1] - a[1]) / length
        val ny = -(b[0] - a[0]) / length
        return listOf(doubleArrayOf(a[0] + nx * a[2], a[1] + ny * a[2]), doubleArrayOf(b[0] + nx * b[2], b[1] + ny * b[2]),
            doubleArrayOf(b[0] - nx * b[2], b[1] - ny * b[2]), doubleArrayOf(a[0] - nx * a[2], a[1] - ny * a[2]))
    }

    /** Re-derives a pressure stroke's disks and bridges from its points. */
    fun refresh(a: JSONObject, page: Page) {
        if (!a.has("pressures")) return
        val disks = disks(a, page)
        a.put("disks", JSONArray().apply { disks.forEach { put(JSONArray(it.toList())) } })
        a.put("bridges", JSONArray().apply {
            for (i in 1 until disks.size) bridge(disks[i - 1], disks[i])?.let { q -> put(JSONArray(q.map { JSONArray(it.toList()) })) }
        })
    }

    /** Outlines in page units, each with whether it is closed. */
    fun outlines(a: JSONObject, page: Page): List<Pair<List<DoubleArray>, Boolean>> {
        val w = page.width
        val h = page.height
        val points = a.points().map { doubleArrayOf(it[0] * w, it[1] * h) }
        val tool = a.optInt("tool")
        fun rect(l: Double, t: Double, r: Double, b: Double) =
            listOf(doubleArrayOf(l, t), doubleArrayOf(r, t), doubleArrayOf(r, b), doubleArrayOf(l, b))
        val bounds = a.optJSONArray("bounds")
        return when {
            bounds != null && points.size != 4 ->
                listOf(rect(bounds.getDouble(0) * w, bounds.getDouble(1) * h, bounds.getDouble(2) * w, bounds.getDouble(3) * h) to true)
            points.isEmpty() -> emptyList()
            tool == 2 -> listOf(rect(points.first()[0], points.first()[1], points.last()[0], points.last()[1]) to true)
            tool == 3 -> {
                val cx = (points.first()[0] + points.last()[0]) / 2; val cy = (points.first()[1] + points.last()[1]) / 2
                val rx = abs(points.first()[0] - points.last()[0]) / 2; val ry = abs(points.first()[1] - points.last()[1]) / 2
                listOf(List(32) { val t = it * PI / 16; doubleArrayOf(cx + rx * cos(t), cy + ry * sin(t)) } to true)
            }
            tool == 4 || tool == 5 -> listOf(listOf(points.first(), points.last()) to false)
            tool == 7 -> points.chunked(2).filter { it.size == 2 }.map { rect(it[0][0], it[0][1], it[1][0], it[1][1]) to true }
            tool == 14 -> listOf(points to true)
            else -> listOf(points to false)
        }
    }

    fun touches(a: JSONObject, page: Page, from: DoubleArray, to: DoubleArray, reach: Double) =
        outlines(a, page).any { (poly, closed) ->
            (closed && inside(poly, from)) || distance(poly, closed, from, to) <= reach
        }

    /** A free-hand stroke's pieces left after cutting what the eraser touches, or null when untouched. */
    fun cut(a: JSONObject, page: Page, from: DoubleArray, to: DoubleArray, reach: Double): List<JSONObject>? {
        val points = a.points()
        val q = points.map { doubleArrayOf(it[0] * page.width, it[1] * page.height) }
        val hit = q.map { pointSegment(it, from, to) <= reach }
        val pieces = ArrayList<List<Int>>()
        var run = ArrayList<Int>()
        var touched = false
        for (i in q.indices) {
            if (hit[i]) {
                touched = true
                pieces += run; run = ArrayList(); continue
            }
            run += i
            if (i + 1 < q.size && !hit[i + 1] && segmentSegment(q[i], q[i + 1], from, to) <= reach) {
                touched = true
                pieces += run; run = ArrayList()
            }
        }
        pieces += run
        if (!touched) return null
        val pressures = a.optJSONArray("pressures")
        return pieces.filter { it.size >= 2 }.map { indices ->
            copy(a).also { piece ->
                piece.putPoints(indices.map { points[it] })
                if (pressures != null) piece.put("pressures", JSONArray(indices.map { pressures.optDouble(it, -1.0) }))
                refresh(piece, page)
            }
        }
    }

    /** Selection bounds [l, t, r, b] as page fractions, stroke width included. */
    fun bounds(items: List<JSONObject>, page: Page): DoubleArray {
        var l = Double.MAX_VALUE; var t = Double.MAX_VALUE; var r = -Double.MAX_VALUE; var b = -Double.MAX_VALUE
        for (a in items) {
            val pad = a.optDouble("width", 0.0) / 2
            outlines(a, page).flatMap { it.first }.forEach {
                l = min(l, it[0] - pad); t = min(t, it[1] - pad); r = max(r, it[0] + pad); b = max(b, it[1] + pad)
            }
        }
        return doubleArrayOf(l / page.width, t / page.height, r / page.width, b / page.height)
    }

    fun distance(poly: List<DoubleArray>, closed: Boolean, from: DoubleArray, to: DoubleArray): Double {
        if (poly.size == 1) return pointSegment(poly[0], from, to)
        val edges = if (closed) poly.size else poly.size - 1
        return (0 until edges).minOf { segmentSegment(poly[it], poly[(it + 1) % poly.size], from, to) }
    }

    fun pointSegment(p: DoubleArray, a: DoubleArray, b: DoubleArray): Double {
        val dx = b[0] - a[0]; val dy = b[1] - a[1]
        val length = dx * dx + dy * dy
        val t = if (length == 0.0) 0.0 else (((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / length).coerceIn(0.0, 1.0)
        return hypot(p[0] - a[0] - t * dx, p[1] - a[1] - t * dy)
    }

    fun segmentSegment(a: DoubleArray, b: DoubleArray, c: DoubleArray, d: DoubleArray): Double {
        fun cross(o: DoubleArray, p: DoubleArray, q: DoubleArray) = (p[0] - o[0]) * (q[1] - o[1]) - (p[1] - o[1]) * (q[0] - o[0])
        val d1 = cross(c, d, a); val d2 = cross(c, d, b); val d3 = cross(a, b, c); val d4 = cross(a, b, d)
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) return 0.0
        return minOf(pointSegment(a, c, d), pointSegment(b, c, d), pointSegment(c, a, b), pointSegment(d, a, b))
    }

    fun inside(poly: List<DoubleArray>, p: DoubleArray): Boolean {
        var inside = false
        var j = poly.size - 1
        for (i in poly.indices) {
            val a = poly[i]; val b = poly[j]
            if ((a[1] > p[1]) != (b[1] > p[1]) && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) inside = !inside
            j = i
        }
        return inside
    }

    fun shapePoint(tool: Int, geometry: DoubleArray): DoubleArray {
        require(geometry.size >= 6)
        val (x0, y0, x1, y1) = geometry
        val w = geometry[4]; val h = geometry[5]
        val dx = (x1 - x0) * w; val dy = (y1 - y0) * h
        var x = x1; var y = y1
        if (tool == 2 || tool == 3) {
            val side = max(abs(dx), abs(dy))
            if (side > 0 && abs(abs(dx) - abs(dy)) < 0.15 * side) {
                x = x0 + (if (dx < 0) -side else side) / w
                y = y0 + (if (dy < 0) -side else side) / h
            }
        } else if (tool == 4 || tool == 5) {
            val length = hypot(dx, dy)
            val angle = atan2(dy, dx)
            val snapped = round(angle / (PI / 4)) * (PI / 4)
            if (length > 0 && abs(angle - snapped) < 8 * PI / 180) {
                x = x0 + cos(snapped) * length / w
                y = y0 + sin(snapped) * length / h
            }
        }
        return doubleArrayOf(x.coerceIn(0.0, 1.0), y.coerceIn(0.0, 1.0))
    }

    fun pencilTexture(settings: DoubleArray): DoubleArray {
        require(settings.size >= 5 && settings.all { it.isFinite() })
        val random = java.util.Random(settings[1].toLong() * 31 + settings[0].toLong())
        val side = 64.0
        val out = DoubleArray(12_291)
        out[0] = side
        out[1] = settings[3].coerceIn(0.0, 1.0)
        out[2] = settings[4].coerceIn(0.0, 1.0)
        for (i in 0 until 4096) {
            out[3 + i * 3] = random.nextDouble() * side
            out[4 + i * 3] = random.nextDouble() * side
            out[5 + i * 3] = 0.2 + random.nextDouble() * 0.4
        }
        return out
    }

    fun pencilTransform(frame: DoubleArray, width: Double, height: Double): DoubleArray {
        require(frame.size == 6 && frame.all { it.isFinite() }) { "Bad pencil frame" }
        require(width.isFinite() && height.isFinite() && width > 0 && height > 0) { "Bad page size" }
        return doubleArrayOf(frame[0], frame[1], frame[2], frame[3], frame[4] * width, frame[5] * height)
    }
}

fun JSONObject.points(): MutableList<DoubleArray> {
    val list = optJSONArray("points") ?: return ArrayList()
    return MutableList(list.length()) { i -> list.getJSONArray(i).let { doubleArrayOf(it.getDouble(0), it.getDouble(1)) } }
}

fun JSONObject.putPoints(points: List<DoubleArray>): JSONObject =
    put("points", JSONArray().apply { points.forEach { put(JSONArray().put(it[0]).put(it[1])) } })
