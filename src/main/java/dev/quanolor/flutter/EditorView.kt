package dev.quanolor.flutter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.ink.authoring.InProgressStrokesView
import app.camera.DelegatingCallback
import app.compat.CompatHelper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The editor platform view ("study_pdf/editor"): one document, its native handle, the views that
 * show it and its own method channel "study_pdf/editor/<id>".
 */
class EditorView(
    @JvmField val plugin: QuanoLorPlugin,
    @JvmField val context: Context,
    @JvmField val viewId: Int,
    messenger: BinaryMessenger,
) : PlatformView, PageRenderer {
    @JvmField val mainHandler: Handler = plugin.mainHandler
    /** Runs native and file work in order, off the main thread. */
    @JvmField val worker: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val closed = AtomicBoolean(false)
    @JvmField val destroyed = AtomicBoolean(false)
    @JvmField var closing = false
    @JvmField var disposed = false
    @JvmField var paused = false
    @JvmField var taskRunning = false
    @JvmField var preparingLegacy = false

    // Document state. The worker hands a new handle over through provisionalHandle.
    @JvmField var nativeHandle = 0L
    @JvmField val provisionalHandle = AtomicLong(0)
    @JvmField var document: SealedAnnotationStore? = null
    @JvmField var annotationSession: AnnotationSession? = null
    @JvmField var hasAnnotationSession = false
    @JvmField var busy = false
    @JvmField var loaded = false
    @JvmField var readOnly = false
    @JvmField var preview = false
    @JvmField var objectPreview = false
    @JvmField var plainStorage = false
    @JvmField var revision = 0L
    @JvmField var savedRevision = 0L
    @JvmField var source = "new"
    @JvmField var saveState = "saved"
    @JvmField var lockPath: String? = null
    @JvmField val status = Status()
    @JvmField var pages: List<PageInfo> = emptyList()
    @JvmField var currentPage = 0
    /** The page being prepared or edited. */
    @JvmField var activePage = -1
    @JvmField var pendingReset = false
    private var resetRequested = false
    @JvmField var selectedPage = -1
    @JvmField var selectionState = JSONObject()
    /** Ink and metadata of recently prepared pages, at most six. */
    @JvmField val pageInkLists = LinkedHashMap<Int, JSONArray>()
    @JvmField val pageMetadata = mutableMapOf<Int, Any?>()
    @JvmField val pipeline = PipelineStateTracker()
    @JvmField val frameTimer = FrameTimingRecorder()

    // Tool settings, set through "setTool".
    @JvmField var tool = "pen"
    @JvmField var colorRgb = doubleArrayOf(0.1, 0.1, 0.1)
    @JvmField var colorEnabled = true
    @JvmField var strokeWidth = 2.0
    @JvmField var opacity = 1.0
    @JvmField var pattern = 0
    @JvmField var inputMode = "jetpackPressure"
    @JvmField var pressureSmoothing = 0.0
    @JvmField var strokeDelayMs = 0L
    @JvmField var snapShapes = true
    @JvmField var polylineMode = false
    @JvmField var partialEraser = true
    @JvmField var eraserWidth = 12.0
    private var stylusOnly = false
    private var twoFingerPan = false
    private var unlimited = false
    @JvmField var editing = false
    @JvmField var frozen = false
    @JvmField var liveRibbonStamp = 0L
    @JvmField var needsRedraw = false

    // Insets Flutter draws over the editor, in view pixels.
    @JvmField var requestTopInset = 0f
    @JvmField var bottomInsetPx = 0f

    /** Page previews drawing this editor's pages. */
    @JvmField val attachedViews = mutableListOf<View>()
    @JvmField var multiFingerGestures = true
    private val secureFlag = SecureFlagCallback(plugin, viewId)
    private val channel = MethodChannel(messenger, "study_pdf/editor/$viewId")
    @JvmField val strokeView = StrokeView(context, this)
    @JvmField val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(first: MotionEvent?, event: MotionEvent, dx: Float, dy: Float): Boolean {
            strokeView.contentScrollX += dx
            strokeView.contentScrollY += dy
            strokeView.updateScrollAndRedraw()
            return true
        }
    })
    private val inkView = InProgressStrokesView(context)
    @JvmField var inkHandler: InkTouchHandler? = null
    @JvmField val previewRenderer = PreviewPathRenderer(InkUpdateCallback(this))
    private val root = MultiFingerFrameLayout(context, this)

    // Rendered pages and tiles, keyed by "page:width" and "page:width:left:top".
    @JvmField val pageCache = LinkedHashMap<Int, Bitmap>()
    @JvmField val tileCache = LinkedHashMap<String, Bitmap>(16, 0.75f, true)
    private val rendering = mutableMapOf<String, AsyncTask>()
    private val failedRenders = mutableSetOf<String>()
    /** Renders asked for by this frame's drawPageAt calls, started by prepareFrame. */
    @JvmField val pendingDraws = LinkedHashMap<String, Runnable>()
    private val annotationCache = mutableMapOf<Int, List<JSONObject>>()
    @JvmField val renderer = Renderer()
    @JvmField val loader = Loader()
    /** The editor draws into ordinary views and holds no surface of its own. */
    @JvmField val hasSurface = false

    init {
        channel.setMethodCallHandler(DelegatingCallback(this, 2))
        root.addView(strokeView, FrameLayout.LayoutParams(-1, -1))
        if (inputMode != "legacy") {
            val handler = InkTouchHandler(this, root, inkView)
            inkHandler = handler
            root.addView(inkView, FrameLayout.LayoutParams(-1, -1))
            root.addView(OverlayView(context, handler), FrameLayout.LayoutParams(-1, -1))
        }
    }

    override fun getView(): View = root

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "open" -> open(call.arguments as Map<*, *>, result)
                "state" -> result.success(stateMap())
                "setTool" -> {
                    setTool(call.arguments as Map<*, *>)
                    result.success(stateMap())
                }
                "setInsets" -> {
                    val density = context.resources.displayMetrics.density
                    requestTopInset = ((call.argument<Number>("top")?.toFloat()) ?: 0f) * density
                    bottomInsetPx = ((call.argument<Number>("bottom")?.toFloat()) ?: 0f) * density
                    strokeView.recomputeLayout()
                    result.success(null)
                }
                "goToPage" -> {
                    strokeView.scrollToPage(call.argument<Number>("page")!!.toInt())
                    result.success(stateMap())
                }
                "undo", "redo" -> {
                    val changed = nativeHandle != 0L && NativeCore.history(nativeHandle, call.method == "redo")
                    if (changed) documentChanged(null)
                    result.success(changed)
                }
                "selectionStyle" -> {
                    val style = doubleArrayOf(-1.0, -1.0, -1.0, -1.0, -1.0)
                    (call.argument<List<*>>("color"))?.forEachIndexed { i, c -> style[i] = (c as Number).toDouble() }
                    call.argument<Number>("width")?.let { style[3] = it.toDouble() }
                    call.argument<Number>("opacity")?.let { style[4] = it.toDouble() }
                    result.success(edit(selectionState.optInt("page", -1)) { NativeCore.selectionStyle(it, style) })
                }
                "selectionAction" -> {
                    val action = SELECTION_ACTIONS.indexOf(call.argument<String>("action"))
                    require(action >= 0) { "Unknown selection action" }
                    result.success(edit(selectionState.optInt("page", -1)) { NativeCore.selectionAction(it, action) })
                }
                "tapeReveal" -> {
                    val page = call.argument<Number>("page")?.toInt() ?: -1
                    result.success(edit(page) { NativeCore.tapeReveal(it, call.argument<Boolean>("revealed") == true, page) })
                }
                "insertPage" -> {
                    val after = call.argument<Number>("after")?.toInt() ?: currentPage
                    val values = listOf("width", "height", "kind", "spacing", "margin", "weight", "background", "line")
                        .mapNotNull { call.argument<Number>(it)?.toDouble() }.toDoubleArray()
                    result.success(edit(null) { NativeCore.insertPage(it, after, values); true })
                }
                "bookmark" -> {
                    val page = call.argument<Number>("page")?.toInt() ?: currentPage
                    result.success(edit(null) { NativeCore.bookmark(it, page, call.argument<Boolean>("enabled") == true) })
                }
                "resetTool" -> {
                    strokeView.resetInputAndCommit()
                    pendingReset = true
                    resetRequested = call.argument<Boolean>("reset") != false
                    activePage = currentPage
                    val reply = ToolResetResult(this, result, activePage, resetRequested)
                    // Answers once the native work queued before the reset has run.
                    worker.execute {
                        mainHandler.post {
                            if (closed.get()) reply.error("study_pdf", "Editor closed", null) else reply.success(null)
                        }
                    }
                }
                "setSecure" -> {
                    secureFlag.invoke(call.argument<Boolean>("enabled"))
                    result.success(null)
                }
                "dispose" -> {
                    taskRunning = true
                    val handle = nativeHandle
                    nativeHandle = 0L
                    closed.set(true)
                    unlockPath()
                    worker.execute(DeferredTask(handle, null, this, result, call.method))
                }
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            result.error("study_pdf", e.message, null)
        }
    }

    /**
     * Opens a document on the worker: {pdf, snapshot?, documentId?, revisionId?, path?, readOnly?,
     * preview?, objectPreview?, plainStorage?, autoSave?, recovery?, legacy?, previewKeys?,
     * requireLocalRecovery?}. Answers stateMap(), or the failure.
     */
    private fun open(args: Map<*, *>, result: MethodChannel.Result) {
        check(!busy) { "Editor is busy" }
        val pdf = args["pdf"] as? ByteArray ?: throw IllegalArgumentException("Missing PDF bytes")
        val path = args["path"] as? String
        if (path != null) synchronized(lockedPaths) {
            check(lockedPaths.add(path)) { "Document is open in another editor" }
        }
        unlockPath()
        lockPath = path
        busy = true
        loaded = false
        readOnly = args["readOnly"] == true
        preview = args["preview"] == true
        objectPreview = args["objectPreview"] == true
        plainStorage = args["plainStorage"] == true
        status.clear()
        pipeline.reset()
        val documentId = args["documentId"] as? String ?: "document"
        worker.execute(
            NativeOpenTask(
                this, annotationSession, documentId, args["revisionId"] as? String ?: "",
                pdf, args["recovery"], args, args["snapshot"] as? ByteArray, args["legacy"] as? ByteArray,
                args["previewKeys"] as? Map<*, *>, 1.0, 1.0, result,
            ),
        )
    }

    /** Runs one editing call on the open document; a change refreshes [page] (or every page) and the state. */
    private fun edit(page: Int?, change: (Long) -> Boolean): Boolean {
        val handle = nativeHandle
        if (handle == 0L) return false
        val changed = change(handle)
        if (changed) documentChanged(page?.takeIf { it >= 0 })
        return changed
    }

    /** Ends a tool reset: the reset asked for is applied, and the caller gets the state. */
    fun finishToolReset(result: MethodChannel.Result) {
        if (pendingReset) {
            pendingReset = false
            applyToolReset(resetRequested)
        }
        result.success(stateMap())
    }

    /** Drops input in progress; [reset] also puts the tool settings back to their defaults. */
    fun applyToolReset(reset: Boolean) {
        strokeView.resetInput()
        if (!reset) return
        tool = "pen"
        colorRgb = doubleArrayOf(0.1, 0.1, 0.1)
        strokeWidth = 2.0
        opacity = 1.0
        pattern = 0
        notifyChanged()
    }

    private fun setTool(args: Map<*, *>) {
        (args["tool"] as? String)?.let { tool = it }
        (args["color"] as? List<*>)?.let { list -> colorRgb = DoubleArray(3) { (list[it] as Number).toDouble() } }
        (args["width"] as? Number)?.let { strokeWidth = it.toDouble() }
        (args["opacity"] as? Number)?.let { opacity = it.toDouble() }
        (args["pattern"] as? Number)?.let { pattern = it.toInt() }
        (args["inputMode"] as? String)?.let { inputMode = it }
        (args["pressureSmoothing"] as? Number)?.let { pressureSmoothing = it.toDouble() }
        (args["strokeDelayMs"] as? Number)?.let { strokeDelayMs = it.toLong() }
        (args["snapShapes"] as? Boolean)?.let { snapShapes = it }
        (args["polyline"] as? Boolean)?.let { polylineMode = it }
        (args["eraser"] as? String)?.let { partialEraser = it == "partial" }
        (args["eraserWidth"] as? Number)?.let { eraserWidth = it.toDouble() }
        (args["stylusOnly"] as? Boolean)?.let { stylusOnly = it }
        (args["twoFingerPan"] as? Boolean)?.let { twoFingerPan = it }
        (args["unlimitedStrokes"] as? Boolean)?.let { unlimited = it }
        strokeView.resetInput()
    }

    // ---- Document state ----

    /** Re-reads pages and status from the native document; [changed] marks a document change on [page]. */
    @JvmOverloads
    fun refresh(changed: Boolean = false, page: Int? = null) {
        val handle = nativeHandle
        if (handle == 0L) return
        val metadata = JSONObject(NativeCore.metadata(handle)).getJSONArray("pages")
        val previous = pages
        pages = (0 until metadata.length()).map { index ->
            val page = metadata.getJSONObject(index)
            val paper = page.optJSONObject("paper")
            PageInfo(
                page.getDouble("width"), page.getDouble("height"), page.getInt("rotation"),
                page.getInt("source"), page.getBoolean("bookmarked"),
                paper?.let {
                    PaperInfo(it.getInt("kind"), it.getDouble("spacing"), it.getDouble("margin"),
                        it.getDouble("weight"), it.getInt("background"), it.getInt("line"))
                },
            )
        }
        currentPage = currentPage.coerceIn(0, maxOf(0, pages.size - 1))
        if (previous != pages) {
            // Page sizes or order changed: renders of the old layout no longer fit.
            pageCache.values.forEach(Bitmap::recycle)
            pageCache.clear()
            tileCache.values.forEach(Bitmap::recycle)
            tileCache.clear()
            failedRenders.clear()
            strokeView.recomputeLayout()
        }
        if (page == null) annotationCache.clear() else annotationCache.remove(page)
        if (changed) revision += 1
        redraw()
    }

    private fun documentChanged(page: Int?) {
        refresh(true, page)
        selectionState = JSONObject(NativeCore.selectionState(nativeHandle) ?: "{}")
        notifyChanged()
    }

    fun stateMap(): Map<String, Any?> {
        val status = if (nativeHandle != 0L) JSONObject(NativeCore.status(nativeHandle)) else JSONObject()
        return mapOf(
            "loaded" to loaded,
            "pageCount" to pages.size,
            "pages" to pages.map {
                mapOf("width" to it.width, "height" to it.height, "rotation" to it.rotation, "bookmarked" to it.bookmarked)
            },
            "currentPage" to currentPage,
            "readOnly" to readOnly,
            "preview" to preview,
            "source" to source,
            "revision" to revision,
            "savedRevision" to savedRevision,
            "saveState" to saveState,
            "canUndo" to status.optBoolean("canUndo"),
            "canRedo" to status.optBoolean("canRedo"),
            "tool" to tool,
            "selection" to selectionState.optInt("count"),
            "error" to this.status.message,
        )
    }

    /** Sends the state to Dart as "state". */
    fun publishState() {
        channel.invokeMethod("state", stateMap())
    }

    fun notifyChanged() {
        publishState()
        attachedViews.forEach(View::invalidate)
    }

    /** Keeps the first page in view once a document is shown. */
    fun restoreView() {
        loaded = true
        strokeView.fitToWidth()
    }

    fun scheduleSave() {}

    /** Pages from [pageIndex] on (at most six) with their ink and metadata, for the page ink cache. */
    fun prepareAnnotations(handle: Long, scaleX: Double, scaleY: Double, pageIndex: Int): LinkedHashMap<Int, Pair<JSONArray, Any?>> {
        val metadata = JSONObject(NativeCore.metadata(handle)).getJSONArray("pages")
        val prepared = LinkedHashMap<Int, Pair<JSONArray, Any?>>()
        for (page in pageIndex until min(metadata.length(), pageIndex + 6)) {
            prepared[page] = JSONArray(NativeCore.drawData(handle, page) ?: "[]") to metadata.getJSONObject(page)
        }
        return prepared
    }

    /** Forgets the annotation session and the prepared page ink. */
    fun resetSession() {
        annotationSession?.release()
        annotationSession = null
        hasAnnotationSession = false
        pageInkLists.clear()
        pageMetadata.clear()
    }

    private fun unlockPath() {
        val path = lockPath ?: return
        synchronized(lockedPaths) { lockedPaths.remove(path) }
        lockPath = null
    }

    // ---- Drawing pages ----

    private fun redraw() {
        strokeView.invalidate()
        attachedViews.forEach(View::invalidate)
    }

    fun requestRedraw(reason: Any?) {
        needsRedraw = true
        redraw()
    }

    fun invalidatePage(page: Int) {
        annotationCache.remove(page)
        redraw()
    }

    /** Draws one page scaled to fit [width] device pixels, for a page preview. */
    fun drawPage(canvas: Canvas, page: Int, width: Int, settled: Boolean) {
        drawPageAt(canvas, page, width, settled)
        prepareFrame()
        paintPage(canvas, page, width, settled)
    }

    /**
     * First pass of a frame: asks for the renders [page] needs at [width] pixels. Up to 2048 pixels
     * the whole page is rendered; wider, once settled, the visible 512-pixel tiles are too.
     */
    fun drawPageAt(canvas: Canvas, page: Int, width: Int, settled: Boolean) {
        val handle = nativeHandle
        if (handle == 0L || page !in pages.indices || width <= 0) return
        val info = pages[page]
        val baseWidth = min(width, MAX_PAGE_WIDTH)
        val base = pageCache[page]
        if (base == null || (settled && base.width < baseWidth)) {
            val height = (baseWidth * info.height / info.width).roundToInt().coerceAtLeast(1)
            val key = "$page:$baseWidth"
            request(key) { ticket -> RenderPageTask(handle, info, baseWidth, height, this, key, page, ticket) }
        }
        if (!settled || width <= MAX_PAGE_WIDTH) return
        val fullHeight = (width * info.height / info.width).roundToInt()
        val scale = width / info.width
        canvas.save()
        rotateToPage(canvas, info)
        val clip = Rect()
        canvas.getClipBounds(clip)
        canvas.restore()
        val left = floor(clip.left * scale / TILE).toInt().coerceAtLeast(0)
        val top = floor(clip.top * scale / TILE).toInt().coerceAtLeast(0)
        val right = min(ceil(clip.right * scale / TILE).toInt(), ceil(width / TILE.toDouble()).toInt())
        val bottom = min(ceil(clip.bottom * scale / TILE).toInt(), ceil(fullHeight / TILE.toDouble()).toInt())
        for (ty in top until bottom) for (tx in left until right) {
            val key = "$page:$width:${tx * TILE}:${ty * TILE}"
            if (tileCache.containsKey(key)) continue
            val tileWidth = min(TILE, width - tx * TILE)
            val tileHeight = min(TILE, fullHeight - ty * TILE)
            request(key) { _ ->
                RenderTileTask(handle, info, width, fullHeight, tx * TILE, ty * TILE, tileWidth, tileHeight, this, key, page)
            }
        }
    }

    private fun request(key: String, task: (AsyncTask) -> Runnable) {
        if (key in rendering || key in failedRenders) return
        val ticket = AsyncTask()
        rendering[key] = ticket
        pendingDraws[key] = task(ticket)
    }

    /** Between the passes: starts the renders this frame asked for. */
    fun prepareFrame() {
        paused = false
        needsRedraw = false
        startRenders()
    }

    private fun startRenders() {
        pendingDraws.values.forEach(worker::execute)
        pendingDraws.clear()
    }

    /** Second pass: paper, the rendered page or its tiles, then the annotations. */
    fun paintPage(canvas: Canvas, page: Int, width: Int, settled: Boolean) {
        if (page !in pages.indices) return
        val info = pages[page]
        canvas.save()
        rotateToPage(canvas, info)
        canvas.clipRect(0f, 0f, info.width.toFloat(), info.height.toFloat())
        if (info.paper != null) info.paper.draw(canvas, info.width, info.height) else canvas.drawColor(Color.WHITE)
        val pageRect = RectF(0f, 0f, info.width.toFloat(), info.height.toFloat())
        pageCache[page]?.let { if (info.paper == null) canvas.drawBitmap(it, null, pageRect, null) }
        if (settled && width > MAX_PAGE_WIDTH && info.paper == null) {
            val scale = (width / info.width).toFloat()
            tileCache.forEach { (key, tile) ->
                val parts = key.split(':')
                if (parts[0].toInt() != page || parts[1].toInt() != width) return@forEach
                val x = parts[2].toFloat() / scale
                val y = parts[3].toFloat() / scale
                canvas.drawBitmap(tile, null, RectF(x, y, x + tile.width / scale, y + tile.height / scale), null)
            }
        }
        annotations(page).forEach { CompatHelper.drawAnnotationForOwner(canvas, it, info, this) }
        canvas.restore()
    }

    private fun annotations(page: Int): List<JSONObject> = annotationCache.getOrPut(page) {
        val handle = nativeHandle
        val data = if (handle == 0L) null else NativeCore.drawData(handle, page)
        val array = JSONArray(data ?: "[]")
        (0 until array.length()).map(array::getJSONObject)
    }

    /** From display page units (as laid out) to unrotated page units, as StrokeView draws. */
    private fun rotateToPage(canvas: Canvas, page: PageInfo) {
        when (page.rotation % 4) {
            1 -> { canvas.translate(page.height.toFloat(), 0f); canvas.rotate(90f) }
            2 -> { canvas.translate(page.width.toFloat(), page.height.toFloat()); canvas.rotate(180f) }
            3 -> { canvas.translate(0f, page.width.toFloat()); canvas.rotate(270f) }
        }
    }

    /** A rendered page arrived; a result for another document or an older request is dropped. */
    fun pageRendered(key: String, handle: Long, page: Int, ticket: AsyncTask?, bitmap: Bitmap) {
        if (handle != nativeHandle || rendering[key] !== ticket || page !in pages.indices) {
            bitmap.recycle()
            return
        }
        rendering.remove(key)
        pageCache.put(page, bitmap)?.recycle()
        redraw()
    }

    fun tileRendered(key: String, handle: Long, bitmap: Bitmap) {
        if (handle != nativeHandle || rendering.remove(key) == null) {
            bitmap.recycle()
            return
        }
        tileCache[key] = bitmap
        // Keeps the 64 most recently drawn tiles.
        while (tileCache.size > 64) tileCache.remove(tileCache.keys.first())?.recycle()
        redraw()
    }

    /** A render failed: it is not asked for again until the pages change. */
    fun renderFailed(key: String, handle: Long) {
        if (handle != nativeHandle) return
        rendering.remove(key)
        failedRenders += key
        Log.w("QuanoLor", "Page render failed: $key")
    }

    override fun imageBitmap(id: String, width: Int, height: Int): Bitmap? = null

    // ---- Input ----

    fun activeTool(): String = tool

    fun stylusOnly(): Boolean = stylusOnly

    fun requiresTwoFingers(): Boolean = twoFingerPan && tool == "hand"

    fun unlimitedStrokes(): Boolean = unlimited

    /** Layers that take input: the annotation layer, once a document is open. */
    fun visibleLayers(): Collection<String> = if (nativeHandle != 0L && loaded) listOf("annotations") else emptyList()

    private fun toolId(): Int = when (tool) {
        "rectangle" -> 2
        "ellipse" -> 3
        "line" -> 4
        "arrow" -> 5
        "marker" -> 6
        "tape" -> 11
        "pencil" -> 13
        else -> 1
    }

    private fun style(): DoubleArray =
        doubleArrayOf(colorRgb[0], colorRgb[1], colorRgb[2], strokeWidth * if (tool == "marker" || tool == "tape") 5 else 1,
            if (tool == "marker") 0.35 else opacity)

    /** A stroke starts on [page] at a page point (fractions). */
    fun addDrawPoint(page: Int, x: Double, y: Double, seconds: Double, pressure: Double, pressurePen: Boolean) {
        val handle = nativeHandle
        if (handle == 0L || readOnly) return
        if (pressurePen) {
            NativeCore.beginPressurePen(handle, page, style(), x, y, seconds, pressure)
            previewRenderer.path.reset()
            previewRenderer.cursor = 0
        } else {
            NativeCore.begin(handle, toolId(), page, style(), x, y, pattern)
        }
        liveRibbonStamp += 1
    }

    fun addStrokePoint(x: Float, y: Float, seconds: Double, pressure: Double) {
        val handle = nativeHandle
        if (handle == 0L || readOnly) return
        if (strokeView.pressureActive) {
            NativeCore.extendPressurePen(handle, x.toDouble(), y.toDouble(), seconds, pressure)
            // The live ribbon is redrawn once the batch of samples is in.
            MainCallback(this).invoke { strokeView.invalidate() }
        } else {
            NativeCore.extend(handle, x.toDouble(), y.toDouble())
        }
        liveRibbonStamp += 1
    }

    fun commitStroke() {
        val handle = nativeHandle
        if (handle == 0L) return
        if (NativeCore.commit(handle)) documentChanged(strokeView.activePage.takeIf { it >= 0 })
    }

    /** Ends a stroke that will not be committed. */
    fun finishPendingGesture() {
        if (nativeHandle != 0L) NativeCore.cancel(nativeHandle)
    }

    /** One eraser segment on [page]; the eraser is [eraserWidth] dp wide on screen. */
    fun eraseStroke(page: Int, from: PointF, to: PointF, finish: Boolean, zoom: Float) {
        val handle = nativeHandle
        if (handle == 0L || page !in pages.indices) return
        val radius = eraserWidth / 2 * context.resources.displayMetrics.density / zoom
        val changed = NativeCore.erase(handle, page, from.x.toDouble(), from.y.toDouble(), to.x.toDouble(), to.y.toDouble(),
            radius, partialEraser, finish)
        if (finish && changed) documentChanged(page) else if (changed) invalidatePage(page)
    }

    /** A tap that draws nothing: toggles the tape under it. */
    fun finishShape(page: Int, x: Float, y: Float, zoom: Float) {
        val handle = nativeHandle
        if (handle == 0L) return
        val tolerance = 8 * context.resources.displayMetrics.density / zoom.toDouble()
        if (NativeCore.toggleTape(handle, page, x.toDouble(), y.toDouble(), tolerance)) documentChanged(page)
    }

    /** Moves the second point of a straightened shape. */
    fun moveSelected(x: Float, y: Float) {
        if (nativeHandle != 0L) NativeCore.extend(nativeHandle, x.toDouble(), y.toDouble())
    }

    // ---- Selection ----

    /** Selects at one point, or inside a rectangle or lasso, on [page]. */
    fun commitShape(page: Int, points: List<PointF>, zoom: Float) {
        val handle = nativeHandle
        if (handle == 0L) return
        val polygon = DoubleArray(points.size * 2) { if (it % 2 == 0) points[it / 2].x.toDouble() else points[it / 2].y.toDouble() }
        val tolerance = 8 * context.resources.displayMetrics.density / zoom.toDouble()
        selectionState = JSONObject(NativeCore.select(handle, page, polygon, tolerance) ?: "{}")
        redraw()
        notifyChanged()
    }

    fun selectionBounds(): RectF? {
        val bounds = selectionState.optJSONArray("bounds") ?: return null
        if (selectionState.optInt("count") == 0) return null
        return RectF(bounds.getDouble(0).toFloat(), bounds.getDouble(1).toFloat(), bounds.getDouble(2).toFloat(), bounds.getDouble(3).toFloat())
    }

    /** A selection drag ended. */
    fun finishEdit(changed: Boolean, page: Int) {
        if (changed) documentChanged(page) else refreshLayout()
    }

    /** Re-reads the selection after it moved. */
    fun refreshLayout() {
        if (nativeHandle != 0L) selectionState = JSONObject(NativeCore.selectionState(nativeHandle) ?: "{}")
    }

    fun addStickyNote(page: Int, x: Float, y: Float) {
        val handle = nativeHandle
        if (handle == 0L || readOnly) return
        NativeCore.sticky(handle, page, x.toDouble(), y.toDouble(), doubleArrayOf(colorRgb[0], colorRgb[1], colorRgb[2], 18.0))
        documentChanged(page)
    }

    // ---- Text marks (tapping with the text tool) ----

    fun addText(page: Int, x: Float, y: Float, flow: Boolean) {}

    fun startEditDrag(page: Int, point: PointF, zoom: Float) {}

    fun selectPoint(point: PointF) {}

    fun finishEditDrag() {}

    // ---- Deferred ink ----

    fun inkCompletion(): (DeferredInk, DoubleArray?) -> Unit = DeferredInkAdapter(this)

    val inputBusy: Boolean get() = strokeView.inputBusy

    /** The native side took (or refused) a deferred stroke: its outline is no longer drawn. */
    fun finishDeferredInk(accepted: Boolean, page: Int) {
        inkHandler?.finishedStrokes?.entries?.removeIf { it.value.ink.page == page }
        inkHandler?.let { root.invalidate() }
        if (accepted) documentChanged(page)
    }

    /** Puts the page's cached ink back as the native side now has it, from [count] marks on. */
    fun restorePageInk(page: Int, baseline: JSONArray, count: Int) {
        val appended = JSONArray(NativeCore.appendedMark(nativeHandle, page, count) ?: "[]")
        for (i in 0 until appended.length()) baseline.put(appended.get(i))
        pageInkLists[page] = baseline
    }

    fun reportError(error: Exception) {
        Log.w("QuanoLor", "Input failed", error)
        channel.invokeMethod("error", error.message)
    }

    fun inputFailed(error: Exception) = reportError(error)

    // ---- Lifecycle ----

    /** Ends any input in progress; [commit] keeps what was drawn so far. */
    fun stopInteraction(commit: Boolean) {
        paused = true
        if (commit) strokeView.resetInputAndCommit() else strokeView.resetInput()
    }

    fun releaseSurface(commit: Boolean) {}

    /** Closes the editor after a failure: no further work starts and the handle is given back. */
    fun close() {
        if (!closed.compareAndSet(false, true)) return
        closing = true
        val handle = nativeHandle
        nativeHandle = 0L
        unlockPath()
        if (handle != 0L) worker.execute(NativeDisposeTask(handle))
    }

    fun finishOperation() {
        taskRunning = false
    }

    fun replyWithInk(result: MethodChannel.Result, ink: ByteArray?) {
        preparingLegacy = false
        result.success(ink)
    }

    fun replyWithError(result: MethodChannel.Result, error: Exception) {
        preparingLegacy = false
        result.error("study_pdf", error.message, null)
    }

    override fun dispose() {
        if (destroyed.getAndSet(true)) return
        close()
        disposed = true
        channel.setMethodCallHandler(null)
        secureFlag.invoke(null)
        plugin.editorViews.remove(viewId)
        plugin.viewRefs.remove(viewId)
        renderer.release()
        worker.shutdown()
    }

    /** Rendered pages kept for drawing. */
    inner class Renderer {
        /** Starts the renders already asked for, so nothing waits on a frame that may not come. */
        fun flush() = startRenders()

        /** Gives back every rendered page and tile; they are rendered again when next drawn. */
        fun release() {
            pageCache.values.forEach(Bitmap::recycle)
            pageCache.clear()
            tileCache.values.forEach(Bitmap::recycle)
            tileCache.clear()
            rendering.clear()
        }
    }

    /** The document load in progress, if any. */
    inner class Loader {
        /** Drops renders that have not started. */
        fun cancel() {
            pendingDraws.keys.forEach(rendering::remove)
            pendingDraws.clear()
        }
    }

    /** A failure shown to Dart: its message and details. */
    class Status {
        @JvmField var message: Any? = null
        @JvmField var details: Map<*, *> = emptyMap<String, Any?>()

        fun fail(message: String, details: Map<*, *>) {
            this.message = message
            this.details = details
        }

        fun clear() {
            message = null
            details = emptyMap<String, Any?>()
        }
    }

    companion object {
        private const val MAX_PAGE_WIDTH = 2048
        private const val TILE = 512
        private val SELECTION_ACTIONS = listOf("delete", "duplicate", "front", "back", "lock", "unlock", "deselect")

        /** Paths open in some editor; also the monitor guarding itself. */
        @JvmField
        val lockedPaths: MutableSet<String> = mutableSetOf()

        @JvmStatic
        fun replyFailure(editor: EditorView, result: MethodChannel.Result, error: Exception, extras: Map<*, *>) {
            editor.busy = false
            result.error("study_pdf", error.message, extras)
        }
    }
}
