/*
 * Lays a document's pages out in one scrolled, zoomable column, draws them through the session,
 * and turns finger and stylus input into panning, flinging, pinch zoom, selection, erasing, shapes
 * and ink strokes. onTouchEvent filters events by the session's busy, layer and two-finger rules
 * and hands the rest to handleTouch. handleTouch sends multi-finger and pan gestures to scrolling,
 * and sends single-pointer input through toPagePoint into page-normalized points. Those points
 * feed the local preview paths, the session's stroke calls and, for solid pen and marker strokes,
 * the Ink in-progress stroke set up by appendStroke. Layout, hit testing, drawing and coordinate
 * mapping all read zoom, contentScrollX/Y and pageOffsets, so recomputeLayout must run after page
 * or size changes before any of them give meaningful results. Gestures end through cancelGesture,
 * and drawing input ends through resetInput or resetInputAndCommit.
 */
package dev.quanolor.flutter

import android.content.Context
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.ink.strokes.StrokeInput
import app.compat.CompatHelper.Companion.drawAnnotationForOwner as drawAnnotation
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The view keeps only view-side state such as scroll, zoom and the gesture in progress; pages,
 * tool settings, selection and stroke storage are all reached through session.
 */
class StrokeView(
    context: Context,
    val session: EditorView,
) : View(context) {
    /**
     * Scroll offsets are in view pixels of the zoomed content, not page units: scrollToPage sets
     * contentScrollY to pageOffsets[index] * zoom.
     */
    var contentScrollX = 0f
    var contentScrollY = 0f
    /**
     * zoom is view pixels per page unit. fitZoom is the zoom at which the widest page fills the
     * view width minus 16 dp, and recomputeLayout keeps zoom / fitZoom unchanged across layout
     * changes.
     */
    var zoom = 1f
    var fitZoom = 1f
    /**
     * Content size is in unscaled page units: the widest page's displayWidth, and the stacked
     * displayHeights plus the gaps between pages.
     */
    var contentWidth = 0.0
    var contentHeight = 0.0
    /**
     * Top edge of each page in page units, in page order, ascending; filled by recomputeLayout.
     */
    var pageOffsets = doubleArrayOf()
    /**
     * Page receiving the current gesture, or -1 when there is none.
     */
    var activePage = -1
    val pageScale: Float get() = zoom
    val hasInput: Boolean get() = inputActive
    /**
     * True while a stroke is in progress, a pointer is tracked, the view is panning or a pinch is
     * running.
     */
    val inputBusy: Boolean get() = inputActive || pointerId != -1 || panning || scaleDetector.isInProgress
    /**
     * Points of the current gesture, normalized to 0..1 in unrotated page space.
     */
    val points = mutableListOf<PointF>()
    /**
     * committedPath holds the smoothed segments that later points can no longer change.
     * pendingPath holds the tail rebuilt on each new point. scratchPath joins the two for drawing.
     */
    val committedPath = Path()
    val pendingPath = Path()
    val scratchPath = Path()
    val strokePaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.STROKE
        }
    /**
     * Point count that scratchPath was last built for; -1 forces a rebuild on the next draw.
     */
    var pathPointCount = -1
    var inputActive = false
    var lastTouch = PointF()
    var downPoint = PointF()
    val scroller = OverScroller(context)
    val viewConfig: ViewConfiguration = ViewConfiguration.get(context)
    var velocityTracker: VelocityTracker? = null
    var scrolled = false
    var multiTouched = false
    var panning = false
    /**
     * Uptime in milliseconds until which onDraw treats the view as moving after a scroll.
     */
    var busyUntil = 0L
    var stylusActive = false
    /**
     * Posted 100 ms after each scroll step so that one more frame is drawn once busyUntil has
     * passed and the view no longer counts as moving.
     */
    val invalidateTask = Runnable { invalidate() }
    var stabilizer: InkMotionStabilizer? = null
    var selectionRect: RectF? = null
    var selectionMoved = false
    var lastCentroid = PointF()
    var pointerId = -1

    // resize handles
    var handleAnchor = PointF()
    /**
     * Grabbed corner of the selection: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1
     * means the whole selection is moved.
     */
    var handleIndex = -1
    /**
     * Sent to NativeCore.selectionTransform: two offsets (dx, dy) when moving, or four bounds
     * (left, top, right, bottom) when resizing, all page-normalized.
     */
    var selectionValues = doubleArrayOf(0.0, 0.0)
    /**
     * Bumped on every navigation, layout pass and pointer down.
     */
    var navigationEpoch = 0L

    /**
     * Each cancelPendingStroke bumps this, and the value current at scheduling time is handed to
     * every StrokeStartTask.
     */
    var strokeToken = 0L
    var pendingStroke: StrokeStartTask? = null
    /**
     * Quick scale and stylus-button scale are off, so only a pinch with two pointers reaches
     * ZoomGestureListener.
     */
    val scaleDetector = ScaleGestureDetector(context, ZoomGestureListener(this)).apply {
        isQuickScaleEnabled = false
        isStylusScaleEnabled = false
    }

    /** Lays the pages out in one column and keeps the zoom relative to the fit-to-width zoom. */
    fun recomputeLayout() {
        // A layout change invalidates any delayed stroke start and clears the session's busy flag
        // before the new geometry is computed.
        navigationEpoch += 1
        cancelPendingStroke()
        session.busy = false
        // With no pages, cw is 0 and the zoom block below is skipped, leaving only the clamp and
        // redraw.
        val cw = session.pages.maxOfOrNull { it.displayWidth } ?: 0.0
        var y = 0.0
        val offsets = DoubleArray(session.pages.size)
        for (i in session.pages.indices) {
            offsets[i] = y
            // Heights 800 and 600 give offsets [0, 816], and y ends at 1432; dropping the trailing
            // gap gives contentHeight 1416.
            y += session.pages[i].displayHeight + PAGE_GAP
        }
        pageOffsets = offsets
        contentWidth = cw
        contentHeight = max(0.0, y - PAGE_GAP)
        if (contentWidth > 0 && width > 0) {
            val previousFitZoom = fitZoom
            // The fit zoom leaves 16 dp of total horizontal margin; for a 1080 px view at density
            // 2.625 and 600-unit content: (1080 - 42) / 600 = 1.73. The 0.01 floor keeps the zoom
            // positive when the view is narrower than the margin.
            val fitWidthZoom = max(0.01f, ((width - 16 * resources.displayMetrics.density) / contentWidth).toFloat())
            fitZoom = fitWidthZoom
            // The zoom relative to the old fit is carried over and clamped to 0.6×..5× the new
            // fit. Zoom 2 with old fit 1 becomes 3.46, inside [1.038, 8.65].
            val newZoom = (zoom / previousFitZoom * fitWidthZoom).coerceIn(max(0.01f, fitWidthZoom * 0.6f), fitWidthZoom * 5)
            val ratio = newZoom / zoom
            // Scroll is scaled by the same ratio so the same content point stays near the top-left
            // of the view.
            contentScrollX *= ratio
            contentScrollY *= ratio
            zoom = newZoom
        }
        clampScroll()
        invalidate()
    }

    fun fitToWidth() {
        cancelGesture()
        if (contentWidth <= 0 || width <= 0) return
        // Uses the same width-minus-16 dp formula as recomputeLayout. Setting fitZoom equal to
        // zoom resets the relative zoom to 1.
        zoom = max(0.01f, ((width - 16 * resources.displayMetrics.density) / contentWidth).toFloat())
        fitZoom = zoom
        contentScrollX = 0f
        // scrollToPage clamps the scroll, redraws and notifies the session.
        scrollToPage(session.currentPage)
    }

    fun scrollToPage(index: Int) {
        // Live Ink strokes are drawn with a page-to-view transform that a jump would make stale,
        // so they are dropped before the scroll changes.
        session.inkHandler?.resetStrokes()
        navigationEpoch += 1
        cancelPendingStroke()
        cancelGesture()
        session.busy = false
        // An index out of range still cancels gestures and pending strokes but leaves the scroll
        // and current page unchanged.
        if (index in pageOffsets.indices) {
            contentScrollY = (pageOffsets[index] * zoom).toFloat()
            session.currentPage = index
            clampScroll()
            invalidate()
            session.notifyChanged()
        }
    }

    fun commitSelectionPoint(local: PointF) {
        // a grabbed selection finishes its drag instead
        selectionRect?.let { dragSelection(local, commit = true); return }
        // The drag is measured in page units, then times zoom gives view pixels. A 0.01 × 0.01
        // normalized move on a 600×800 page is hypot(6, 8) = 10 units, or 20 px at zoom 2.
        val first = points.first()
        val page = session.pages[activePage]
        val distancePx = hypot((first.x - local.x) * page.width, (first.y - local.y) * page.height).toFloat() * zoom
        when {
            // Under 5 dp counts as a tap, so only the lift point is sent as a point selection.
            distancePx < 5 * resources.displayMetrics.density ->
                session.selectAt(activePage, listOf(local), zoom)
            // Lasso mode sends every collected point plus the lift point as a polygon.
            session.polylineMode ->
                session.selectAt(activePage, points + local, zoom)
            else ->
                session.selectAt(
                    activePage,
                    listOf(
                        PointF(min(first.x, local.x), min(first.y, local.y)),
                        PointF(max(first.x, local.x), min(first.y, local.y)),
                        PointF(max(first.x, local.x), max(first.y, local.y)),
                        PointF(min(first.x, local.x), max(first.y, local.y)),
                    ),
                    zoom,
                )
        }
    }

    fun beginSelection(start: PointF) {
        // Grab state is cleared first so that a press missing every handle starts a fresh
        // selection.
        selectionRect = null
        selectionMoved = false
        handleIndex = -1
        handleAnchor = start
        val bounds = session.selectionBounds()
        // An existing selection can be grabbed only if it lies on the page under the press and is
        // not locked.
        val reuse = bounds?.takeIf {
            session.selectionState.optInt("page", -1) == activePage &&
                !session.selectionState.optBoolean("locked")
        }
        // a drag that starts on an active selection is a handle grab (or a move grab)
        if (reuse != null) {
            val page = session.pages[activePage]
            // A corner counts as hit within 12 dp on screen, measured in page units times zoom;
            // indexOfFirst picks the first corner in TL, TR, BR, BL order.
            handleIndex = listOf(
                PointF(reuse.left, reuse.top), PointF(reuse.right, reuse.top),
                PointF(reuse.right, reuse.bottom), PointF(reuse.left, reuse.bottom),
            ).indexOfFirst { corner ->
                hypot((corner.x - start.x) * page.width, (corner.y - start.y) * page.height)
                    .toFloat() * zoom < 12 * resources.displayMetrics.density
            }
            // A press inside the bounds but on no corner leaves handleIndex at -1, which
            // dragSelection treats as a move.
            if (handleIndex >= 0 || reuse.contains(start.x, start.y)) {
                selectionRect = RectF(reuse)
                return
            }
        }
        // Otherwise the press selects what lies under it, and the new bounds become grabbable at
        // once when at least one unlocked item was hit.
        session.selectAt(activePage, listOf(start), zoom)
        if (session.selectionState.optInt("count") > 0 && !session.selectionState.optBoolean("locked")) {
            selectionRect = session.selectionBounds()
        }
    }

    /** Moves the grabbed selection, or resizes it when a corner handle was grabbed. */
    fun dragSelection(local: PointF, commit: Boolean) {
        val start = selectionRect ?: return
        val page = session.pages[activePage]
        // Distance from the press point, in view pixels, so the threshold below is comparable to
        // touch slop.
        val distancePx = hypot((local.x - handleAnchor.x) * page.width, (local.y - handleAnchor.y) * page.height).toFloat() * zoom
        if (!selectionMoved) {
            // A stylus starts moving after 1 px, a finger only after the system touch slop, so
            // finger jitter on a tap does not move the selection.
            val threshold = if (stylusActive) 1f else viewConfig.scaledTouchSlop.toFloat()
            if (distancePx < threshold) return
            selectionMoved = true
        }
        if (handleIndex < 0) {
            // A move sends the total offset from the press point, not the step since the last
            // event.
            selectionValues = doubleArrayOf(
                (local.x - handleAnchor.x).toDouble(), (local.y - handleAnchor.y).toDouble(),
            )
        } else {
            val rect = RectF(start)
            when (handleIndex) {
                // Corners 0 and 3 drive the left edge, corners 1 and 2 the right edge. The 0.0001
                // margin keeps the rectangle from inverting: dragging the top-left handle past a
                // right edge at 0.5 pins left at 0.4999.
                0, 3 -> rect.left = min(local.x, rect.right - 0.0001f)
                else -> rect.right = max(local.x, rect.left + 0.0001f)
            }
            // Corners 0 and 1 drive the top edge, corners 2 and 3 the bottom edge, with the same
            // margin.
            when (handleIndex) {
                0, 1 -> rect.top = min(local.y, rect.bottom - 0.0001f)
                else -> rect.bottom = max(local.y, rect.top + 0.0001f)
            }
            selectionValues = doubleArrayOf(
                rect.left.toDouble(), rect.top.toDouble(), rect.right.toDouble(), rect.bottom.toDouble(),
            )
        }
        val pageIndex = activePage
        val values = selectionValues
        val resize = handleIndex >= 0
        // selectedPage is set before the native call and, on commit, cleared only after
        // finishEdit.
        session.selectedPage = pageIndex
        val changed = NativeCore.selectionTransform(session.nativeHandle, values, resize, commit)
        // The final call ends the edit; earlier calls only repaint the page so the transform is
        // shown live.
        if (commit) {
            session.finishEdit(changed, pageIndex)
            session.selectedPage = -1
        } else {
            session.invalidatePage(pageIndex)
            session.refreshLayout()
            session.strokeView.invalidate()
        }
    }

    /** Page-normalized bounds -> view bounds in dp, or null for an unknown page. */
    fun mapBoundsToView(bounds: RectF, index: Int): List<Double>? {
        // Both the page list and pageOffsets are checked because they can differ in size until
        // recomputeLayout runs.
        if (index !in session.pages.indices || index !in pageOffsets.indices) return null
        val page = session.pages[index]
        val corners = arrayOf(
            PointF(bounds.left, bounds.top), PointF(bounds.right, bounds.top),
            PointF(bounds.right, bounds.bottom), PointF(bounds.left, bounds.bottom),
        ).map { corner ->
            val pagePoint = PointF((corner.x * page.width).toFloat(), (corner.y * page.height).toFloat())
            // Quarter-turn mapping from unrotated page units to the displayed page; for rotation
            // 1, point (x, y) lands at (height - y, x). pagePointToView uses the same mapping.
            val viewPoint = when (page.rotation % 4) {
                1 -> PointF(page.height.toFloat() - pagePoint.y, pagePoint.x)
                2 -> PointF(page.width.toFloat() - pagePoint.x, page.height.toFloat() - pagePoint.y)
                3 -> PointF(pagePoint.y, page.width.toFloat() - pagePoint.x)
                else -> pagePoint
            }
            // Page units become view pixels: add the page's left offset and top, multiply by zoom,
            // add the top inset and subtract the scroll.
            PointF(
                (pageLeft(index) + viewPoint.x) * zoom - contentScrollX,
                (pageOffsets[index].toFloat() + viewPoint.y) * zoom + session.topInsetPx - contentScrollY,
            )
        }
        // The box is the min/max of the four mapped corners, so it stays axis-aligned for any
        // rotation; dividing by density turns pixels into dp.
        val density = resources.displayMetrics.density.toDouble()
        return listOf(
            corners.minOf { it.x } / density,
            corners.minOf { it.y } / density,
            corners.maxOf { it.x } / density,
            corners.maxOf { it.y } / density,
        )
    }

    fun appendPoint(local: PointF) {
        // The point is stored even when activePage is invalid; only the path building is skipped.
        points.add(local)
        if (activePage !in session.pages.indices) return
        val page = session.pages[activePage]
        when {
            // The first point only moves the path start. The -1 count makes drawInProgress rebuild
            // scratchPath.
            points.size == 1 -> {
                val start = scalePoint(page, local)
                committedPath.reset()
                committedPath.moveTo(start.x, start.y)
                pendingPath.reset()
                pathPointCount = -1  // force scratch rebuild on next draw
            }
            else -> {
                // Midpoint smoothing: each stored point becomes a quadratic control point and
                // curves meet at midpoints between neighbours. With points A, B, C the committed
                // curve runs to mid(A, B) and the pending tail runs through B to mid(B, C).
                val previous = scalePoint(page, points[points.size - 2])
                val current = scalePoint(page, local)
                if (points.size >= 3) {
                    val before = scalePoint(page, points[points.size - 3])
                    committedPath.quadTo(
                        before.x,
                        before.y,
                        (before.x + previous.x) / 2,
                        (before.y + previous.y) / 2,
                    )
                    // pendingPath always restarts where committedPath now ends, so the two join
                    // without a gap.
                    pendingPath.reset()
                    pendingPath.moveTo((before.x + previous.x) / 2, (before.y + previous.y) / 2)
                } else {
                    pendingPath.reset()
                    pendingPath.moveTo(previous.x, previous.y)
                }
                if (points.size == 2) {
                    // With only two points there is no control point yet, so the tail is a
                    // straight line.
                    pendingPath.lineTo(current.x, current.y)
                } else {
                    pendingPath.quadTo(
                        previous.x,
                        previous.y,
                        (previous.x + current.x) / 2,
                        (previous.y + current.y) / 2,
                    )
                    // A degenerate quad finishes the tail at the newest point so the preview
                    // reaches the pointer.
                    pendingPath.quadTo(current.x, current.y, current.x, current.y)
                }
            }
        }
    }

    fun resetInputAndCommit() {
        // Stabilizer, Ink strokes and any delayed stroke start are cleared even when no input is
        // active.
        releaseStabilizer()
        session.inkHandler?.resetStrokes()
        pressureActive = false
        cancelPendingStroke()
        if (!inputActive) return
        // A selection gesture in progress is discarded, not applied.
        if (session.tool == "select") {
            resetInput()
            return
        }
        val wasEraser = session.tool == "eraser"
        if (wasEraser) {
            // The eraser ends with a zero-length segment at the last point, with the final flag
            // set.
            val last = points.last()
            session.eraseStroke(activePage, last, last, true, zoom)
        } else {
            // Other tools commit the stroke the session collected, timed as "inputCommit".
            session.frameTimer.measure("inputCommit") { session.commitStroke() }
        }
        pendingShape = null
        inputActive = false
        stylusActive = false
        pointerId = -1
        points.clear()
        activePage = -1
        invalidate()
    }

    fun resetInput() {
        // Same teardown as resetInputAndCommit, but nothing is committed and the selection grab is
        // dropped as well.
        releaseStabilizer()
        session.inkHandler?.resetStrokes()
        pressureActive = false
        cancelPendingStroke()
        pendingShape = null
        // Captured before inputActive is cleared so the session learns that a gesture was
        // abandoned only if one was in progress.
        val shouldNotify = inputActive
        session.busy = false
        if (shouldNotify) {
            session.finishPendingGesture()
        }
        inputActive = false
        stylusActive = false
        pointerId = -1
        selectionRect = null
        points.clear()
        activePage = -1
        invalidate()
        if (shouldNotify || session.editing) session.notifyChanged()
    }

    fun clampScroll() {
        // The maximum scroll is content size in pixels minus the viewport, never below 0. The
        // vertical limit adds both insets so the last page can scroll clear of the bottom inset:
        // 1416 units at zoom 1 in a 1000 px view with insets 100 and 50 allows up to 566.
        contentScrollX = contentScrollX.coerceIn(0f, max(0f, contentWidth.toFloat() * zoom - width))
        contentScrollY = contentScrollY.coerceIn(
            0f,
            max(0f, contentHeight.toFloat() * zoom - height + session.topInsetPx + session.bottomInsetPx),
        )
    }

    override fun computeScroll() {
        // While the session is frozen any fling is stopped and no scroll is applied.
        if (session.frozen) {
            cancelGesture()
            return
        }
        if (scroller.computeScrollOffset()) {
            // Fling positions come from OverScroller in whole pixels; updateScrollAndRedraw clamps
            // them and schedules the next animation frame.
            contentScrollX = scroller.currX.toFloat()
            contentScrollY = scroller.currY.toFloat()
            updateScrollAndRedraw()
        }
    }

    override fun onDetachedFromWindow() {
        resetInput()
        cancelPendingStroke()
        cancelGesture()
        // Marking the session busy makes onTouchEvent drop input until recomputeLayout or a scroll
        // clears it again.
        session.busy = true
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val generation = session.frameTimer.currentGeneration()
        // Timing is measured only when the frame timer has an active generation.
        val started = if (generation != 0L) System.nanoTime() else 0L
        try {
            super.onDraw(canvas)
            canvas.drawColor(0xFFEEF0F6.toInt())
            if (session.frozen) {
                return
            }
            if (session.pages.isEmpty()) {
                return
            }
            val topInset = session.topInsetPx
            // Visible range in page units: with scroll 500, top inset 100, zoom 2 and height 1000,
            // pages overlapping 200..700 are drawn.
            val contentTop = (contentScrollY - topInset) / zoom
            val contentBottom = (contentScrollY + height - topInset) / zoom
            val visibleIndexes = pageOffsets.indices.filter { index ->
                pageOffsets[index] + session.pages[index].displayHeight >= contentTop &&
                    pageOffsets[index] <= contentBottom
            }
            // The view counts as moving while panning, pinching, flinging or within 100 ms of the
            // last scroll step; this flag is passed to the page drawing calls.
            val moving = panning || scaleDetector.isInProgress || !scroller.isFinished ||
                SystemClock.uptimeMillis() < busyUntil
            // First pass: pendingDraws is cleared and refilled by drawPageAt for the visible
            // pages, then prepareFrame runs before any page is painted.
            session.pendingDraws.clear()
            for (index in visibleIndexes) {
                val page = session.pages[index]
                canvas.save()
                // Each page is drawn in its own page-unit space: translate to its scaled position,
                // then scale by zoom.
                canvas.translate(
                    pageLeft(index) * zoom - contentScrollX,
                    session.topInsetPx + (pageOffsets[index] * zoom).toFloat() - contentScrollY,
                )
                canvas.scale(zoom, zoom)
                session.drawPageAt(canvas, index, (page.width * zoom).roundToInt(), !moving)
                canvas.restore()
            }
            session.prepareFrame()
            var firstVisible = -1
            // Second pass paints the same visible pages and overlays the gesture in progress on
            // the page that owns it.
            for (index in pageOffsets.indices) {
                val page = session.pages[index]
                if (
                    pageOffsets[index] + page.displayHeight < contentTop ||
                    pageOffsets[index] > contentBottom
                ) {
                    continue
                }
                if (firstVisible < 0) firstVisible = index
                canvas.save()
                canvas.translate(
                    pageLeft(index) * zoom - contentScrollX,
                    session.topInsetPx + (pageOffsets[index] * zoom).toFloat() - contentScrollY,
                )
                canvas.scale(zoom, zoom)
                session.paintPage(canvas, index, (page.width * zoom).roundToInt(), !moving)
                // The eraser gets no overlay, and the local preview is skipped when a non-pressure
                // Ink stroke is active, since that stroke draws itself.
                if (activePage == index && points.isNotEmpty() && session.tool != "eraser") {
                    val inkHandler = session.inkHandler
                    if (inkHandler == null || inkHandler.activeStroke == null || inkHandler.pressureStroke) {
                        drawInProgress(canvas, page)
                    }
                }
                canvas.restore()
            }
            // The first page intersecting the viewport becomes the current page; the notification
            // is posted so listeners do not run inside onDraw.
            if (firstVisible >= 0 && firstVisible != session.currentPage) {
                session.currentPage = firstVisible
                post(Runnable { session.notifyChanged() })
            }
            if (session.needsRedraw) {
                // When the session asks for another frame, the invalidate is posted and runs after
                // this draw.
                post(Runnable { invalidate() })
            }
        } finally {
            if (generation != 0L) {
                val elapsed = (System.nanoTime() - started) / 1_000_000.0
                session.frameTimer.record("canvasDraw", elapsed, generation)
            }
        }
    }

    fun drawInProgress(canvas: Canvas, page: PageInfo) {
        canvas.save()
        // The canvas is rotated so that unrotated page coordinates, the ones points are stored in,
        // land on the displayed page. Rotation 1 translates by the height and turns 90°, the
        // inverse of toPagePoint.
        val normalizedRotation = page.rotation % 4
        val pageHeight = page.height.toDouble()
        val pageWidth = page.width.toDouble()
        when (normalizedRotation) {
            1 -> {
                canvas.translate(pageHeight.toFloat(), 0f)
                canvas.rotate(90f)
            }
            2 -> {
                canvas.translate(pageWidth.toFloat(), pageHeight.toFloat())
                canvas.rotate(180f)
            }
            3 -> {
                canvas.translate(0f, pageWidth.toFloat())
                canvas.rotate(270f)
            }
        }
        // Clips to the unrotated page, so previews cannot spill onto neighbouring pages.
        canvas.clipRect(0f, 0f, pageWidth.toFloat(), pageHeight.toFloat())
        // pending shape preview
        pendingShape?.let {
            drawAnnotation(canvas, it, page, session)
            canvas.restore()
            return
        }

        // pressure pen: draw the live preview ribbon
        if (pressureActive && session.tool == "pen") {
            if (session.colorEnabled && !session.frozen && session.nativeHandle != 0L) {
                val rgb = session.colorRgb
                // colorRgb holds 0..1 channels; times 255, rounded, gives 0..255 integers.
                val liveColor = Color.rgb(
                    (rgb[0] * 255).roundToInt(),
                    (rgb[1] * 255).roundToInt(),
                    (rgb[2] * 255).roundToInt(),
                )
                val stamp = session.liveRibbonStamp
                val renderer = session.previewRenderer
                renderer.update(stamp)
                val paint = renderer.paint
                paint.color = liveColor
                canvas.drawPath(renderer.path, paint)
                canvas.drawPath(renderer.overlayPath, paint)
            }
            canvas.restore()
            return
        }

        if (session.tool == "select") {
            // A grabbed selection shows no outline; while selecting, lasso points or the box
            // between the first and last point are drawn.
            if (selectionRect == null) {
                val selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = 0xFF3769F5.toInt()
                    style = Paint.Style.STROKE
                    // Dividing by zoom cancels the canvas scale, so the outline stays 1.5 dp on
                    // screen at any zoom.
                    strokeWidth = resources.displayMetrics.density * 1.5f / zoom
                }
                if (session.polylineMode) {
                    val poly = Path()
                    var move = true
                    points.forEach { point ->
                        val x = (point.x * pageWidth).toFloat()
                        val y = (point.y * pageHeight).toFloat()
                        if (move) poly.moveTo(x, y) else poly.lineTo(x, y)
                        move = false
                    }
                    canvas.drawPath(poly, selectionPaint)
                } else {
                    val first = points.first()
                    val last = points.last()
                    canvas.drawRect(
                        (min(first.x, last.x) * pageWidth).toFloat(),
                        (min(first.y, last.y) * pageHeight).toFloat(),
                        (max(first.x, last.x) * pageWidth).toFloat(),
                        (max(first.y, last.y) * pageHeight).toFloat(),
                        selectionPaint,
                    )
                }
            }
            canvas.restore()
            return
        }
        // Every tool other than pen draws its preview as a stroke object through drawAnnotation.
        // Unknown tools get id 1; marker and tape are five times wider, and the marker is drawn at
        // 0.35 opacity.
        if (session.tool != "pen") {
            val arr = JSONArray()
            points.forEach { p ->
                arr.put(JSONArray(listOf(p.x.toDouble(), p.y.toDouble())))
            }
            val toolId = when (session.tool) {
                "rectangle" -> 2
                "ellipse" -> 3
                "line" -> 4
                "arrow" -> 5
                "marker" -> 6
                "tape" -> 11
                else -> 1
            }
            val legacyStroke = JSONObject()
                .put("tool", toolId)
                .put("points", arr)
                .put(
                    "color",
                    JSONArray(session.colorRgb.toList()),
                )
                .put("pattern", session.pattern)
                .put(
                    "width",
                    session.strokeWidth * when {
                        toolId == 6 || toolId == 11 -> 5
                        else -> 1
                    },
                )
                .put("opacity", if (toolId == 6) 0.35 else 1.0)
            drawAnnotation(canvas, legacyStroke, page, session)
            canvas.restore()
            return
        }
        // scratchPath is rebuilt only when points were added since the last draw; redraws for
        // other reasons reuse it.
        if (pathPointCount != points.size) {
            scratchPath.set(committedPath)
            scratchPath.addPath(pendingPath)
            pathPointCount = points.size
        }
        val rgb = session.colorRgb
        strokePaint.color = Color.rgb(
            (rgb[0] * 255).roundToInt(),
            (rgb[1] * 255).roundToInt(),
            (rgb[2] * 255).roundToInt(),
        )
        strokePaint.alpha = if (session.tool == "marker") (session.opacity * 255).roundToInt() else 255
        strokePaint.strokeWidth = (session.strokeWidth * if (session.tool == "marker") 5 else 1).toFloat()
        strokePaint.pathEffect = when (session.pattern) {
            // Pattern 1 gives dashes and gaps each three stroke widths long. Pattern 2 uses
            // near-zero dashes, which round caps turn into dots three widths apart.
            1 -> DashPathEffect(floatArrayOf(strokePaint.strokeWidth * 3, strokePaint.strokeWidth * 3), 0f)
            2 -> DashPathEffect(floatArrayOf(0.001f, strokePaint.strokeWidth * 3), 0f)
            else -> null
        }
        // BlendMode needs API level Q; older devices use the equivalent PorterDuff mode or no
        // transfer mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            strokePaint.blendMode = if (session.tool == "marker") {
                BlendMode.MULTIPLY
            } else {
                BlendMode.SRC_OVER
            }
        } else {
            @Suppress("DEPRECATION")
            strokePaint.xfermode = if (session.tool == "marker") {
                PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
            } else {
                null
            }
        }
        // A single point is drawn as a filled circle of the stroke width, since a path holding
        // only a moveTo leaves nothing visible.
        if (points.size == 1) {
            val point = points[0]
            val dotX = (point.x * pageWidth).toFloat()
            val dotY = (point.y * pageHeight).toFloat()
            val radius = strokePaint.strokeWidth / 2
            val fill = Paint(strokePaint)
            fill.style = Paint.Style.FILL
            canvas.drawCircle(dotX, dotY, radius, fill)
        } else {
            canvas.drawPath(scratchPath, strokePaint)
        }
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Input is reset first because its view coordinates no longer match the new size.
        resetInput()
        super.onSizeChanged(w, h, oldw, oldh)
        recomputeLayout()
        // On the first layout (old width 0) the pages are fitted to the width and scrolled to the
        // current page.
        if (oldw == 0) fitToWidth()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            // Navigation epoch bumps on every new pointer, including extra fingers joining a
            // gesture.
            navigationEpoch += 1
        }
        val timer = session.frameTimer
        val generation = timer.currentGeneration()
        if (generation != 0L) {
            // Records how old the event already is when it arrives, never below 0.
            timer.record(
                "inputEventAge",
                (SystemClock.uptimeMillis() - event.eventTime).coerceAtLeast(0L).toDouble(),
                timer.currentGeneration(),
            )
        }
        // Events are dropped while the session is busy or no layer is visible. When two fingers
        // are required, a single pointer gets through only while a pan is already running.
        var canInput = !session.busy && session.visibleLayers().isNotEmpty()
        if (canInput && session.requiresTwoFingers()) canInput = event.pointerCount >= 2 || panning
        if (canInput) handleTouch(event)
        // Always consumes the event so the rest of the gesture stream keeps arriving.
        return true
    }

    private fun handleTouch(actualEvent: MotionEvent) {
        // May be replaced by a stabilized copy, which the finally block recycles.
        var event: MotionEvent = actualEvent
        try {
            var action = actualEvent.actionMasked
            val index = actualEvent.actionIndex
            // The eraser end of a stylus counts as a stylus too.
            val stylus = actualEvent.getToolType(index) == MotionEvent.TOOL_TYPE_STYLUS ||
                actualEvent.getToolType(index) == MotionEvent.TOOL_TYPE_ERASER
            // A new gesture stops any fling and starts tracking its first pointer. Fingers get a
            // velocity tracker and a centroid for panning, and the parent is told not to steal the
            // gesture.
            if (action == MotionEvent.ACTION_DOWN) {
                cancelGesture()
                pointerId = actualEvent.getPointerId(index)
                stylusActive = stylus
                parent.requestDisallowInterceptTouchEvent(true)
                if (!stylus) {
                    velocityTracker = VelocityTracker.obtain()
                    lastCentroid = actualEvent.averagePointer()
                }
                downPoint = PointF(actualEvent.x, actualEvent.y)
                // Hand tool, read-only mode, or a finger while stylus-only is on turns the whole
                // gesture into a pan.
                if (session.activeTool() == "hand" || session.readOnly || (session.stylusOnly() && !stylus)) {
                    panning = true
                }
            } else if (action == MotionEvent.ACTION_POINTER_DOWN && stylus && !stylusActive) {
                // a stylus joining a finger gesture starts its own stroke
                resetInput()
                // The stylus pointer down is rewritten as ACTION_DOWN so the code below starts a
                // fresh stroke for it.
                pointerId = actualEvent.getPointerId(index)
                stylusActive = true
                panning = false
                action = MotionEvent.ACTION_DOWN
            }
            // While a stylus draws, other pointers going down or up are ignored, and the stylus
            // lifting becomes ACTION_UP.
            if (stylusActive && (
                    action == MotionEvent.ACTION_POINTER_DOWN ||
                        action == MotionEvent.ACTION_POINTER_UP
                    )
            ) {
                // only the tracked stylus pointer draws
                if (actualEvent.getPointerId(index) != pointerId) {
                    return
                }
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    action = MotionEvent.ACTION_UP
                }
            }
            // If the tracked pointer is gone, the gesture is aborted. The one exception is a
            // finger joining when no pointer is tracked: index 0 is used, and the pan setup below
            // replaces pointerId.
            var tracked = actualEvent.findPointerIndex(pointerId)
            if (tracked < 0) {
                if (stylusActive || stylus || action != MotionEvent.ACTION_POINTER_DOWN) {
                    cancelGesture()
                    resetInput()
                    return
                }
                tracked = 0
            }
            var x = actualEvent.getX(tracked)
            var y = actualEvent.getY(tracked)

            // Finger path: a second finger cancels drawing and switches to a pan, with the
            // velocity tracker created if needed.
            if (!stylusActive) {
                velocityTracker?.addMovement(actualEvent)
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    if (velocityTracker == null) velocityTracker = VelocityTracker.obtain().apply { addMovement(actualEvent) }
                    resetInput()
                    panning = true
                    multiTouched = true
                    pointerId = actualEvent.getPointerId(0)
                    lastCentroid = actualEvent.averagePointer()
                }
                scaleDetector.onTouchEvent(actualEvent)

                // Panning moves content by the centroid's motion: a centroid going from (500, 800)
                // to (480, 760) adds (20, 40) to the scroll. Moves during a pinch are left to the
                // scale listener.
                if (actualEvent.pointerCount > 1 || scaleDetector.isInProgress || panning) {
                    val centroid = actualEvent.averagePointer()
                    if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress) {
                        contentScrollX += lastCentroid.x - centroid.x
                        contentScrollY += lastCentroid.y - centroid.y
                        // Once the centroid leaves the touch slop around the press point the
                        // gesture counts as scrolled, and its lift can fling.
                        if (hypot(centroid.x - downPoint.x, centroid.y - downPoint.y) > viewConfig.scaledTouchSlop) scrolled = true
                        updateScrollAndRedraw()
                    }
                    lastCentroid = centroid
                    if (action == MotionEvent.ACTION_POINTER_UP) {
                        // If the tracked pointer lifts, tracking moves to another pointer (index 1
                        // when index 0 lifted, else index 0). The velocity tracker restarts so the
                        // fling uses only the remaining finger.
                        pointerId = actualEvent.getPointerId(if (index == 0) 1 else 0)
                        velocityTracker?.clear()
                        velocityTracker?.addMovement(actualEvent)
                    }
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // A scrolled lift flings. A plain one-finger tap that never scrolled
                        // toggles tape under the finger instead.
                        if (action == MotionEvent.ACTION_UP && scrolled) {
                            fling(actualEvent.getPointerId(0))
                        } else if (action == MotionEvent.ACTION_UP && !multiTouched && !scrolled) {
                            val pageIdx = pageIndexAt(x, y)
                            if (pageIdx >= 0) {
                                val local = toPagePoint(pageIdx, x, y)
                                session.toggleTapeAt(pageIdx, local.x, local.y, zoom)
                            }
                        }
                        panning = false
                        pointerId = -1
                        velocityTracker?.recycle()
                        velocityTracker = null
                        updateScrollAndRedraw()
                    }
                    // Finger pan events never reach the drawing code below.
                    return
                }
            }

            if (action == MotionEvent.ACTION_DOWN) {
                // A stabilizer is built only for pen strokes that can start here: writable, not
                // editing, on a page, with smoothing above zero.
                releaseStabilizer()
                if (session.activeTool() == "pen" && !session.readOnly && !session.editing && pageIndexAt(x, y) >= 0) {
                    if (session.pressureSmoothing > 0.0) {
                        stabilizer = InkMotionStabilizer(session.pressureSmoothing, resources.displayMetrics.density.toDouble())
                    }
                }
            }
            if (
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE ||
                action == MotionEvent.ACTION_UP
            ) {
                val activeStabilizer = stabilizer
                if (activeStabilizer != null) {
                    // Down, move and up events pass through the stabilizer, and the coordinates
                    // are re-read from the smoothed copy.
                    event = activeStabilizer.stabilize(
                        actualEvent,
                        tracked,
                        action == MotionEvent.ACTION_UP,
                    )
                    x = event.getX(tracked)
                    y = event.getY(tracked)
                }
            }
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // pressureActive is cleared here and may be set again by appendStroke, which
                    // must run before beginStroke receives it.
                    pressureActive = false
                    parent.requestDisallowInterceptTouchEvent(true)
                    downPoint = PointF(x, y)
                    lastTouch = PointF(x, y)
                    activePage = pageIndexAt(x, y)
                    cancelPendingStroke()
                    pendingShape = null
                    if (session.activeTool() == "hand" || session.readOnly) {
                        panning = false
                    } else if (activePage >= 0) {
                        // Edit mode drags the edited item. Sticky notes and text do nothing on
                        // press and are placed on lift.
                        if (session.editing) {
                            session.startEditDrag(activePage, toPagePoint(activePage, x, y), zoom)
                        } else if (session.activeTool() != "stickyNote" && session.activeTool() != "text") {
                            val local = toPagePoint(activePage, x, y)
                            if (session.activeTool() == "select") {
                                // Selection first checks for a grab, then records the press point
                                // as the first lasso or box point.
                                beginSelection(local)
                                appendPoint(local)
                                inputActive = true
                                session.notifyChanged()
                                invalidate()
                            } else {
                                appendPoint(local)
                                inputActive = true
                                // The eraser only records its first point; other tools start an
                                // Ink stroke where one applies and open the stroke in the session.
                                if (session.activeTool() != "eraser") {
                                    appendStroke(event, tracked)
                                    session.beginStroke(
                                        activePage,
                                        local.x.toDouble(),
                                        local.y.toDouble(),
                                        event.eventTime / 1_000.0,
                                        pressureOf(event, tracked, null),
                                        pressureActive,
                                    )
                                }
                                // Arms the delayed stroke start when the tool and delay allow.
                                schedulePendingStroke(x, y)
                                invalidate()
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A pending delayed start is cancelled on every lift.
                    cancelPendingStroke()
                    velocityTracker?.recycle()
                    velocityTracker = null
                    if (session.editing && !panning) {
                        if (activePage >= 0) {
                            session.selectPoint(toPagePoint(activePage, x, y))
                            session.finishEditDrag()
                        }
                        activePage = -1
                        stylusActive = false
                        pointerId = -1
                        performClick()
                    } else if ((session.activeTool() == "stickyNote" || session.activeTool() == "text") && activePage >= 0) {
                        // Sticky notes and text are placed only when the finger lifts within touch
                        // slop of the press point; a drag places nothing.
                        if (hypot(x - downPoint.x, y - downPoint.y) < viewConfig.scaledTouchSlop) {
                            val local = toPagePoint(activePage, x, y)
                            if (session.activeTool() == "stickyNote") {
                                session.addStickyNote(activePage, local.x, local.y)
                            } else {
                                session.addText(activePage, local.x, local.y, false)
                            }
                        }
                        activePage = -1
                        stylusActive = false
                        pointerId = -1
                    } else if (session.activeTool() != "hand" && !session.readOnly) {
                        if (inputActive) {
                            val local = toPagePoint(activePage, x, y)
                            if (session.activeTool() == "select") {
                                commitSelectionPoint(local)
                            } else if (session.activeTool() == "eraser") {
                                // The eraser's last segment runs from the previous point to the
                                // lift point, with the final flag set.
                                session.eraseStroke(activePage, points.last(), local, true, zoom)
                            } else if (
                                session.activeTool() == "tape" &&
                                hypot(x - downPoint.x, y - downPoint.y) < 5 * resources.displayMetrics.density
                            ) {
                                // a tape tap toggles the tape under it instead of drawing
                                session.finishPendingGesture()
                                session.toggleTapeAt(activePage, local.x, local.y, zoom)
                            } else {
                                // The lift point becomes the last stroke point. The Ink handler
                                // finishes the stroke if it owns this pointer; otherwise its
                                // strokes are dropped and the session commits the stroke.
                                session.addStrokePoint(
                                    local.x,
                                    local.y,
                                    event.eventTime / 1_000.0,
                                    pressureOf(event, tracked, null),
                                )
                                val inkHandler = session.inkHandler
                                val strokePointer = event.getPointerId(tracked)
                                if (inkHandler != null && inkHandler.handlesPointer(event, strokePointer)) {
                                    inkHandler.finishStroke(event, strokePointer, session.inkCompletion())
                                } else {
                                    inkHandler?.resetStrokes()
                                    session.frameTimer.measure("inputCommit") { session.commitStroke() }
                                }
                            }
                        }
                        // All stroke state is cleared on lift, whatever the tool did.
                        inputActive = false
                        pressureActive = false
                        stylusActive = false
                        pointerId = -1
                        pendingShape = null
                        points.clear()
                        selectionRect = null
                        activePage = -1
                        invalidate()
                        session.notifyChanged()
                        performClick()
                    } else {
                        // In hand or read-only mode, a tap within 8 dp toggles the tape where it
                        // lands.
                        if (hypot(x - downPoint.x, y - downPoint.y) < 8 * resources.displayMetrics.density) {
                            val pageIdx = pageIndexAt(x, y)
                            if (pageIdx >= 0) {
                                val local = toPagePoint(pageIdx, x, y)
                                session.toggleTapeAt(pageIdx, local.x, local.y, zoom)
                            }
                        }
                        activePage = -1
                        stylusActive = false
                        pointerId = -1
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (session.editing && !panning) {
                        if (activePage >= 0) session.selectPoint(toPagePoint(activePage, x, y))
                        invalidate()
                    } else if (session.activeTool() != "hand" && !session.readOnly) {
                        if (inputActive) {
                            // Shape drag: the shape keeps its first point, and its second point
                            // follows the pointer both in the session and in the local preview.
                            if (pendingShape != null) {
                                val p = toPagePoint(activePage, x, y)
                                session.moveShapeEnd(p.x, p.y)
                                val anchor = pendingShape!!.getJSONArray("points").getJSONArray(0)
                                pendingShape!!.put("points", JSONArray().put(anchor).put(JSONArray(listOf(p.x.toDouble(), p.y.toDouble()))))
                                val first = points.first()
                                points.clear()
                                points.add(first)
                                points.add(p)
                                invalidate()
                            } else if (session.activeTool() == "select") {
                                val local = toPagePoint(activePage, x, y)
                                if (selectionRect != null) {
                                    dragSelection(local, commit = false)
                                } else {
                                    // Lasso points are thinned at 2047 by keeping index 0 and
                                    // every odd index: 2047 points become 1 + 1023 = 1024.
                                    if (points.size >= 2047) {
                                        val limited = ArrayList<PointF>()
                                        points.forEachIndexed { index, point ->
                                            if (index == 0 || index % 2 == 1) limited.add(point)
                                        }
                                        points.clear()
                                        points.addAll(limited)
                                    }
                                    appendPoint(local)
                                }
                                invalidate()
                            } else {
                                // historical samples first, then the current one
                                val historySize = event.historySize
                                // The range is inclusive: indexes below historySize read batched
                                // samples, and the final pass uses the current point, so no sample
                                // is skipped.
                                for (h in 0..historySize) {
                                    val hx = if (h < event.historySize) event.getHistoricalX(tracked, h) else x
                                    val hy = if (h < event.historySize) event.getHistoricalY(tracked, h) else y
                                    val point = toPagePoint(activePage, hx, hy)
                                    val last = points.last()
                                    // Repeated points are skipped, except under the pressure pen,
                                    // where pressure can change at the same spot.
                                    if (point != last || pressureActive) {
                                        // Past 8192 points an exception is thrown; the catch below
                                        // reports it and resets the input.
                                        if (!session.unlimitedStrokes() && points.size >= 8_192) error("Stroke point limit reached; lift your finger")
                                        val historyIndex = if (h < event.historySize) h else null
                                        val time = if (historyIndex != null) event.getHistoricalEventTime(historyIndex) else event.eventTime
                                        val timestamp = time / 1_000.0
                                        // The eraser sends the segment from the previous point to
                                        // this one; other tools add the point with its own
                                        // timestamp and pressure.
                                        if (session.activeTool() == "eraser") {
                                            session.eraseStroke(activePage, last, point, false, zoom)
                                        } else {
                                            val pd = pressureOf(event, tracked, historyIndex)
                                            session.addStrokePoint(point.x, point.y, timestamp, pd)
                                        }
                                        appendPoint(point)
                                    }
                                }
                                // The Ink stroke receives the whole event, history included, once
                                // the loop has run.
                                session.inkHandler?.moveStroke(event, event.getPointerId(tracked))
                                schedulePendingStroke(x, y)
                                invalidate()
                            }
                        }
                    } else {
                        // Reached in hand or read-only mode by input that skipped the finger pan
                        // path above, such as a stylus; the content is dragged directly.
                        contentScrollY += lastTouch.y - y
                        contentScrollX += lastTouch.x - x
                        clampScroll()
                        lastTouch = PointF(x, y)
                        invalidate()
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancelGesture()
                    resetInput()
                }
            }
        } catch (e: Exception) {
            // Any failure while handling input cancels the gesture, reports it and drops the
            // stroke.
            cancelGesture()
            session.reportError(e)
            resetInput()
        } finally {
            // Only the stabilized copy is recycled; the event passed in belongs to the caller.
            if (event !== actualEvent) {
                event.recycle()
            }
            // The stabilizer lives only while input is active.
            if (!inputActive) {
                releaseStabilizer()
            }
        }
    }

    override fun performClick(): Boolean {
        // Calling super keeps the standard click handling, including accessibility events.
        super.performClick()
        return true
    }

    fun releaseStabilizer() {
        stabilizer?.close()
        stabilizer = null
    }

    /** Device pressure for a point, or -1 when no stylus is drawing or the pressure isn't finite. */
    fun pressureOf(event: MotionEvent, pointerIndex: Int, historyIndex: Int?): Double {
        // Fingers always report -1, which is also used for pressure that is not finite. Finite
        // values are clamped, so 1.3 becomes 1.0.
        if (!stylusActive) return -1.0
        val raw = if (historyIndex == null) {
            event.getPressure(pointerIndex).toDouble()
        } else {
            event.getHistoricalPressure(pointerIndex, historyIndex).toDouble()
        }
        return if (raw.isFinite()) raw.coerceIn(0.0, 1.0) else -1.0
    }

    /** Index of the page under a view point, or -1. */
    fun pageIndexAt(x: Float, y: Float): Int {
        // View y to content page units: y 300, top inset 100, scroll 500 and zoom 2 give (300 -
        // 100 + 500) / 2 = 350.
        val contentY = (y - session.topInsetPx + contentScrollY) / zoom
        for (i in pageOffsets.indices) {
            val offset = pageOffsets[i]
            // Ranges are half-open and use displayed (rotated) sizes, so points in the gaps
            // between pages or beside a narrower page return -1.
            if (contentY >= offset && contentY < session.pages[i].displayHeight + offset) {
                val localX = (contentScrollX + x) / zoom - pageLeft(i)
                if (localX >= 0f && localX < session.pages[i].displayWidth) {
                    return i
                }
            }
        }
        return -1
    }

    /** View point -> unrotated page point normalized to 0..1; shape tools may snap it
     * relative to the stroke's first point. */
    fun toPagePoint(index: Int, x: Float, y: Float): PointF {
        val page = session.pages[index]
        // Undo scroll, inset, zoom and page position to get displayed-page units.
        val viewPoint = PointF(
            (x + contentScrollX) / zoom - pageLeft(index),
            (y - session.topInsetPx + contentScrollY) / zoom - pageOffsets[index].toFloat(),
        )
        // Inverse of pagePointToView's rotation: for rotation 1, displayed (vx, vy) maps back to
        // (vy, height - vx).
        val pagePoint = when (page.rotation % 4) {
            1 -> PointF(viewPoint.y, (page.height.toDouble() - viewPoint.x).toFloat())
            2 -> PointF(
                (page.width.toDouble() - viewPoint.x).toFloat(),
                (page.height.toDouble() - viewPoint.y).toFloat(),
            )
            3 -> PointF(
                (page.width.toDouble() - viewPoint.y).toFloat(),
                viewPoint.x,
            )
            else -> viewPoint
        }
        // Points off the page are clamped to its edge rather than rejected.
        val normalized = PointF(
            (pagePoint.x / page.width).toFloat().coerceIn(0f, 1f),
            (pagePoint.y / page.height).toFloat().coerceIn(0f, 1f),
        )
        val kind = when (session.tool) {
            "rectangle" -> 2
            "ellipse" -> 3
            "line" -> 4
            "arrow" -> 5
            else -> 0
        }
        // Snapping applies only to rectangle, ellipse, line and arrow, only when enabled, and only
        // after the first point exists; the first point itself is never snapped.
        if (!session.snapShapes || kind == 0 || points.isEmpty()) return normalized
        val first = points.first()
        val snapped = NativeCore.shapePoint(
            kind,
            doubleArrayOf(
                first.x.toDouble(), first.y.toDouble(),
                normalized.x.toDouble(), normalized.y.toDouble(),
                page.width.toDouble(), page.height.toDouble(),
            ),
        )
        return PointF(snapped[0].toFloat(), snapped[1].toFloat())
    }

    /** Page point (in page units) -> view point. */
    fun pagePointToView(page: PageInfo, index: Int, x: Float, y: Float): PointF {
        // Forward quarter-turn mapping, matching mapBoundsToView and inverting toPagePoint.
        val rotated = when (page.rotation % 4) {
            1 -> PointF(page.height.toFloat() - y, x)
            2 -> PointF(page.width.toFloat() - x, page.height.toFloat() - y)
            3 -> PointF(y, page.width.toFloat() - x)
            else -> PointF(x, y)
        }
        return PointF(
            (pageLeft(index) + rotated.x) * zoom - contentScrollX,
            (pageOffsets[index].toFloat() + rotated.y) * zoom + session.topInsetPx - contentScrollY,
        )
    }

    /** Starts a Jetpack Ink in-progress stroke for solid pen and marker strokes; the
     * view -> page transform is normalized to unit page space. */
    fun appendStroke(event: MotionEvent, pointerIndex: Int) {
        // Cleared first, so every early return leaves the pressure preview off.
        pressureActive = false
        // Legacy input, patterned strokes and tools other than pen and marker use only the local
        // preview in drawInProgress.
        if (session.inputMode == "legacy" || session.pattern != 0) return
        if (session.tool != "pen" && session.tool != "marker") return
        val handler = session.inkHandler ?: return
        val page = session.pages[activePage]
        val pageLeft = pageLeft(activePage) * zoom - contentScrollX
        val pageTop = session.topInsetPx + (pageOffsets[activePage] * zoom).toFloat() - contentScrollY
        // The page's on-screen rectangle is cut to the area between the insets. If nothing is
        // visible, intersect returns false and the return exits appendStroke itself, not only the
        // apply block.
        val pageScreenRect = RectF(
            pageLeft,
            pageTop,
            page.displayWidth.toFloat() * zoom + pageLeft,
            page.displayHeight.toFloat() * zoom + pageTop,
        ).apply {
            // only pages visible between the insets
            if (!intersect(
                    0f,
                    session.topInsetPx,
                    width.toFloat(),
                    height - session.bottomInsetPx,
                )
            ) return
        }

        // The pressure pen needs the pressure input mode, the pen tool and a stylus.
        pressureActive = session.inputMode == "jetpackPressure" && session.tool == "pen" && stylusActive
        val inkAlpha = when {
            session.tool == "marker" -> (session.opacity * 255).roundToInt()
            else -> 255
        }
        val inkRgb = session.colorRgb
        val inkColor = Color.argb(
            inkAlpha,
            (inkRgb[0] * 255).roundToInt(),
            (inkRgb[1] * 255).roundToInt(),
            (inkRgb[2] * 255).roundToInt(),
        )
        val pageWidth = page.width.toFloat()
        val pageHeight = page.height.toFloat()
        // Three mapped page corners define an affine page-units-to-view matrix that includes
        // rotation, zoom and scroll.
        val origin = pagePointToView(page, activePage, 0f, 0f)
        val topRight = pagePointToView(page, activePage, pageWidth, 0f)
        val bottomLeft = pagePointToView(page, activePage, 0f, pageHeight)
        // page units -> view px
        val matrix = Matrix()
        if (!matrix.setPolyToPoly(
                floatArrayOf(0f, 0f, pageWidth, 0f, 0f, pageHeight),
                0,
                floatArrayOf(
                    origin.x,
                    origin.y,
                    topRight.x,
                    topRight.y,
                    bottomLeft.x,
                    bottomLeft.y,
                ),
                0,
                3,
            )
        ) {
            error("Check failed.")
        }
        val screenToLocal = Matrix()
        // The inverse maps view pixels back to page units, and the post-scale divides by the page
        // size, giving 0..1 page coordinates.
        if (!matrix.invert(screenToLocal)) {
            error("Check failed.")
        }
        screenToLocal.postScale((1.0 / page.width).toFloat(), (1.0 / page.height).toFloat())
        val pointerId = event.getPointerId(pointerIndex)
        // The brush size is in view pixels, so it grows with zoom; the marker is five times wider,
        // as in the local preview.
        val brushSize = (session.strokeWidth * zoom * if (session.tool == "marker") 5 else 1).toFloat()
        val marker = session.tool == "marker"
        val pressure = pressureActive
        // Only one Ink stroke may be active at a time; callers clear it first through resetStrokes
        // or finishStroke.
        check(handler.activeStroke == null)
        // Finished Ink strokes still shown for another page position are dropped, since their
        // screen transform no longer fits.
        if (!handler.pendingStrokes.isEmpty() && handler.strokeBounds != pageScreenRect) {
            handler.resetStrokes()
        }
        val family: androidx.ink.brush.n_2
        // Picks the brush family for marker, pressure pen or plain pen. Each branch compares two
        // version values and throws when they differ, so no stroke starts with a mismatched
        // family.
        if (marker) {
            val selfOverlap = n1.m_2.f
            val version = n1.n_2.c
            if (version != n1.n_2.b) {
                throw IllegalArgumentException("Unsupported highlighter version: $version")
            }
            val lazyFamily = n1.o.e[selfOverlap]
                ?: throw IllegalStateException("Unrecognized SelfOverlap value: $selfOverlap")
            family = (lazyFamily as Lazy<*>).value as androidx.ink.brush.n_2
        } else if (pressure) {
            val version = n1.n_2.g
            if (version != n1.n_2.f) {
                throw IllegalArgumentException("Unsupported pressure pen version: $version")
            }
            family = n1.o.d.value as androidx.ink.brush.n_2
        } else {
            val version = n1.n_2.e
            if (version != n1.n_2.d) {
                throw IllegalArgumentException("Unsupported marker version: $version")
            }
            family = n1.o.c.value as androidx.ink.brush.n_2
        }
        handler.pressureStroke = pressure
        // the pressure pen's ink stroke is transparent; the live preview draws it
        val brushColor = if (pressure) inkColor and 0xffffff else inkColor
        // Capped at a tenth of the brush size: a 4 px pen uses min(0.05, 0.4) = 0.05, a 0.3 px pen
        // uses 0.03.
        val epsilonLimit = if (marker) 0.1f else 0.05f
        val brush = androidx.ink.brush.a_2(family, F.e_2.b(brushColor), brushSize, min(epsilonLimit, brushSize / 10.0f))
        // The handler keeps the page rectangle and both transforms.
        handler.strokeBounds.set(pageScreenRect)
        handler.viewToPage.set(screenToLocal)
        handler.pageToView.set(matrix)
        // mask everything outside the page
        val maskPath = Path()
        // Even-odd fill of the whole host view plus the page rectangle covers everything except
        // the page.
        maskPath.fillType = Path.FillType.EVEN_ODD
        val hostView = handler.hostView
        maskPath.addRect(0f, 0f, hostView.width.toFloat(), hostView.height.toFloat(), Path.Direction.CW)
        maskPath.addRect(pageScreenRect, Path.Direction.CW)
        handler.inkView.setMaskPath(maskPath)

        // start the in-progress stroke with identity event and stroke transforms
        val identity = k1.j_2.e
        val shapesView = handler.inkView.a
        // The renderer is created on first use from the view's workflow. A missing factory throws,
        // and the renderer is attached to the view only if it is already on screen.
        var renderer = shapesView.r
        if (renderer == null) {
            var workflow = shapesView.c
            if (workflow == null) {
                val factory = shapesView.d
                    ?: throw IllegalStateException("Must set `InProgressShapesView.customShapeAdapter` before calling `startShape` or `eagerInit`. Consider using `InProgressStrokesView` instead for easier initialization and recommended behavior.")
                workflow = factory.invoke() as k1.m_2
                shapesView.setCustomShapeWorkflow(workflow)
            }
            renderer = B3.O_2(shapesView, workflow)
            shapesView.r = renderer
            if (shapesView.isAttachedToWindow) {
                shapesView.addView(renderer.b as k1.b_2, 0)
            }
        }
        // Inverting the identity and pre-concatenating it again leaves motionToStroke as the
        // identity before the view's transform is applied.
        val motionToStroke = Matrix()
        require(identity.invert(motionToStroke)) {
            "motionEventToWorldTransform must be invertible, but was $identity"
        }
        motionToStroke.preConcat(identity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            C0.G_2.c(shapesView, motionToStroke)
        } else {
            // Below API level Q the first call is tried once. A NoSuchMethodError clears the flag,
            // so later strokes go straight to the other call.
            var transformed = false
            if (C0.J_2.c) {
                try {
                    C0.G_2.c(shapesView, motionToStroke)
                    transformed = true
                } catch (e: NoSuchMethodError) {
                    C0.J_2.c = false
                }
            }
            if (!transformed) {
                C0.J_2.b(shapesView, motionToStroke)
            }
        }
        val displayMetrics: DisplayMetrics = shapesView.context.resources.displayMetrics
        // Scaled by 2.54 divided by the display's dpi on each axis.
        motionToStroke.postScale(2.54f / displayMetrics.xdpi, 2.54f / displayMetrics.ydpi)
        val values = FloatArray(9)
        motionToStroke.getValues(values)
        // Average length of the matrix's two axis columns. For a matrix that is the identity
        // before the scale and 400 dpi on both axes, this gives 2.54 / 400 = 0.00635.
        val strokeUnitScale = (hypot(values[0], values[1]) + hypot(values[3], values[4])) * 0.5f
        val inputHandler = renderer.d as l1.J_2
        val startTime = (inputHandler.e.invoke() as Number).toLong()
        val strokePointerIndex = event.findPointerIndex(pointerId)
        // The pointer must be present in the starting event; otherwise an IllegalArgumentException
        // is thrown.
        require(strokePointerIndex >= 0) { "Pointer id $pointerId is not present in event." }
        val strokeToWorld = Matrix()
        require(identity.invert(strokeToWorld)) {
            "strokeToWorldTransform must be invertible, but was $identity"
        }
        strokeToWorld.preConcat(identity)
        val strokeId = k1.g_2()
        val inputFactory = inputHandler.k.e as f0.d_2
        val eventTime = event.eventTime
        val input: StrokeInput = inputFactory.E(event, strokePointerIndex, event.historySize, strokeToWorld, eventTime, strokeUnitScale)
        val downTime = event.eventTime
        val prediction = m1.e_2.r(inputHandler.h, event, m1.b_2.i, strokeId, startTime)
        // The stroke's transform and down time are recorded under the new stroke id before the
        // stroke is handed to the input handler.
        inputHandler.i.a[strokeId] = l1.G_2(strokeToWorld, downTime, input.e)
        inputHandler.j(l1.C_2(input, strokeId, strokeToWorld, brush, prediction, downTime))
        val pointerMap = shapesView.u
        // The pointer map slot ties this pointer id to the new stroke id, and activeStroke tells
        // onDraw to skip the local preview.
        val slot = pointerMap.b(pointerId)
        pointerMap.b[slot] = pointerId
        pointerMap.c[slot] = strokeId
        handler.activeStroke = strokeId
        // Asks for this gesture's move events to be dispatched unbatched.
        hostView.requestUnbufferedDispatch(event)
    }

    /**
     * Shape preview; while set it replaces every other preview in drawInProgress and blocks
     * delayed stroke starts.
     */
    var pendingShape: JSONObject? = null
    /** True while the pressure pen is drawn through the live preview. */
    var pressureActive = false

    fun schedulePendingStroke(x: Float, y: Float) {
        // Only for active, non-shape input, with a positive delay, for pen, marker or tape, and
        // never for the pressure pen.
        if (!inputActive || pendingShape != null) return
        if (session.strokeDelayMs <= 0L || session.tool !in listOf("pen", "marker", "tape") || pressureActive) return
        // A task already waiting is kept while the pointer stays within 3 dp of where it was
        // armed, so the delay runs from the last real movement.
        if (pendingStroke != null && hypot(x - lastPendingPoint.x, y - lastPendingPoint.y) < 3 * resources.displayMetrics.density) return
        // The token is bumped before the new task reads it, so any earlier task's token no longer
        // matches strokeToken.
        cancelPendingStroke()
        // lastPendingPoint is in view pixels, matching the x and y passed in.
        lastPendingPoint = PointF(x, y)
        val stroke = StrokeStartTask(this, strokeToken, activePage, pointerId)
        postDelayed(stroke, session.strokeDelayMs)
        pendingStroke = stroke
    }

    var lastPendingPoint = PointF()

    fun cancelPendingStroke() {
        // Bumped even when nothing is pending.
        strokeToken += 1
        pendingStroke?.let { removeCallbacks(it) }
        pendingStroke = null
    }

    fun fling(pointer: Int) {
        val tracker = velocityTracker ?: return
        // Velocity is in pixels per second, capped at the system maximum. It is negated because
        // content scrolls opposite to the finger.
        tracker.computeCurrentVelocity(1_000, viewConfig.scaledMaximumFlingVelocity.toFloat())
        val velocityX = -tracker.getXVelocity(pointer)
        val velocityY = -tracker.getYVelocity(pointer)
        // Below the system minimum on both axes, nothing flings.
        if (max(abs(velocityX), abs(velocityY)) < viewConfig.scaledMinimumFlingVelocity) return
        // Fling bounds are the same limits as clampScroll, so OverScroller stops where clamping
        // would.
        scroller.fling(
            contentScrollX.roundToInt(),
            contentScrollY.roundToInt(),
            velocityX.roundToInt(),
            velocityY.roundToInt(),
            0,
            max(0f, contentWidth.toFloat() * zoom - width).roundToInt(),
            0,
            max(0f, contentHeight.toFloat() * zoom - height + session.topInsetPx + session.bottomInsetPx).roundToInt(),
        )
        // computeScroll then pulls positions from the scroller on each animation frame.
        postInvalidateOnAnimation()
    }

    fun cancelGesture() {
        // Stops any fling and ends the busy window at once, so the next draw treats the view as
        // still.
        scroller.forceFinished(true)
        velocityTracker?.recycle()
        velocityTracker = null
        panning = false
        scrolled = false
        multiTouched = false
        busyUntil = 0L
        removeCallbacks(invalidateTask)
    }

    /** Clamps the scroll and marks the view as moving for the next 100 ms. */
    fun updateScrollAndRedraw() {
        // Live Ink strokes and delayed stroke starts depend on the old screen position, so both
        // are dropped on every scroll step.
        session.inkHandler?.resetStrokes()
        cancelPendingStroke()
        session.busy = false
        clampScroll()
        // Redraws now, then again 100 ms later, when busyUntil has passed.
        busyUntil = SystemClock.uptimeMillis() + 100
        removeCallbacks(invalidateTask)
        postDelayed(invalidateTask, 100)
        postInvalidateOnAnimation()
    }

    fun pageLeft(index: Int): Float {
        // Pages narrower than the widest one are centered in the column: page 500 in content 600
        // gets offset 50.
        val offset = (contentWidth - session.pages[index].displayWidth) / 2.0
        // When the zoomed column is narrower than the view it is centered too: view 1000 at zoom 1
        // adds (1000 - 600) / 2 = 200, so that page starts at 250.
        val contentLeft = offset + if (contentWidth * zoom < width) (width / zoom - contentWidth) / 2.0 else 0.0
        return contentLeft.toFloat()
    }

    companion object {
        private const val PAGE_GAP = 16.0

        /**
         * Normalized 0..1 point to page units.
         */
        fun scalePoint(page: PageInfo, point: PointF): PointF =
            PointF((point.x * page.width).toFloat(), (point.y * page.height).toFloat())

        fun MotionEvent.averagePointer(): PointF {
            // On a pointer-up the lifting pointer is left out, so the centroid matches the fingers
            // that remain.
            val removed = if (actionMasked == MotionEvent.ACTION_POINTER_UP) actionIndex else -1
            var x = 0f
            var y = 0f
            var count = 0
            for (index in 0 until pointerCount) {
                if (index == removed) continue
                x += getX(index)
                y += getY(index)
                count += 1
            }
            // max(1, count) avoids dividing by zero when the only pointer is the one lifting.
            return PointF(x / max(1, count), y / max(1, count))
        }
    }
}
