/*
 * Hosts one document editor as a Flutter platform view: it answers the editor's own method
 * channel, owns the document's native handle and draws pages, tiles and annotations into child
 * views. Calls arrive on the main thread through handleMethodCall; native and file work is queued
 * on a single-thread worker, and results come back as posts to the main handler, where tasks
 * compare nativeHandle, generation, revision or a ticket to drop outcomes for an earlier document
 * or request. Drawing takes two passes per frame: drawPageAt records missing renders, prepareFrame
 * starts them, and paintPage draws what has arrived, with pageRendered and tileRendered filling
 * the caches and redrawing. Edits go through the native core and end in refresh, which bumps
 * revision, drops stale caches, schedules an autosave and publishes the state. Saves, flushes and
 * checkpoints capture native state on the main thread, encode it (saves and flushes on the worker)
 * and dispose the capture afterwards.
 */
package dev.quanolor.flutter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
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
import app.async.ResultMapper
import app.camera.DelegatingCallback
import app.compat.CompatHelper
import convert.toMap
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.json.JSONArray
import org.json.JSONObject
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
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
    /**
     * closed is set once the editor stops taking work, by the dispose call or close; destroyed
     * guards dispose itself so it runs once.
     */
    @JvmField val closed = AtomicBoolean(false)
    @JvmField val destroyed = AtomicBoolean(false)
    @JvmField var closing = false
    @JvmField var disposed = false
    @JvmField var paused = false
    /**
     * Set while dispose, a page preparation or a photo insert runs; finishOperation and
     * snapshotResult clear it.
     */
    @JvmField var taskRunning = false
    @JvmField var preparingLegacy = false

    // Document state. The worker hands a new handle over through provisionalHandle.
    @JvmField var nativeHandle = 0L
    @JvmField val provisionalHandle = AtomicLong(0)
    /**
     * The open document's sealed local store; journal calls need it, and saves write their
     * recovery record into it when set.
     */
    @JvmField var document: SealedAnnotationStore? = null
    @JvmField var annotationSession: AnnotationSession? = null
    @JvmField var hasAnnotationSession = false
    /**
     * busy makes a second open or prepareSession fail until the worker's answer clears it, as
     * replyFailure does.
     */
    @JvmField var busy = false
    @JvmField var loaded = false
    @JvmField var readOnly = false
    @JvmField var preview = false
    @JvmField var objectPreview = false
    @JvmField var plainStorage = false
    /**
     * revision counts changes since open; savedRevision is the last one saved, and a save call at
     * or below it answers at once.
     */
    @JvmField var revision = 0L
    @JvmField var savedRevision = 0L
    @JvmField var source = "new"
    /**
     * Sent to Dart as is; startSave sets "saving", and while it reads "failed" flushPendingSave
     * starts no save.
     */
    @JvmField var saveState = "saved"
    /**
     * The path this editor holds in lockedPaths; unlockPath gives it back.
     */
    @JvmField var lockPath: String? = null
    @JvmField val status = Status()
    @JvmField var pages: List<PageInfo> = emptyList()
    /**
     * refresh keeps currentPage within the page list; with no pages it stays 0.
     */
    @JvmField var currentPage = 0
    /** The page being prepared or edited, with the document, layer and revision it was asked for. */
    @JvmField var activePage = -1
    @JvmField var activeDocumentId = 0L
    @JvmField var activeLayerId = 0L
    @JvmField var activeRevision = 0
    // Reset before the session retains a legacy recovery.
    @JvmField var restoredLegacyHandle = -1L
    @JvmField var restoredLegacyStateVersion: Any? = null
    /**
     * pendingReset and resetRequested carry a resetTool call until finishToolReset applies it.
     */
    @JvmField var pendingReset = false
    private var resetRequested = false
    @JvmField var selectedPage = -1
    /**
     * The native selection as JSON; stateMap reads its count, selectionBounds its bounds, and an
     * empty object means nothing is selected.
     */
    @JvmField var selectionState = JSONObject()
    /** Ink and metadata of recently prepared pages, at most six. */
    @JvmField val pageInkLists = LinkedHashMap<Int, JSONArray>()
    @JvmField val pageMetadata = mutableMapOf<Int, Any?>()
    @JvmField val pipeline = PipelineStateTracker()
    @JvmField val frameTimer = FrameTimingRecorder()

    // Tool settings, set through "setTool".
    @JvmField var tool = "pen"
    /**
     * applyToolReset restores this color and the other drawing defaults below.
     */
    @JvmField var colorRgb = doubleArrayOf(0.1, 0.1, 0.1)
    @JvmField var colorEnabled = true
    @JvmField var strokeWidth = 2.0
    @JvmField var opacity = 1.0
    @JvmField var pattern = 0
    /**
     * Read once in init: any mode but legacy adds the ink layers, so changing inputMode later
     * through setTool neither adds nor removes them.
     */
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
    @JvmField var markEditor: MarkEditor? = null
    /**
     * Character offset where a drag in the mark editor began; -1 while no drag runs.
     */
    private var editDragStart = -1
    /** Whether the editor's view is in a window. */
    @JvmField var attached = false
    val detached: Boolean get() = !attached
    /** Source-text selection is off for previews. */
    @JvmField var sourceTextBlocked = false
    /** Counts documents opened in this editor, so work for an earlier one is recognised. */
    @JvmField var generation = 0
    // Operations waiting for a checkpoint of the state they act on.
    @JvmField var pendingOperationIndex = -1
    /**
     * Each checkpoint call appends its selection here; pendingOperationIndex points at the latest
     * one.
     */
    @JvmField val pendingOperations = mutableListOf<JSONArray>()
    @JvmField var inputPending = false
    @JvmField var checkpointMode = "snapshot"
    /** The photo pick waiting for its photo, and the photo's bytes once picked. */
    @JvmField var pendingPhotoResult: MethodChannel.Result? = null
    @JvmField var pendingPhotoBytes: ByteArray? = null
    /** Encoded checkpoints by id. */
    @JvmField val checkpoints = mutableMapOf<String, ByteArray>()
    // Saving: autosave after changes, waiters answered once their revision is saved.
    @JvmField var autoSave = false
    /**
     * Keeps a second save from starting until the running one's outcome is posted back.
     */
    @JvmField var saveInProgress = false
    @JvmField val saveErrorState = Status()
    /**
     * Each waiter pairs the revision it needs with the call to answer.
     */
    @JvmField val saveWaiters = mutableListOf<Pair<Number, MethodChannel.Result>>()
    /**
     * One Runnable instance, so scheduleSave can remove the earlier post before posting again.
     */
    private val saveTask = Runnable { startSave() }
    // Thumbnails: PNG bytes by page (at most 8 MiB), and the callers waiting on a page being drawn.
    @JvmField internal val thumbnailCache = SizedLruCache(8 * 1024 * 1024, 1)
    // Image annotations' bitmaps by image id, loaded on the worker for the current renderGeneration.
    @JvmField internal val renderedImages = SizedLruCache(32 * 1024 * 1024, 0)
    /**
     * Image keys being loaded and keys that failed; closeDocument clears both, so a new document
     * tries every image afresh.
     */
    @JvmField val pendingImageKeys = mutableSetOf<String>()
    @JvmField val failedImageKeys = mutableSetOf<String>()
    /**
     * closeDocument raises renderGeneration, so image work started for the earlier document can be
     * told apart.
     */
    @JvmField var renderGeneration = 0
    /** Set once the editor gave its resources back. */
    @JvmField var released = false
    private val imageLoader = BitmapLoadFunction(3, this, EditorView::class.java, "imageBitmap",
        "imageBitmap(Ljava/lang/String;II)Landroid/graphics/Bitmap;", 0)
    /** Sync-journal calls not answered yet. */
    @JvmField var pendingJournalOps = 0
    /**
     * Counts by failure kind, filled by recordFailure and reported under "failures" by
     * pipelineState.
     */
    private val failureCounts = mutableMapOf<String, Int>()
    /**
     * Callers waiting for one page's thumbnail; a request for a page already being drawn joins its
     * list instead of drawing again.
     */
    @JvmField val thumbnailRequests = mutableMapOf<Int, ArrayList<MethodChannel.Result>>()
    /** Counts page layout changes, which make thumbnails being drawn stale. */
    @JvmField var layoutRevision = 0
    // Search: one native page search at a time; the step waiting for it is searchCallback.
    @JvmField var searching = false
    @JvmField var searchCallback: SearchContinuation? = null
    /** The current search: its request number and the call to answer. */
    @JvmField var activeSearch: Pair<Int, MethodChannel.Result>? = null
    /**
     * Numbers searches, so a step of a replaced search finds its number no longer current.
     */
    private var searchSerial = 0
    @JvmField var frozen = false
    /**
     * Rises with every stroke start and every point added, so it changes whenever the live stroke
     * does.
     */
    @JvmField var liveRibbonStamp = 0L
    @JvmField var needsRedraw = false

    // Insets Flutter draws over the editor, in view pixels.
    @JvmField var topInsetPx = 0f
    @JvmField var bottomInsetPx = 0f

    /** Page previews drawing this editor's pages. */
    @JvmField val attachedViews = mutableListOf<View>()
    @JvmField var multiFingerGestures = true
    private val secureFlag = SecureFlagCallback(plugin, viewId)
    /**
     * Each editor talks to Dart on a channel named after its own view id, so several editors can
     * be open side by side.
     */
    private val channel = MethodChannel(messenger, "study_pdf/editor/$viewId")
    @JvmField val strokeView = StrokeView(context, this)
    /** Two-finger gestures over any child: a pinch zooms the pages, a drag scrolls them. */
    @JvmField val gestureDetector = MultiFingerGestures()
    private val inkView = InProgressStrokesView(context)
    @JvmField var inkHandler: InkTouchHandler? = null
    @JvmField val previewRenderer = PreviewPathRenderer(InkUpdateCallback(this))
    /**
     * The view handed to Flutter; the stroke view, ink view and overlay are stacked in it in the
     * order they are added.
     */
    private val root = MultiFingerFrameLayout(context, this)

    // Rendered pages and tiles, keyed by "page:width" and "page:width:left:top".
    @JvmField val pageCache = LinkedHashMap<Int, Bitmap>()
    /**
     * Access-ordered, so the first key is the least recently used tile when tileRendered trims to
     * 64.
     */
    @JvmField val tileCache = LinkedHashMap<String, Bitmap>(16, 0.75f, true)
    /**
     * The ticket of each render being waited on, by key; a page result is kept only while its
     * ticket is still here.
     */
    private val rendering = mutableMapOf<String, AsyncTask>()
    /**
     * Keys whose render failed; they are not asked for again until refresh sees the layout change
     * or the document closes.
     */
    private val failedRenders = mutableSetOf<String>()
    /** Renders asked for by this frame's drawPageAt calls, started by prepareFrame. */
    @JvmField val pendingDraws = LinkedHashMap<String, Runnable>()
    /**
     * Annotation draw data by page, parsed from the native core on first paint and dropped when
     * that page changes.
     */
    private val annotationCache = mutableMapOf<Int, List<JSONObject>>()
    @JvmField val renderer = Renderer()
    @JvmField val loader = Loader()
    /** The editor draws into ordinary views and holds no surface of its own. */
    @JvmField val hasSurface = false

    init {
        channel.setMethodCallHandler(DelegatingCallback(this, 2))
        // -1 is MATCH_PARENT for both sides, so each child fills root.
        root.addView(strokeView, FrameLayout.LayoutParams(-1, -1))
        // Frame timing runs while the view is in a window and stops when it leaves.
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                attached = true
                frameTimer.start(FRAME_TIMING_WINDOW_MS)
            }

            override fun onViewDetachedFromWindow(view: View) {
                attached = false
                frameTimer.stop()
            }
        })
        if (inputMode != "legacy") {
            val handler = InkTouchHandler(this, root, inkView)
            inkHandler = handler
            root.addView(inkView, FrameLayout.LayoutParams(-1, -1))
            root.addView(OverlayView(context, handler), FrameLayout.LayoutParams(-1, -1))
        }
    }

    override fun getView(): View = root

    /**
     * Runs on the main thread for each channel call; every branch answers result itself or hands
     * it to a task that does. An exception from any branch, such as a wrong argument type or a
     * missing required argument read with !!, reaches Dart as a study_pdf error with its message.
     */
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
                    // Insets arrive in logical pixels and are stored in device pixels: top 24 at
                    // density 2.75 gives 66.
                    val density = context.resources.displayMetrics.density
                    topInsetPx = ((call.argument<Number>("top")?.toFloat()) ?: 0f) * density
                    bottomInsetPx = ((call.argument<Number>("bottom")?.toFloat()) ?: 0f) * density
                    strokeView.recomputeLayout()
                    result.success(null)
                }
                "goToPage" -> {
                    strokeView.scrollToPage(call.argument<Number>("page")!!.toInt())
                    result.success(stateMap())
                }
                "undo", "redo" -> {
                    // With no document open, undo and redo answer false without calling the native
                    // side.
                    val changed = nativeHandle != 0L && NativeCore.history(nativeHandle, call.method == "redo")
                    if (changed) documentChanged(null)
                    result.success(changed)
                }
                "selectionStyle" -> {
                    // Slots are red, green, blue, width and opacity; a slot no argument fills
                    // stays -1. A longer color list spills into slots 3 and 4 before width and
                    // opacity are applied.
                    val style = doubleArrayOf(-1.0, -1.0, -1.0, -1.0, -1.0)
                    (call.argument<List<*>>("color"))?.forEachIndexed { i, c -> style[i] = (c as Number).toDouble() }
                    call.argument<Number>("width")?.let { style[3] = it.toDouble() }
                    call.argument<Number>("opacity")?.let { style[4] = it.toDouble() }
                    // edit refreshes only the selection's page, or every page when the selection
                    // has no page (-1).
                    result.success(edit(selectionState.optInt("page", -1)) { NativeCore.selectionStyle(it, style) })
                }
                "selectionAction" -> {
                    // The action's index in SELECTION_ACTIONS is what the native side receives:
                    // delete is 0 and deselect 6.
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
                    // Only the numbers given are passed, in this fixed order; absent ones are
                    // dropped rather than defaulted, so the array may have fewer than eight
                    // entries.
                    val values = listOf("width", "height", "kind", "spacing", "margin", "weight", "background", "line")
                        .mapNotNull { call.argument<Number>(it)?.toDouble() }.toDoubleArray()
                    // edit(null) refreshes every page, as an insertion shifts page indexes, and an
                    // insert always counts as a change.
                    result.success(edit(null) { NativeCore.insertPage(it, after, values); true })
                }
                "bookmark" -> {
                    val page = call.argument<Number>("page")?.toInt() ?: currentPage
                    result.success(edit(null) { NativeCore.bookmark(it, page, call.argument<Boolean>("enabled") == true) })
                }
                "resetTool" -> {
                    // Input in progress is committed before the reset; the reply then waits for a
                    // worker round trip, since a task queued now runs after all native work
                    // already queued.
                    strokeView.resetInputAndCommit()
                    pendingReset = true
                    resetRequested = call.argument<Boolean>("reset") != false
                    activePage = currentPage
                    val reply = ToolResetResult(this, result, activePage, resetRequested)
                    // Answers once the native work queued before the reset has run.
                    worker.execute {
                        // The answer is posted back to the main thread; an editor closed meanwhile
                        // answers an error instead.
                        mainHandler.post {
                            if (closed.get()) reply.error("study_pdf", "Editor closed", null) else reply.success(null)
                        }
                    }
                }
                "textStart" -> {
                    // page and y are required; x defaults to 0, and a flow mark uses only y.
                    addText(call.argument<Number>("page")!!.toInt(), call.argument<Number>("x")?.toFloat() ?: 0f,
                        call.argument<Number>("y")!!.toFloat(), call.argument<Boolean>("flow") == true)
                    // Answers whether a mark editor is now open; addText does nothing on a
                    // read-only editor, a closed document or a page out of range.
                    result.success(markEditor != null)
                }
                "textRead" -> result.success(if (markEditor == null) null else JSONObject(NativeCore.textRead(nativeHandle)).toMap())
                "textFormat" -> {
                    // Formatting needs an open mark; the mark is read back afterwards so the
                    // editor field shows the new formatting.
                    check(markEditor != null) { "No text mark is being edited" }
                    val values = call.argument<List<*>>("values").orEmpty().map { (it as Number).toDouble() }.toDoubleArray()
                    NativeCore.textFormat(nativeHandle, call.argument<Number>("kind")!!.toInt(), values, call.argument<String>("family") ?: "")
                    markEditor?.update(JSONObject(NativeCore.textRead(nativeHandle)))
                    result.success(true)
                }
                "textStyle" -> result.success((PdfViewActionTask(this@EditorView, 0).invoke() as JSONObject).toMap())
                "textFinish" -> result.success(finishText(call.argument<Boolean>("accept") != false))
                "search" -> search(call.argument<String>("query") ?: "", result)
                "sourceTextSelect" -> selectSourceText(call.argument<Number>("page")!!.toInt(),
                    call.argument<Number>("x")!!.toDouble(), call.argument<Number>("y")!!.toDouble(), result)
                "sourceTextState" -> result.success(sourceSelectionState())
                "sourceTextCopy" -> result.success(sourceSelection.selectedText(call.argument<String>("key") ?: ""))
                "sourceTextHighlight" -> {
                    // Without a color a fixed default is used, and opacity defaults to 0.4; the
                    // style passed on is the color followed by the opacity.
                    val color = call.argument<List<*>>("color")?.map { (it as Number).toDouble() } ?: listOf(1.0, 0.9, 0.2)
                    val style = (color + (call.argument<Number>("opacity")?.toDouble() ?: 0.4)).toDoubleArray()
                    // The page is read before highlight runs, so the refresh targets the page the
                    // selection was on.
                    val page = sourceSelection.pageIndex
                    val added = sourceSelection.highlight(call.argument<String>("key") ?: "", style)
                    if (added) documentChanged(page)
                    result.success(added)
                }
                "sourceTextComment" -> {
                    val selection = sourceSelection
                    // requireSelection checks the key against the current selection before the
                    // comment is added with the range's token.
                    selection.requireSelection(call.argument<String>("key") ?: "")
                    val page = selection.pageIndex
                    val added = NativeCore.sourceTextComment(selection.reader!!.handle, selection.range!!.token, call.argument<String>("text") ?: "")
                    // The selection is reset after the comment call, whether or not anything was
                    // added.
                    selection.reset(false)
                    if (added) documentChanged(page)
                    result.success(added)
                }
                "sourceTextAnchors" -> {
                    NativeCore.sourceTextAnchors(nativeHandle, call.argument<Boolean>("enabled") == true)
                    result.success(null)
                }
                "sourceTextClear" -> {
                    sourceSelection.reset(true)
                    result.success(null)
                }
                "annotationQuery" -> result.success(JSONObject(NativeCore.annotationQuery(nativeHandle, call.argument<String>("query") ?: "",
                    call.argument<Number>("kind")?.toInt() ?: 0, call.argument<Number>("page")?.toInt() ?: -1,
                    call.argument<Number>("limit")?.toInt() ?: 100)).toMap())
                "clearAnnotationQuery" -> {
                    NativeCore.clearAnnotationQuery(nativeHandle)
                    result.success(null)
                }
                "annotationTarget" -> {
                    val token = call.argument<String>("token")!!
                    // The target's page is scrolled to when it is a valid index, and the token is
                    // echoed in the answer.
                    val target = JSONObject(NativeCore.annotationTarget(nativeHandle, token,
                        call.argument<Number>("index")!!.toInt(), call.argument<Boolean>("resolveSource") == true)).put("token", token)
                    target.optInt("page", -1).takeIf { it in pages.indices }?.let(strokeView::scrollToPage)
                    result.success(target.toMap())
                }
                "acceptAnnotationTarget" -> {
                    NativeCore.acceptAnnotationTarget(nativeHandle, call.argument<String>("token")!!)
                    // Accepting a target can move marks, so selection, drawing and Dart's state
                    // are all refreshed.
                    refreshLayout()
                    redraw()
                    notifyChanged()
                    result.success(selectionState.toMap())
                }
                "cancelAnnotationNavigation" -> {
                    NativeCore.cancelAnnotationNavigation(nativeHandle)
                    result.success(null)
                }
                "thumbnail" -> thumbnail(call.argument<Number>("page")!!.toInt(), result)
                "flush" -> flush(result)
                "save" -> {
                    // Without a revision the current one is awaited; a revision already saved
                    // answers at once with saveResult.
                    val target = call.argument<Number>("revision")?.toLong() ?: revision
                    if (savedRevision >= target) result.success(saveResult()) else {
                        // The waiter is answered when a save reaches its revision; startSave
                        // returns at once if a save is already running.
                        saveWaiters += target to result
                        startSave()
                    }
                }
                "checkpoint" -> {
                    // The selection is queued and marked as the latest before the checkpoint is
                    // taken.
                    pendingOperations += JSONArray(call.argument<List<*>>("selection").orEmpty())
                    pendingOperationIndex = pendingOperations.lastIndex
                    checkpointMode = call.argument<String>("mode") ?: "snapshot"
                    // The bytes are removed from checkpoints as they are returned, so each
                    // checkpoint is handed out once; a null id answers null bytes.
                    val id = PdfViewActionTask(this, 2).invoke() as String?
                    result.success(mapOf("id" to id, "bytes" to id?.let(checkpoints::remove)))
                }
                "prepareSession" -> prepareSession(call.arguments as Map<*, *>, result)
                "annotation" -> annotationOperation(call.arguments as Map<*, *>, result)
                "preparePage" -> preparePage(call.arguments as Map<*, *>, result)
                "readJournal" -> journal(null, result)
                "writeJournal" -> journal(call.arguments as Map<*, *>, result)
                "prepareLegacy" -> prepareLegacy(call.arguments as Map<*, *>, result)
                "pickPhoto" -> pickPhoto(result)
                "startFrameTimings" -> {
                    frameTimer.start(call.argument<Number>("durationMs")?.toLong() ?: FRAME_TIMING_WINDOW_MS)
                    result.success(null)
                }
                "stopFrameTimings" -> {
                    frameTimer.stop()
                    result.success(null)
                }
                "frameTimings" -> result.success(frameTimer.snapshot(mapOf(
                    "javaBytes" to Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() },
                    "nativeBytes" to android.os.Debug.getNativeHeapAllocatedSize(),
                )))
                "pipelineState" -> result.success(pipeline.snapshot() + ("failures" to failureCounts.toMap()))
                "setSecure" -> {
                    secureFlag.invoke(call.argument<Boolean>("enabled"))
                    result.success(null)
                }
                "dispose" -> {
                    // The handle is cleared and the editor closed right away, so no later call
                    // reaches the native document; the handle is then given back on the worker
                    // after the work already queued, by a task that also gets this call to answer.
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
        // An open while another open or prepareSession runs fails at once.
        check(!busy) { "Editor is busy" }
        val pdf = args["pdf"] as? ByteArray ?: throw IllegalArgumentException("Missing PDF bytes")
        val path = args["path"] as? String
        // lockedPaths is shared by all editors, so the check and add run under its monitor; a path
        // held elsewhere fails the open before any state changes.
        if (path != null) synchronized(lockedPaths) {
            check(lockedPaths.add(path)) { "Document is open in another editor" }
        }
        // Only once the new path is claimed are the old path and the old document given up.
        unlockPath()
        lockPath = path
        closeDocument()
        busy = true
        loaded = false
        readOnly = args["readOnly"] == true
        preview = args["preview"] == true
        objectPreview = args["objectPreview"] == true
        plainStorage = args["plainStorage"] == true
        autoSave = args["autoSave"] == true
        sourceTextBlocked = preview
        generation += 1
        status.clear()
        pipeline.reset()
        // Without documentId the fixed name "document" is used.
        val documentId = args["documentId"] as? String ?: "document"
        // The open task gets the whole argument map as well as the fields read from it, and
        // answers result.
        worker.execute(
            NativeOpenTask(
                this, annotationSession, documentId, args["revisionId"] as? String ?: "",
                pdf, args["recovery"], args, args["snapshot"] as? ByteArray, args["legacy"] as? ByteArray,
                args["previewKeys"] as? Map<*, *>, 1.0, 1.0, result,
            ),
        )
    }

    /** Gives back the open document's handle and everything drawn or loaded for it. */
    private fun closeDocument() {
        // Input in progress is dropped, not committed, before the handle goes.
        strokeView.resetInput()
        sourceSelection.reset(false)
        val handle = nativeHandle
        nativeHandle = 0L
        // The handle is freed on the worker, so this runs after any native task still queued for
        // it.
        if (handle != 0L) worker.execute(NativeDisposeTask(handle))
        renderer.release()
        failedRenders.clear()
        annotationCache.clear()
        thumbnailCache.evictAll()
        renderedImages.evictAll()
        pendingImageKeys.clear()
        failedImageKeys.clear()
        // Image work started for the closed document now carries an older renderGeneration than
        // the editor.
        renderGeneration += 1
        selectionState = JSONObject()
    }

    /** Runs one editing call on the open document; a change refreshes [page] (or every page) and the state. */
    private fun edit(page: Int?, change: (Long) -> Boolean): Boolean {
        val handle = nativeHandle
        // A read-only editor or a closed document answers false without calling change.
        if (handle == 0L || readOnly) return false
        val changed = change(handle)
        // A negative page means no single page, so every page is refreshed.
        if (changed) documentChanged(page?.takeIf { it >= 0 })
        return changed
    }

    /** Ends a tool reset: the reset asked for is applied, and the caller gets the state. */
    fun finishToolReset(result: MethodChannel.Result) {
        // Only the first call after resetTool applies the reset; later calls just answer the
        // state.
        if (pendingReset) {
            pendingReset = false
            applyToolReset(resetRequested)
        }
        result.success(stateMap())
    }

    /** Drops input in progress; [reset] also puts the tool settings back to their defaults. */
    fun applyToolReset(reset: Boolean) {
        strokeView.resetInput()
        // Without reset the tool settings stay; only the input in progress is dropped.
        if (!reset) return
        tool = "pen"
        colorRgb = doubleArrayOf(0.1, 0.1, 0.1)
        strokeWidth = 2.0
        opacity = 1.0
        pattern = 0
        notifyChanged()
    }

    /**
     * Only keys present with the right type change a setting: {"width": "3"} is ignored, as a
     * string is not a Number. A color list needs at least three numbers, and any eraser string
     * other than "partial" turns partialEraser off.
     */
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
        // Input in progress is dropped so the next stroke starts with the new settings.
        strokeView.resetInput()
    }

    // ---- Document state ----

    /** Re-reads pages and status from the native document; [changed] marks a document change on [page]. */
    @JvmOverloads
    fun refresh(changed: Boolean = false, page: Int? = null) {
        val handle = nativeHandle
        if (handle == 0L) return
        // The page list is rebuilt from the native metadata on every refresh.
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
        // After deleting the last of five pages, currentPage 4 becomes 3; an empty document keeps
        // 0.
        currentPage = currentPage.coerceIn(0, maxOf(0, pages.size - 1))
        if (previous != pages) {
            // Page sizes or order changed: renders of the old layout no longer fit.
            pageCache.values.forEach(Bitmap::recycle)
            pageCache.clear()
            tileCache.values.forEach(Bitmap::recycle)
            tileCache.clear()
            failedRenders.clear()
            layoutRevision += 1
            strokeView.recomputeLayout()
        }
        // A given page drops only its own annotations and thumbnail; without one, all of them go.
        if (page == null) annotationCache.clear() else annotationCache.remove(page)
        // Only changes bump revision; a plain refresh redraws without scheduling a save or
        // publishing the state.
        if (changed) revision += 1
        if (page == null) thumbnailCache.evictAll() else thumbnailCache.remove(page)
        redraw()
        if (!changed) return
        scheduleSave()
        // An edit can change what is selected, so the selection is read again; a null from the
        // native side becomes an empty selection.
        selectionState = JSONObject(NativeCore.selectionState(handle) ?: "{}")
        notifyChanged()
    }

    private fun documentChanged(page: Int?) = refresh(true, page)

    fun stateMap(): Map<String, Any?> {
        // canUndo and canRedo come from native status; with no document open both read false.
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

    // ---- Saving ----

    /** An autosave runs a moment after the last change. */
    fun scheduleSave() {
        // Autosave runs only when asked for at open, on a writable open document.
        if (!autoSave || readOnly || nativeHandle == 0L) return
        // Removing the earlier post first pushes the save back on each change: five changes 200 ms
        // apart give one save about a second after the last.
        mainHandler.removeCallbacks(saveTask)
        mainHandler.postDelayed(saveTask, SAVE_DELAY_MS)
    }

    /** Encodes the current state on the worker and keeps it as the document's local recovery. */
    private fun startSave() {
        val handle = nativeHandle
        if (handle == 0L || saveInProgress) return
        saveInProgress = true
        saveState = "saving"
        // The revision and the capture are taken together on the main thread, so the encoded bytes
        // belong to requested even if edits follow while the worker encodes.
        val requested = revision
        val captured = frameTimer.measure("checkpointCapture") { NativeCore.capture(handle) } as Long
        // The store and the session are read now, on the main thread, and handed to the worker.
        val cache = CacheState(document)
        val session = annotationSession
        onSaveStateChanged()
        worker.execute {
            val failure = Ref.ObjectRef<Throwable?>()
            // stage starts at snapshot_encode and is wrapped in the progress callback, through
            // which encodeSnapshot reports recovery_write; a failure's details name the stage that
            // was running.
            val stage = Ref.ObjectRef<String>().apply { element = "snapshot_encode" }
            var details: LinkedHashMap<String, Any?>? = null
            try {
                encodeSnapshot(requested, captured, cache, session, StringCaptureCallback(0, stage))
            } catch (e: Exception) {
                failure.element = e
                details = LinkedHashMap(AnnotationFailureMapper.stageFailure(stage.element, e))
            }
            // Success or failure, the outcome goes back to the main thread in one post.
            mainHandler.post(DeferredTask2(this, failure, requested, details, 0))
        }
    }

    /**
     * Encodes a captured state (the object store's, when [objects] is given), keeps it in the local
     * store as recovery for [revision], and gives the capture back.
     */
    fun encodeSnapshot(revision: Long, captured: Long, cache: CacheState, objects: AnnotationSession?, progress: (String) -> Unit): ByteArray {
        try {
            // A null encoding is raised as an error, reported like any other failure.
            val bytes = frameTimer.measure("checkpointEncode") { DeferredEncoder(objects, 1, captured).invoke() } as ByteArray?
                ?: error("Snapshot could not be encoded")
            // With no store the bytes are returned without writing a recovery record.
            val store = cache.store ?: return bytes
            progress("recovery_write")
            frameTimer.measure("encryptedSave") {
                // The record is the revision as eight big-endian bytes followed by the encoded
                // state: revision 3 starts with seven zero bytes, then 3.
                store.writeRecord(16_777_224, "recovery", ByteBuffer.allocate(8).putLong(revision).array() + bytes)
            }
            return bytes
        } finally {
            // The capture is disposed on every path: success, early return or exception.
            NativeCore.dispose(captured)
        }
    }

    fun saveResult(): Map<String, Any?> = mapOf("revision" to savedRevision, "saveState" to saveState)

    fun onSaveStateChanged() = publishState()

    /** A change made while the last save ran is saved next; a failed save waits for the next change. */
    fun flushPendingSave() {
        if (savedRevision < revision && saveState != "failed") startSave()
    }

    fun cancelPendingSave() {
        mainHandler.removeCallbacks(saveTask)
    }

    /** Encodes the state now and answers {bytes, revision}; the bytes reopen it as `snapshot`. */
    private fun flush(result: MethodChannel.Result) {
        // Input in progress is committed so the flushed state includes it; with no document open
        // the call fails.
        strokeView.resetInputAndCommit()
        val handle = nativeHandle
        check(handle != 0L) { "No document is open" }
        val captured = NativeCore.capture(handle)
        worker.execute(SnapshotEncodeTask(null, this, revision, captured, CacheState(document), result))
    }

    // ---- Thumbnails ----

    private fun thumbnail(page: Int, result: MethodChannel.Result) {
        require(page in pages.indices) { "No such page" }
        (thumbnailCache.get(page) as ByteArray?)?.let { return result.success(it) }
        // A page already being drawn gains one more waiter, and all waiters get the same answer.
        thumbnailRequests[page]?.let { it += result; return }
        val waiting = arrayListOf(result)
        thumbnailRequests[page] = waiting
        // The task takes layoutRevision and revision as they are now, to tell whether the page
        // changed while it drew.
        worker.execute(ThumbnailRenderTask(pages[page], nativeHandle, page, this, layoutRevision, revision, waiting))
    }

    /** Pages from [pageIndex] on (at most six) with their ink and metadata, for the page ink cache. */
    fun prepareAnnotations(handle: Long, scaleX: Double, scaleY: Double, pageIndex: Int): LinkedHashMap<Int, Pair<JSONArray, Any?>> {
        val metadata = JSONObject(NativeCore.metadata(handle)).getJSONArray("pages")
        val prepared = LinkedHashMap<Int, Pair<JSONArray, Any?>>()
        // At most six pages from pageIndex, fewer near the end: from page 8 of 10 only pages 8 and
        // 9.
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
        // The whole-page render is capped at 2048 pixels wide; a 3000-pixel view renders the base
        // at 2048 and adds tiles on top.
        val baseWidth = min(width, MAX_PAGE_WIDTH)
        val base = pageCache[page]
        // A base render is asked for when none is cached, or, once settled, when the cached one is
        // narrower than needed; while moving, a narrower one is reused.
        if (base == null || (settled && base.width < baseWidth)) {
            // Height keeps the page's aspect: 1000 pixels wide for a 612 by 792 page gives 1294.
            val height = (baseWidth * info.height / info.width).roundToInt().coerceAtLeast(1)
            val key = "$page:$baseWidth"
            request(key) { ticket -> RenderPageTask(handle, info, baseWidth, height, this, key, page, ticket) }
        }
        // Tiles are only needed once settled and wider than 2048 pixels.
        if (!settled || width <= MAX_PAGE_WIDTH) return
        val fullHeight = (width * info.height / info.width).roundToInt()
        // Pixels per page unit at this width.
        val scale = width / info.width
        // The clip is read in page units under the same rotation paintPage applies, then the
        // canvas is put back.
        canvas.save()
        rotateToPage(canvas, info)
        val clip = Rect()
        canvas.getClipBounds(clip)
        canvas.restore()
        // Clip edges in pixels divided by the 512-pixel tile give the visible columns and rows: a
        // clip from 100 to 400 units at scale 5 spans pixels 500 to 2000, columns 0 to 3.
        val left = floor(clip.left * scale / TILE).toInt().coerceAtLeast(0)
        val top = floor(clip.top * scale / TILE).toInt().coerceAtLeast(0)
        // Far edges are capped at the page's tile count, so no tile starts past the page.
        val right = min(ceil(clip.right * scale / TILE).toInt(), ceil(width / TILE.toDouble()).toInt())
        val bottom = min(ceil(clip.bottom * scale / TILE).toInt(), ceil(fullHeight / TILE.toDouble()).toInt())
        for (ty in top until bottom) for (tx in left until right) {
            val key = "$page:$width:${tx * TILE}:${ty * TILE}"
            if (tileCache.containsKey(key)) continue
            // Edge tiles are cut to what is left of the page: width 3000 leaves 440 pixels for
            // column 5.
            val tileWidth = min(TILE, width - tx * TILE)
            val tileHeight = min(TILE, fullHeight - ty * TILE)
            // Tile tasks take no ticket; tileRendered matches them by key alone.
            request(key) { _ ->
                RenderTileTask(handle, info, width, fullHeight, tx * TILE, ty * TILE, tileWidth, tileHeight, this, key, page)
            }
        }
    }

    private fun request(key: String, task: (AsyncTask) -> Runnable) {
        // A key already rendering, or known to fail, is not asked for again.
        if (key in rendering || key in failedRenders) return
        val ticket = AsyncTask()
        rendering[key] = ticket
        // The render is only recorded here; prepareFrame starts it.
        pendingDraws[key] = task(ticket)
    }

    /** Between the passes: starts the renders this frame asked for. */
    fun prepareFrame() {
        paused = false
        needsRedraw = false
        startRenders()
    }

    private fun startRenders() {
        // Tasks go to the worker in the order they were asked for.
        pendingDraws.values.forEach(worker::execute)
        pendingDraws.clear()
    }

    /** Second pass: paper, the rendered page or its tiles, then the annotations. */
    fun paintPage(canvas: Canvas, page: Int, width: Int, settled: Boolean) {
        if (page !in pages.indices) return
        val info = pages[page]
        canvas.save()
        rotateToPage(canvas, info)
        // Everything drawn below is clipped to the page.
        canvas.clipRect(0f, 0f, info.width.toFloat(), info.height.toFloat())
        // A paper page draws its ruling and no rendered PDF page; any other page starts white
        // beneath its render.
        if (info.paper != null) info.paper.draw(canvas, info.width, info.height) else canvas.drawColor(Color.WHITE)
        val pageRect = RectF(0f, 0f, info.width.toFloat(), info.height.toFloat())
        // The base render is stretched over the whole page; tiles are drawn over it, each placed
        // at the pixel offset in its key divided by the scale.
        pageCache[page]?.let { if (info.paper == null) canvas.drawBitmap(it, null, pageRect, null) }
        if (settled && width > MAX_PAGE_WIDTH && info.paper == null) {
            val scale = (width / info.width).toFloat()
            tileCache.forEach { (key, tile) ->
                val parts = key.split(':')
                // Tiles for other pages or other widths are skipped, so tiles left from an earlier
                // zoom never show.
                if (parts[0].toInt() != page || parts[1].toInt() != width) return@forEach
                val x = parts[2].toFloat() / scale
                val y = parts[3].toFloat() / scale
                canvas.drawBitmap(tile, null, RectF(x, y, x + tile.width / scale, y + tile.height / scale), null)
            }
        }
        // A mark being edited shows in its editor's field instead.
        val editedId = markEditor?.takeIf { it.page == page }?.markId
        annotations(page).forEach { if (it.optString("id") != editedId || editedId == null) CompatHelper.drawAnnotationForOwner(canvas, it, info, this) }
        canvas.restore()
    }

    /**
     * Parsed on first use and cached per page; with no document open the page has no annotations.
     */
    private fun annotations(page: Int): List<JSONObject> = annotationCache.getOrPut(page) {
        val handle = nativeHandle
        val data = if (handle == 0L) null else NativeCore.drawData(handle, page)
        val array = JSONArray(data ?: "[]")
        (0 until array.length()).map(array::getJSONObject)
    }

    /** From display page units (as laid out) to unrotated page units, as StrokeView draws. */
    private fun rotateToPage(canvas: Canvas, page: PageInfo) {
        // rotation counts quarter turns, so 5 acts as 1; for 1 the origin moves right by the page
        // height before turning 90 degrees, so a 600 by 800 page lays out 800 wide.
        when (page.rotation % 4) {
            1 -> { canvas.translate(page.height.toFloat(), 0f); canvas.rotate(90f) }
            2 -> { canvas.translate(page.width.toFloat(), page.height.toFloat()); canvas.rotate(180f) }
            3 -> { canvas.translate(0f, page.width.toFloat()); canvas.rotate(270f) }
        }
    }

    /** A rendered page arrived; a result for another document or an older request is dropped. */
    fun pageRendered(key: String, handle: Long, page: Int, ticket: AsyncTask?, bitmap: Bitmap) {
        // A result is dropped when the document changed, when a newer request or release replaced
        // its ticket, or when the page no longer exists; its bitmap is recycled at once.
        if (handle != nativeHandle || rendering[key] !== ticket || page !in pages.indices) {
            bitmap.recycle()
            return
        }
        rendering.remove(key)
        // The bitmap this replaces, if any, is recycled.
        pageCache.put(page, bitmap)?.recycle()
        redraw()
    }

    fun tileRendered(key: String, handle: Long, bitmap: Bitmap) {
        // A tile is kept only while its key is still marked as rendering; release and cancel clear
        // that mark.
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

    /** An image annotation's bitmap when loaded; otherwise its load starts and null is returned. */
    override fun imageBitmap(id: String, width: Int, height: Int): Bitmap? = imageLoader.invoke(id, width, height)

    /** Counts failures by kind, for the diagnostics. */
    fun recordFailure(kind: String) {
        failureCounts[kind] = (failureCounts[kind] ?: 0) + 1
    }

    fun checkThread() = check(android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) { "Editor state changes on the main thread only" }

    // ---- Input ----

    fun activeTool(): String = tool

    fun stylusOnly(): Boolean = stylusOnly

    /**
     * With twoFingerPan on, only the hand tool needs two fingers.
     */
    fun requiresTwoFingers(): Boolean = twoFingerPan && tool == "hand"

    fun unlimitedStrokes(): Boolean = unlimited

    /** Layers that take input: the annotation layer, once a document is open. */
    fun visibleLayers(): Collection<String> = if (nativeHandle != 0L && loaded) listOf("annotations") else emptyList()

    /**
     * Tools without a number here, such as pen, use 1.
     */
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

    /**
     * Marker and tape draw five times the set width, and the marker always uses 0.35 opacity:
     * width 2 with the marker gives 10 at 0.35.
     */
    private fun style(): DoubleArray =
        doubleArrayOf(colorRgb[0], colorRgb[1], colorRgb[2], strokeWidth * if (tool == "marker" || tool == "tape") 5 else 1,
            if (tool == "marker") 0.35 else opacity)

    /** A stroke starts on [page] at a page point (fractions). */
    fun beginStroke(page: Int, x: Double, y: Double, seconds: Double, pressure: Double, pressurePen: Boolean) {
        val handle = nativeHandle
        // A read-only editor or a closed document ignores input.
        if (handle == 0L || readOnly) return
        // A pressure-pen stroke resets the preview path, so the live ribbon starts empty.
        if (pressurePen) {
            NativeCore.beginPressurePen(handle, page, style(), x, y, seconds, pressure)
            previewRenderer.path.reset()
            previewRenderer.cursor = 0
        } else {
            NativeCore.begin(handle, toolId(), page, style(), x, y, pattern)
        }
        // inputPending stays set until the stroke is committed or cancelled.
        inputPending = true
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
        // inputPending clears before the handle check, so it is cleared with or without a
        // document.
        inputPending = false
        if (handle == 0L) return
        // Only a committed stroke counts as a change, refreshing its page or, with no active page,
        // every page.
        if (NativeCore.commit(handle)) documentChanged(strokeView.activePage.takeIf { it >= 0 })
    }

    /** Ends a stroke that will not be committed. */
    fun finishPendingGesture() {
        inputPending = false
        if (nativeHandle != 0L) NativeCore.cancel(nativeHandle)
    }

    /** One eraser segment on [page]; the eraser is [eraserWidth] dp wide on screen. */
    fun eraseStroke(page: Int, from: PointF, to: PointF, finish: Boolean, zoom: Float) {
        val handle = nativeHandle
        if (handle == 0L || page !in pages.indices) return
        // eraserWidth in dp becomes a radius in page units: width 12 at density 2 and zoom 3 gives
        // 12 / 2 * 2 / 3 = 4.
        val radius = eraserWidth / 2 * context.resources.displayMetrics.density / zoom
        val changed = NativeCore.erase(handle, page, from.x.toDouble(), from.y.toDouble(), to.x.toDouble(), to.y.toDouble(),
            radius, partialEraser, finish)
        // Only a finishing segment that changed something records a document change; changes in
        // earlier segments just repaint the page.
        if (finish && changed) documentChanged(page) else if (changed) invalidatePage(page)
    }

    /** A tap that draws nothing: toggles the tape under it. */
    fun toggleTapeAt(page: Int, x: Float, y: Float, zoom: Float) {
        val handle = nativeHandle
        if (handle == 0L) return
        // The hit tolerance is 8 dp on screen in page units: density 2 at zoom 4 gives 4.
        val tolerance = 8 * context.resources.displayMetrics.density / zoom.toDouble()
        if (NativeCore.toggleTape(handle, page, x.toDouble(), y.toDouble(), tolerance)) documentChanged(page)
    }

    /** Moves the second point of a straightened shape. */
    fun moveShapeEnd(x: Float, y: Float) {
        if (nativeHandle != 0L) NativeCore.extend(nativeHandle, x.toDouble(), y.toDouble())
    }

    // ---- Selection ----

    /** Selects at one point, or inside a rectangle or lasso, on [page]. */
    fun selectAt(page: Int, points: List<PointF>, zoom: Float) {
        val handle = nativeHandle
        if (handle == 0L) return
        // Points are flattened as x0, y0, x1, y1 and so on; a single point is a tap, more form a
        // rectangle or lasso.
        val polygon = DoubleArray(points.size * 2) { if (it % 2 == 0) points[it / 2].x.toDouble() else points[it / 2].y.toDouble() }
        val tolerance = 8 * context.resources.displayMetrics.density / zoom.toDouble()
        selectionState = JSONObject(NativeCore.select(handle, page, polygon, tolerance) ?: "{}")
        redraw()
        notifyChanged()
    }

    fun selectionBounds(): RectF? {
        val bounds = selectionState.optJSONArray("bounds") ?: return null
        // An empty selection has no bounds even when the array is present.
        if (selectionState.optInt("count") == 0) return null
        return RectF(bounds.getDouble(0).toFloat(), bounds.getDouble(1).toFloat(), bounds.getDouble(2).toFloat(), bounds.getDouble(3).toFloat())
    }

    /** A selection drag ended. */
    fun finishEdit(changed: Boolean, page: Int) {
        // An unchanged drag only re-reads the selection.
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

    /**
     * Starts a text mark at a page point (the one there, if any, is opened for editing), or with
     * [flow] a page-wide mark at that height, and lays a MarkEditor over it.
     */
    fun addText(page: Int, x: Float, y: Float, flow: Boolean) {
        val handle = nativeHandle
        if (handle == 0L || readOnly || page !in pages.indices) return
        // A mark already being edited is accepted first, so at most one mark editor is open.
        finishText(true)
        val mark = if (flow) NativeCore.textFlowStart(handle, page, y.toDouble())
        else NativeCore.textStart(handle, page, x.toDouble(), y.toDouble(), true)
        editing = true
        // The editor field asks the native core for text ranges and the current style when it
        // needs them.
        markEditor = MarkEditor(
            context, root, JSONObject(mark), ReplaceTextFunction(this),
            { start, length -> NativeCore.textRange(nativeHandle, start, length) },
            { PdfViewActionTask(this, 0).invoke() as JSONObject },
            InputFailedAdapter(this),
        )
        layoutMarkEditor()
        notifyChanged()
    }

    /** Places the mark editor's field over its mark, at the current zoom. */
    private fun layoutMarkEditor() {
        val editor = markEditor ?: return
        // A null mapping leaves the field where it was; otherwise the bounds are scaled by density
        // to give the field's pixel box.
        val bounds = strokeView.mapBoundsToView(editor.bounds, editor.page) ?: return
        val density = context.resources.displayMetrics.density
        val rect = RectF((bounds[0] * density).toFloat(), (bounds[1] * density).toFloat(),
            (bounds[2] * density).toFloat(), (bounds[3] * density).toFloat())
        editor.viewport = rect
        editor.scale = strokeView.zoom
        editor.editText.layoutParams = FrameLayout.LayoutParams(rect.width().roundToInt(), rect.height().roundToInt()).apply {
            leftMargin = rect.left.roundToInt()
            topMargin = rect.top.roundToInt()
        }
        editor.applyStyle()
    }

    /** Ends the mark being edited: [accept] keeps its text, an empty or refused mark leaves nothing. */
    fun finishText(accept: Boolean): Boolean {
        val editor = markEditor ?: return false
        // The editor is cleared before the native call, so a second call returns false at once.
        markEditor = null
        editing = false
        editor.close()
        // A refused or empty mark answers false and still publishes the state.
        val changed = NativeCore.textFinish(nativeHandle, accept, 0)
        if (changed) documentChanged(editor.page) else notifyChanged()
        return changed
    }

    /** A touch while editing: outside the mark it ends the edit, inside it starts a selection there. */
    fun startEditDrag(page: Int, point: PointF, zoom: Float) {
        val editor = markEditor ?: return
        // A touch on another page or outside the mark's bounds accepts the mark and ends editing.
        if (page != editor.page || !editor.bounds.contains(point.x, point.y)) {
            finishText(true)
            return
        }
        val offset = offsetAt(editor, point)
        editor.editText.setSelection(offset)
        editDragStart = offset
    }

    /** Extends the selection from the drag's start to the character at a page point. */
    fun selectPoint(point: PointF) {
        val editor = markEditor ?: return
        val start = editDragStart.takeIf { it >= 0 } ?: return
        val end = offsetAt(editor, point)
        editor.editText.setSelection(min(start, end), maxOf(start, end))
    }

    fun finishEditDrag() {
        editDragStart = -1
    }

    private fun offsetAt(editor: MarkEditor, point: PointF): Int {
        val view = strokeView.mapBoundsToView(RectF(point.x, point.y, point.x, point.y), editor.page) ?: return 0
        val density = context.resources.displayMetrics.density
        val field = editor.editText
        // The point is moved into the field's own coordinates by subtracting its left and top, and
        // the offset is clamped to the text length.
        return field.getOffsetForPosition((view[0] * density).toFloat() - field.left, (view[1] * density).toFloat() - field.top)
            .coerceIn(0, field.length())
    }

    // ---- Search ----

    /** Starts a search of every page for [query]; a search still running is answered "search_cancelled". */
    private fun search(query: String, result: MethodChannel.Result) {
        activeSearch?.second?.error("search_cancelled", "A newer search replaced this one", null)
        activeSearch = null
        if (query.isBlank() || nativeHandle == 0L) {
            result.success(mapOf("query" to query, "matches" to emptyList<Any>(), "truncated" to false))
            return
        }
        // Two searches get serials 1 and 2; steps still carrying 1 then stop in isCurrentSearch.
        searchSerial += 1
        activeSearch = searchSerial to result
        // Pages are searched from index 0 with an empty match list; currentPage is passed as
        // startPage.
        runSearch(currentPage, searchSerial, ArrayList(), Ref.BooleanRef(), this, result, pages.size, nativeHandle, 0, query)
    }

    // ---- Source text ----

    /** The selection of the PDF's own text, created on the main thread with the editor. */
    @JvmField val sourceSelection = SourceSelection(
        { PdfViewActionTask(this, 3).invoke() as SourceTextAuthority? },
        { PdfViewActionTask(this, 4).invoke() as Long },
        MainCallback(this),
        { PdfViewActionTask(this, 5).invoke(); sourceSelectionChanged() },
    )
    /**
     * The call waiting for the selection to settle; a newer select call answers it with
     * source_text_cancelled.
     */
    private var sourceSelectionReply: MethodChannel.Result? = null

    /** Selects the word of the PDF's text at a page point; answers once the selection settles. */
    private fun selectSourceText(page: Int, x: Double, y: Double, result: MethodChannel.Result) {
        val selection = sourceSelection
        selection.reset(false)
        // With no reader the call fails through handleMethodCall's catch.
        val reader = selection.currentReader() ?: throw IllegalStateException("Source text unavailable")
        selection.reader = reader
        selection.pageIndex = page
        selection.point = SourceTextPoint(x, y)
        selection.state = "loading"
        sourceSelectionReply?.error("source_text_cancelled", "A newer selection replaced this one", null)
        sourceSelectionReply = result
        // The layout task and the job both carry the selection's generation as read now.
        val layout = TextLayoutTask(reader, page, selection, selection.generation.get(), java.util.Locale.getDefault(),
            selection.point, strokeView.zoom.toDouble())
        val job = SourceTextJob(selection, selection.generation.get(), layout, reader) { outcome ->
            @Suppress("UNCHECKED_CAST")
            val extracted = resultValue(outcome) as Pair<Extracted, Boolean>?
            if (extracted == null) {
                selection.reset(false)
                selection.errored = true
                sourceSelectionChanged()
            } else {
                selection.extracted = extracted.first
                if (extracted.first.anchor == null) {
                    selection.state = "empty"
                    sourceSelectionChanged()
                } else selection.requestRange()
            }
        }
        // One job at a time: while one runs, the new job waits as pendingTask, replacing any job
        // waiting before it.
        if (selection.busy) selection.pendingTask = job else {
            selection.busy = true
            job.invoke()
        }
    }

    private fun sourceSelectionState(): Map<String, Any?> {
        val selection = sourceSelection
        val range = selection.range
        return mapOf(
            "state" to selection.state,
            "key" to if (selection.hasSelection()) selection.selectionKey() else null,
            "page" to selection.pageIndex,
            "length" to range?.length,
            "boxes" to range?.boxes.orEmpty().map { box ->
                (box as SourceTextBox).let { listOf(it.left, it.top, it.right, it.bottom) }
            },
        )
    }

    private fun sourceSelectionChanged() {
        // Nothing is answered while the selection is still loading; the reply goes out once and is
        // then cleared.
        if (sourceSelection.state == "loading") return
        val reply = sourceSelectionReply ?: return
        sourceSelectionReply = null
        reply.success(sourceSelectionState())
    }

    // ---- Annotation sessions, page preparation, journal and legacy notes ----

    /** Opens the sealed annotation-object session of a document on the worker (ObjectPrepareTask). */
    private fun prepareSession(args: Map<*, *>, result: MethodChannel.Result) {
        check(!busy) { "Editor is busy" }
        val pdf = args["pdf"] as? ByteArray ?: throw IllegalArgumentException("Missing PDF bytes")
        @Suppress("UNCHECKED_CAST")
        val scope = LinkedHashMap(args["scope"] as? Map<String, Any?> ?: throw IllegalArgumentException("Missing scope"))
        // busy blocks opens until the prepare task answers; resetSession first drops any earlier
        // session and its cached ink.
        busy = true
        resetSession()
        pipeline.reset()
        pipeline.enter("prepare_queued")
        // documentId must be a string here, with no default as in open.
        worker.execute(ObjectPrepareTask(this, args["documentId"] as String, args["revisionId"] as? String ?: "",
            args["variant"] as? String ?: "", pdf, scope, generation, result))
    }

    /** Runs one of the session's operations on the worker (AnnotationTask kind 0). */
    private fun annotationOperation(args: Map<*, *>, result: MethodChannel.Result) {
        val session = annotationSession ?: throw IllegalStateException("Annotation storage is unavailable")
        worker.execute(AnnotationTask(args["operation"] as String, this, session, args["values"], generation, result, 0))
    }

    /** Prepares a page's ink for editing (AnnotationPrepareTask, then PageSnapshotTask on the main thread). */
    private fun preparePage(args: Map<*, *>, result: MethodChannel.Result) {
        val page = (args["page"] as Number).toInt()
        require(page in pages.indices) { "No such page" }
        taskRunning = true
        activePage = page
        activeDocumentId = (args["documentId"] as? Number)?.toLong() ?: 0L
        activeLayerId = (args["layerId"] as? Number)?.toLong() ?: 0L
        // activeRevision is revision narrowed to Int.
        activeRevision = revision.toInt()
        // scrollTo defaults to the page being prepared.
        val scroll = (args["scrollTo"] as? Number)?.toInt() ?: page
        worker.execute(AnnotationPrepareTask(this, nativeHandle, 1.0, 1.0, scroll, page, activeDocumentId, activeLayerId,
            activeRevision, strokeView.navigationEpoch, result))
    }

    /** Input in progress is committed first, so a page snapshot sees it. */
    fun flushPending() = strokeView.resetInputAndCommit()

    /** The prepared page: its cached ink and metadata. */
    fun snapshotResult(): Map<String, Any?> {
        // Ends the page work started by preparePage.
        taskRunning = false
        return mapOf(
            "page" to activePage,
            "ink" to pageInkLists[activePage]?.let { ink -> (0 until ink.length()).map { ink.getJSONObject(it).toMap() } },
            "metadata" to (pageMetadata[activePage] as? JSONObject)?.toMap(),
            "cachedPages" to pageInkLists.keys.toList(),
        )
    }

    /** Reads, or with bytes writes (compare-and-write against expectedDigest), the sync journal. */
    private fun journal(args: Map<*, *>?, result: MethodChannel.Result) {
        val store = document ?: throw IllegalStateException("Local annotation storage is unavailable")
        val bytes = args?.get("bytes") as? ByteArray
        // pendingJournalOps counts calls not yet answered; a read passes null args, a write the
        // whole map with its bytes.
        pendingJournalOps += 1
        worker.execute(MethodResultTask(if (bytes == null) null else args, store, bytes, args?.get("expectedDigest") as? String,
            this, 1, result))
    }

    /** Encodes legacy marks for the document's PDF on the worker (TaskDispatcher kind 2). */
    private fun prepareLegacy(args: Map<*, *>, result: MethodChannel.Result) {
        preparingLegacy = true
        worker.execute(app.camera.TaskDispatcher(args["pdf"] as ByteArray, args["marks"] as List<*>, this, result, 2))
    }

    fun refreshState() = refresh()

    // ---- Photos ----

    /** Starts the photo picker (request 7109); the picked photo is inserted on the current page. */
    private fun pickPhoto(result: MethodChannel.Result) {
        check(nativeHandle != 0L && !readOnly) { "No editable document is open" }
        val activity = plugin.activity
        // With no activity, or a pick already waiting, the call is answered at once through
        // ResultMapper, so only one pick is waited on at a time.
        if (activity == null || pendingPhotoResult != null) {
            ResultMapper(12).invoke(result)
            return
        }
        pendingPhotoResult = result
        // The activity result reaches the plugin, which holds the pick so it can hand the photo to
        // this editor.
        plugin.pendingPhotoResult = PhotoPickResult(this, result)
        try {
            activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PHOTO_REQUEST)
        } catch (e: ActivityNotFoundException) {
            // When no app can pick images, both holders are cleared before answering.
            plugin.pendingPhotoResult = null
            pendingPhotoResult = null
            ResultMapper(12).invoke(result)
        }
    }

    /** The picked photo's bytes arrived: they are decoded on the worker and inserted. */
    fun applyPhotoBytes() {
        // Needs both the bytes and the waiting call; both are cleared before the decode so a pick
        // is used once.
        val bytes = pendingPhotoBytes ?: return
        val result = pendingPhotoResult ?: return
        pendingPhotoBytes = null
        pendingPhotoResult = null
        taskRunning = true
        worker.execute(ImageDecodeTask(bytes, this, generation, result, currentPage))
    }

    // ---- Commits and checkpoints ----

    fun refreshOverlay() {
        root.invalidate()
        attachedViews.forEach(View::invalidate)
    }

    /** Input in progress was committed to the native document: the view lets go of its copy. */
    fun onInputCommitted() {
        strokeView.resetInput()
    }

    fun notifyCommitted(committed: Boolean, operation: Int?) {
        if (committed) documentChanged(null)
    }

    /**
     * Captures and encodes the state for a pending operation (with its selection); the encoded
     * checkpoint is kept under the returned id.
     */
    fun createCheckpoint(operation: Int, selection: JSONArray?, mode: String): String? {
        val captured = frameTimer.measure("checkpointCapture") { NativeCore.capture(nativeHandle) } as Long
        // A failed capture (handle 0) yields no checkpoint.
        if (captured == 0L) return null
        val bytes = try {
            frameTimer.measure("checkpointEncode") {
                // Mode "objects" encodes through the annotation session; any other mode encodes
                // the plain captured state.
                DeferredEncoder(if (mode == "objects") annotationSession else null, 1, captured).invoke()
            } as ByteArray? ?: return null
        } finally {
            NativeCore.dispose(captured)
        }
        // Operation 3 at revision 12 is stored as checkpoint-3-12; a second checkpoint for the
        // same pair replaces it.
        val id = "checkpoint-$operation-$revision"
        checkpoints[id] = bytes
        return id
    }

    // ---- Deferred ink ----

    fun inkCompletion(): (DeferredInk, DoubleArray?) -> Unit = DeferredInkAdapter(this)

    val inputBusy: Boolean get() = strokeView.inputBusy

    /** The native side took (or refused) a deferred stroke: its outline is no longer drawn. */
    fun finishDeferredInk(accepted: Boolean, page: Int) {
        // Finished outlines on that page are dropped whether or not the ink was accepted.
        inkHandler?.finishedStrokes?.entries?.removeIf { it.value.ink.page == page }
        inkHandler?.let { root.invalidate() }
        if (accepted) documentChanged(page)
    }

    /** Puts the page's cached ink back as the native side now has it, from [count] marks on. */
    fun restorePageInk(page: Int, baseline: JSONArray, count: Int) {
        // Native marks from index count on are appended to baseline, which becomes the page's
        // cached ink: with 5 marks already cached and count 5, only newer marks are added.
        val appended = JSONArray(NativeCore.appendedMark(nativeHandle, page, count) ?: "[]")
        for (i in 0 until appended.length()) baseline.put(appended.get(i))
        pageInkLists[page] = baseline
    }

    fun reportError(error: Exception) {
        Log.w("QuanoLor", "Input failed", error)
        // Dart receives the message as "error" on the editor channel.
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
        // Only the first call proceeds; dispose calls this too, and the dispose method call sets
        // closed itself.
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

    /** Legacy notes could not be prepared: ErrorReplyTask mode 0 answers. */
    fun replyWithError(result: MethodChannel.Result, error: Exception) = ErrorReplyTask(this, result, error, 0).run()

    override fun dispose() {
        // Runs once: closes the editor, detaches the channel, passes null to the secure flag
        // callback and leaves the plugin's registries before the workers shut down.
        if (destroyed.getAndSet(true)) return
        close()
        disposed = true
        released = true
        channel.setMethodCallHandler(null)
        secureFlag.invoke(null)
        plugin.editorViews.remove(viewId)
        plugin.viewRefs.remove(viewId)
        renderer.release()
        frameTimer.stop()
        sourceSelection.closed = true
        sourceSelection.worker.shutdown()
        // shutdown still runs tasks already queued, such as the handle disposal close queued.
        worker.shutdown()
    }

    inner class MultiFingerGestures {
        /**
         * Scroll deltas are added to the content offset; while a pinch is in progress the scale
         * detector owns the gesture and scrolling pauses.
         */
        private val scroll = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(first: MotionEvent?, event: MotionEvent, dx: Float, dy: Float): Boolean {
                if (strokeView.scaleDetector.isInProgress) return false
                strokeView.contentScrollX += dx
                strokeView.contentScrollY += dy
                strokeView.updateScrollAndRedraw()
                return true
            }
        })

        fun onTouchEvent(event: MotionEvent): Boolean {
            // Both detectors see every event; only the scroll detector's answer is returned.
            strokeView.scaleDetector.onTouchEvent(event)
            return scroll.onTouchEvent(event)
        }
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
            // Clearing rendering makes every result still on its way fail its check and be
            // recycled.
            rendering.clear()
        }
    }

    /** Renders asked for and not yet started. */
    inner class Loader {
        /** Drops renders that have not started. */
        fun cancel() {
            // The tickets go too, so a cancelled key can be asked for again on the next frame.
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
        /**
         * One step of a search: searches page [pageIndex] on the worker (one native search at a
         * time), or answers {query, matches, truncated} once every page is searched or 500 matches are in.
         */
        @JvmStatic
        fun runSearch(startPage: Int, requestId: Int, matches: ArrayList<JSONObject>, truncated: Ref.BooleanRef,
                      view: EditorView, result: MethodChannel.Result, pageCount: Int, handle: Long, pageIndex: Int, query: String) {
            // A step of a replaced search, another document or another call stops without
            // answering.
            if (!isCurrentSearch(view, handle, startPage, requestId, result)) return
            // Ends after the last page or at 500 matches; truncated is set when the cap stopped it
            // before the last page, or when a page step set it.
            if (pageIndex >= pageCount || matches.size >= MAX_MATCHES) {
                view.activeSearch = null
                result.success(mapOf(
                    "query" to query,
                    "matches" to matches.map { it.toMap() },
                    "truncated" to (truncated.element || (matches.size >= MAX_MATCHES && pageIndex < pageCount)),
                ))
                return
            }
            val step = SearchContinuation(pageIndex, startPage, matches, truncated, view, result, requestId, handle, pageCount, query)
            // One native page search at a time: a step arriving while one runs is parked in
            // searchCallback, replacing any step parked earlier.
            if (view.searching) {
                view.searchCallback = step
                return
            }
            view.searching = true
            view.worker.execute(SearchPageTask(handle, pageIndex, query, matches, view, truncated, startPage, requestId, result, pageCount))
        }

        /** Whether a search step still belongs to the editor's current search of the same document. */
        @JvmStatic
        fun isCurrentSearch(view: EditorView, handle: Long, startPage: Int, requestId: Int, result: MethodChannel.Result): Boolean {
            val active = view.activeSearch
            // startPage is not compared; the request number and the very same result object
            // decide.
            return handle == view.nativeHandle && active != null && active.first == requestId && active.second === result
        }

        private const val MAX_MATCHES = 500
        private const val SAVE_DELAY_MS = 1_000L
        private const val PHOTO_REQUEST = 7109
        private const val FRAME_TIMING_WINDOW_MS = 120_000L
        private val SELECTION_ACTIONS = listOf("delete", "duplicate", "front", "back", "lock", "unlock", "deselect")

        /** Paths open in some editor; also the monitor guarding itself. */
        @JvmField
        val lockedPaths: MutableSet<String> = mutableSetOf()

        @JvmStatic
        fun replyFailure(editor: EditorView, result: MethodChannel.Result, error: Exception, extras: Map<*, *>) {
            // Clears busy so the editor accepts another open after a failed one.
            editor.busy = false
            result.error("study_pdf", error.message, extras)
        }
    }
}
