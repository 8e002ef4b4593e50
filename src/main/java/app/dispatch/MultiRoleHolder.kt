/*
 * Bundles many unrelated roles into one class: each constructor or kind number picks a role, and
 * payload holds the object that role works on. Role methods cast payload to the type they expect,
 * so a method called on a holder of another role fails at that cast. The roles include completing
 * continuations, camera provider shutdown and encoder buffers from future callbacks, turning
 * throwables and their cause chains into Sentry exceptions, persisting breadcrumbs, resolving
 * camera feature groups by priority, building SurfaceControl objects, drawing ink strokes on a
 * Canvas, and pooling latency records. The companion adds stateless helpers that parse sizes,
 * durations and numbers and that map features and motion events to their records. Where one
 * interface method serves several roles, such as onSuccess, onFailure and k, it branches on kind,
 * so a holder must be built with the kind that matches the payload it carries.
 */
package app.dispatch

import concurrency.FutureAdapters
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceControl
import android.view.SurfaceView
import callbacks.KindCallback
import cameracore.AnalysisUseCase
import cameracore.CameraRuntime
import cameracore.UseCase
import cameracore.CloseableHandle
import cameracore.OperationCancelledException
import cameracore.PreviewUseCase
import cameracore.ShutdownTask
import state.StateIndex
import cameracore.StillCaptureUseCase
import camera.ThreadChecks
import camerainfo.CameraDetails
import camerainfo.LensFacingFilter
import camerautil.InterruptedRuntimeException
import camerautil.LatchRunnable
import app.compat.CompatHelper
import checks.Checks
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.base.zaa
import com.google.android.gms.internal.base.zac
import com.google.android.gms.tasks.TaskCompletionSource
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import crypto.EngineProvider
import crypto.EngineSource
import app.diagnostics.ObjectWriterAdapter
import encoder.EncoderHandle
import encoder.MediaEncoder
import encoder.InputBuffer
import engine.EngineState
import errors.UnavailableCameraException
import features.GroupFeature
import featuresupport.FeatureGroupChecks
import featuretypes.ModeFeature
import filters.EntryFilter
import functions.KindFunction
import futures.ChainedResult
import futures.CombinedResult
import futures.ImmediateResults
import futures.ResultCallback
import futures.Results
import k1.g_2
import inkstate.StrokeRenderState
import io.sentry.Breadcrumb
import io.sentry.IVersionDetector
import io.sentry.SentryLevel
import io.sentry.SentryIntegrationPackageStorage
import io.sentry.SentryOptions
import io.sentry.cache.PersistingScopeObserver
import io.sentry.exception.ExceptionMechanismException
import io.sentry.internal.ManifestVersionReader
import io.sentry.protocol.Mechanism
import io.sentry.protocol.SentryException
import io.sentry.protocol.SentryStackTrace
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.URL
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.Collections
import java.util.Enumeration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.jar.Manifest
import javax.crypto.NoSuchPaddingException
import keys.EntryKey
import kotlinx.coroutines.sync.Mutex
import model.Entry
import model.EntryOwner
import concurrent.ListenableResult
import pending.PendingSource
import provider.CameraProviderState
import provision.InstanceProvider
import render.StrokeCanvasRenderer
import renderimpl.CoatPainter
import renderimpl.LayeredStrokeRenderer
import resolution.RequiredUseCase
import resolution.ResolveResult
import resolution.Resolved
import resolution.Unsupported
import sessionconfig.SessionRequest
import supply.Supply
import graphics.surface.SurfaceEditor
import graphics.surface.SurfaceHandle
import graphics.surface.SurfaceControlHandle
import surfacecompat.SurfaceControlCalls
import tasks.KindRunnable
import telemetry.TelemetryClient
import telemetry.TelemetryService
import usecases.FeatureCombination
import usecases.UseCaseKind
import video.EncoderSession
import video.OutputSettings

/**
 * Holds a [payload] whose meaning depends on [kind]; the implemented callbacks
 * dispatch on [kind] where several roles share one method.
 */
class MultiRoleHolder : ResultCallback, EngineProvider,
    com.google.android.gms.common.api.internal.RemoteCall<Any?, Any?>, EntryFilter,
    androidx.concurrent.futures.m_2<Any?>, androidx.appcompat.widget.o, InstanceProvider,
    SurfaceEditor, IVersionDetector, io.sentry.cache.tape.ObjectQueue.Converter, PendingSource
{
    // Role selector fixed at construction; onSuccess, onFailure, k and the one-argument
    // constructor branch on it, while the other methods ignore it and rely on the runtime type of
    // payload instead.
    @JvmField
    val kind: Int

    // Role object; it is public and mutable, so setDelegate and protocolValue can fill it after
    // construction, and most methods cast it without a null check, so a missing payload fails at
    // the cast.
    @JvmField
    var payload: Any? = null

    // Leaves payload null, which suits roles that fill it later, such as setDelegate, which
    // requires it to be null, or protocolValue, which creates it on first use.
    constructor(kind: Int, flag: Boolean)
    {
        this.kind = kind
    }

    /** Constructs with a payload. */
    constructor(payload: Any?, kind: Int)
    {
        // Stores payload as given with no type check; the first role method called does the cast.
        this.kind = kind
        this.payload = payload
    }

    // Kind 12 with a read-only view of the list: later changes to the caller's list stay visible
    // through it, while writes through payload throw UnsupportedOperationException.
    constructor(list: ArrayList<*>)
    {
        this.kind = 12
        this.payload = Collections.unmodifiableList(list)
    }

    // Kind 26 holding a File for the path; creating a File does not touch the file system, so a
    // missing path is only noticed by whoever later uses it.
    constructor(s: String)
    {
        this.kind = 26
        this.payload = File(s)
    }

    // Kind 28 for stroke drawing; draw casts this payload to LayeredStrokeRenderer, so the
    // renderer passed here must be of that type.
    constructor(canvasStrokeRenderer: StrokeCanvasRenderer)
    {
        this.kind = 28
        this.payload = canvasStrokeRenderer
    }

    // Kind 18; availableBytes reads the output file's folder from these settings.
    constructor(outputOptions: OutputSettings)
    {
        this.kind = 18
        this.payload = outputOptions
    }

    // Besides storing kind, prepares the payload the role needs: kinds 1, 3 and 21 get a fresh
    // object, and every other kind gets the LatencyData pool used by obtainLatencyData.
    constructor(kind: Int)
    {
        this.kind = kind
        when (kind)
        {
            1 -> payload = Mutex()
            // Filled by addLensFacing; LinkedHashSet keeps the filters in the order they were
            // added.
            3 -> payload = LinkedHashSet<Any?>()
            // The builder that setName, setParent and setParentSurfaceView configure in place,
            // each returning this so calls can be chained before build.
            21 -> payload = SurfaceControlCalls.newBuilder()
            else ->
            {
                // Preallocated pool of LatencyData instances.
                payload = ArrayDeque<Any?>(BUFFER_SIZE)
                // Each pooled instance is reset once before it goes into the deque, so
                // obtainLatencyData hands out cleared records until the pool runs out.
                for (i in 0 until BUFFER_SIZE)
                {
                    val data = LatencyData()
                    data.reset()
                    (payload as ArrayDeque<Any?>).addLast(data)
                }
            }
        }
    }

    // Kind 20 wrapping a surface; setParent on a builder holder reads this payload as the parent
    // and accepts it only when it is a SurfaceControlHandle.
    constructor(scImpl: SurfaceHandle)
    {
        this.kind = 20
        this.payload = scImpl
    }

    companion object
    {
        // Number of LatencyData records allocated up front; when more than this many are taken,
        // obtainLatencyData allocates extra ones and logs a warning.
        private const val BUFFER_SIZE = 100

        /** Returns the use cases a feature still needs, or null when the given use cases satisfy it. */
        @JvmStatic
        fun findMissingUseCase(feature: GroupFeature, useCases: List<UseCase>): RequiredUseCase?
        {
            // Each flag scans the whole list once; video capture is recognised through
            // CompatHelper rather than by type, so it counts toward both the preview and the
            // analysis groupings.
            val hasStillCapture = useCases.any { it is StillCaptureUseCase }
            val hasPreviewOrVideo = useCases.any { it is PreviewUseCase || CompatHelper.hasVideoCapture(it) }
            val hasPreviewVideoOrAnalysis = useCases.any {
                it is PreviewUseCase || it is AnalysisUseCase || CompatHelper.hasVideoCapture(it)
            }
            val hasVideo = useCases.any { CompatHelper.hasVideoCapture(it) }
            // Chooses the requirement by the ordinal of the feature's type: 0 accepts preview or
            // video, 1 also accepts analysis, 3 needs still capture, 4 needs video, and 2 looks
            // further at the mode. For example, a type with ordinal 3 and a list holding only a
            // PreviewUseCase yields the image-capture name.
            val required: String? = when (feature.type().ordinal)
            {
                0 -> if (hasPreviewOrVideo) null else "${UseCaseKind.PREVIEW} or ${UseCaseKind.VIDEO_CAPTURE}"
                1 -> if (hasPreviewVideoOrAnalysis) null
                else "${UseCaseKind.PREVIEW} or ${UseCaseKind.VIDEO_CAPTURE} or ${UseCaseKind.IMAGE_ANALYSIS}"
                // Only mode ordinals 2 and 3 impose a need; any other mode counts as satisfied and
                // gives null, and a type-2 feature that is not a ModeFeature fails at the cast.
                2 -> when ((feature as ModeFeature).mode.ordinal)
                {
                    2 -> if (hasVideo) null else UseCaseKind.VIDEO_CAPTURE.toString()
                    3 -> if (hasPreviewVideoOrAnalysis) null
                    else "${UseCaseKind.PREVIEW} or ${UseCaseKind.VIDEO_CAPTURE} or ${UseCaseKind.IMAGE_ANALYSIS}"
                    else -> null
                }
                3 -> if (hasStillCapture) null else UseCaseKind.IMAGE_CAPTURE.toString()
                4 -> if (hasVideo) null else UseCaseKind.VIDEO_CAPTURE.toString()
                else -> throw NoWhenBranchMatchedException()
            }
            // The requirement text is made of UseCaseKind names joined with "or", and the feature
            // is carried along so the caller can tell which one is unmet.
            if (required != null)
            {
                return RequiredUseCase(required, feature)
            }
            return null
        }

        // Builds one SentryException from a throwable without following its cause;
        // extractExceptionQueue calls it once for each throwable it walks.
        @JvmStatic
        fun toSentryException(
            throwable: Throwable,
            exceptionMechanism: Mechanism?,
            threadId: Long?,
            frames: List<Any?>?,
            snapshot: Boolean
        ): SentryException
        {
            val exceptionPackage = throwable.javaClass.getPackage()
            var typeName = throwable.javaClass.name
            val exception = SentryException()
            val message = throwable.message
            if (exceptionPackage != null)
            {
                // Strips the package prefix from the class name, e.g.
                // java.lang.IllegalStateException becomes type IllegalStateException with module
                // java.lang; for a class with no package the full name stays and module is null.
                typeName = typeName.replace(exceptionPackage.name + ".", "")
            }
            val moduleName = exceptionPackage?.name
            // An absent or empty frame list leaves stacktrace unset rather than attaching an empty
            // one; snapshot is only ever set to true here, never cleared.
            if (frames != null && frames.isNotEmpty())
            {
                val stackTrace = SentryStackTrace(frames)
                if (snapshot)
                {
                    stackTrace.snapshot = true
                }
                exception.stacktrace = stackTrace
            }
            exception.threadId = threadId
            exception.type = typeName
            exception.mechanism = exceptionMechanism
            exception.module = moduleName
            exception.value = message
            return exception
        }

        // Fills one LatencyData from the holder's pool for an input event; the holder must be a
        // pool-owning kind, since obtainLatencyData casts its payload to a deque.
        @JvmStatic
        fun obtainForEvent(
            holder: MultiRoleHolder,
            event: MotionEvent?,
            action: EventAction?,
            strokeKey: g_2?,
            timestampNanos: Long
        ): LatencyData
        {
            val data = holder.obtainLatencyData()
            // A null key keeps whatever key the record already carries.
            if (strokeKey != null)
            {
                data.strokeKey = strokeKey
            }
            data.inputAction = action
            if (event != null)
            {
                // Secondary pointer down and up events fold into DOWN and UP; any other masked
                // action, such as a hover action, is logged and stored as UNKNOWN.
                data.eventAction = when (event.actionMasked)
                {
                    MotionEvent.ACTION_DOWN -> EventAction.DOWN
                    MotionEvent.ACTION_UP -> EventAction.UP
                    MotionEvent.ACTION_MOVE -> EventAction.MOVE
                    MotionEvent.ACTION_CANCEL -> EventAction.CANCEL
                    MotionEvent.ACTION_POINTER_DOWN -> EventAction.DOWN
                    MotionEvent.ACTION_POINTER_UP -> EventAction.UP
                    else ->
                    {
                        Log.e("LatencyData.EventAction", "Unknown MotionEvent.actionMasked " + event.actionMasked)
                        EventAction.UNKNOWN
                    }
                }
                // The batch counts the historical samples plus the current one, and the record
                // points at the last slot, e.g. 3 historical samples give batchSize 4 and
                // batchIndex 3.
                val historySize = event.historySize
                data.batchSize = historySize + 1
                data.batchIndex = historySize
                // Below API 34 only millisecond event time is read, so it is scaled by 1,000,000
                // to nanoseconds, e.g. 1500 ms becomes 1,500,000,000 ns, with no sub-millisecond
                // part.
                data.eventTimeNanos =
                    if (Build.VERSION.SDK_INT >= 34) event.eventTimeNanos else event.eventTime * 1000000L
            }
            data.timestampNanos = timestampNanos
            return data
        }

        // Trims spaces and control characters (codes up to the space character) at both ends;
        // empty, non-numeric or out-of-range text returns null instead of throwing.
        @JvmStatic
        fun parseLongOrNull(s: String): Long?
        {
            return try
            {
                s.trim { it <= ' ' }.toLong()
            }
            catch (e: NumberFormatException)
            {
                null
            }
        }

        /** Parses a size with a GB, MB, KB or B suffix into bytes. */
        @JvmStatic
        fun parseByteSize(s: String): Long?
        {
            val value = s.trim { it <= ' ' }
            try
            {
                // The two-letter suffixes are tested before the bare B, since each of them also
                // ends in B. Example: "2MB" gives 2 × 1,048,576 = 2,097,152 and "512B" gives 512.
                // Suffixes are case-sensitive, so "2mb" returns null, and a space before the
                // suffix, as in "2 MB", makes the number fail to parse.
                if (value.endsWith("GB"))
                {
                    return value.substring(0, value.length - 2).toLong() * 1073741824L
                }
                if (value.endsWith("MB"))
                {
                    return value.substring(0, value.length - 2).toLong() * 1048576L
                }
                if (value.endsWith("KB"))
                {
                    return value.substring(0, value.length - 2).toLong() * 1024L
                }
                if (value.endsWith("B"))
                {
                    return value.substring(0, value.length - 1).toLong()
                }
            }
            catch (e: NumberFormatException)
            {
            }
            // Reached for text with no recognised suffix, a bare number such as "1024", or a
            // number part that fails to parse.
            return null
        }

        /** Parses a duration with an ms, ns, us or s suffix into milliseconds. */
        @JvmStatic
        fun parseDurationMillis(s: String): Double?
        {
            val value = s.trim { it <= ' ' }
            try
            {
                // Plain "0" is the only unitless value accepted; any other bare number falls
                // through to null.
                if (value == "0")
                {
                    return 0.0
                }
                // Order matters because ns, us and ms all end in s: testing s first would read
                // "5ms" as "5m" and fail. Examples: "250ms" gives 250.0, "1500us" gives 1.5, "2s"
                // gives 2000.0.
                if (value.endsWith("ms"))
                {
                    return value.substring(0, value.length - 2).toDouble()
                }
                if (value.endsWith("ns"))
                {
                    // A million nanoseconds per millisecond, so "2500000ns" gives 2.5.
                    return value.substring(0, value.length - 2).toDouble() / 1E06
                }
                if (value.endsWith("us"))
                {
                    return value.substring(0, value.length - 2).toDouble() / 1000.0
                }
                if (value.endsWith("s"))
                {
                    return value.substring(0, value.length - 1).toDouble() * 1000.0
                }
            }
            catch (e: NumberFormatException)
            {
            }
            return null
        }

        // One-shot wiring: the holder must still have a null payload, so a second call throws
        // IllegalStateException; get throws the same exception until this has run.
        @JvmStatic
        fun setDelegate(holder: MultiRoleHolder, delegate: InstanceProvider)
        {
            if (holder.payload != null)
            {
                throw IllegalStateException()
            }
            holder.payload = delegate
        }
    }

    // Draws one in-progress stroke by asking the renderer's painters, in their stored order, to
    // paint each coat of the stroke's brush in turn.
    fun draw(canvas: Canvas, state: StrokeRenderState, strokeToScreenTransform: Matrix)
    {
        // A canceled stroke is treated as an internal error and fails with IllegalStateException
        // before anything is drawn.
        check(!state.canceled) {"Internal error: Tried to draw canceled stroke shape"}

        // Fraction of the current animation period that has elapsed.
        val durationMillis = state.durationMillis
        val age = state.ageMillis
        // A zero duration yields 0 instead of dividing by zero; otherwise age wraps around the
        // duration, e.g. duration 1000 ms and age 2500 ms give 500 / 1000 = 0.5.
        val period = if (durationMillis == 0L) 0.0F else (age % durationMillis).toFloat() / durationMillis
        val renderer = payload as LayeredStrokeRenderer
        val shape = state.stroke
        // Applied before any painter runs; the same matrix is also passed to each painter's draw
        // call.
        renderer.applyTransform(strokeToScreenTransform)
        val brush = checkNotNull(shape.b)
        val coatCount = shape.e()
        for (i in 0 until coatCount)
        {
            val paintPreferenceCount = (brush.b.c[i] as androidx.ink.brush.j_2).c.size
            var rendered = false
            // Paint preferences are tried in order for the coat; the first index j for which some
            // painter accepts wins, so a later preference is used only when no painter can draw
            // the earlier ones.
            for (j in 0 until paintPreferenceCount)
            {
                // The first painter that accepts this coat and paint preference draws it.
                val painter = renderer.painters.firstOrNull { (it.value as CoatPainter).canDraw(canvas, shape, i, j) }
                if (painter != null)
                {
                    (painter.value as CoatPainter).draw(canvas, shape, i, j, strokeToScreenTransform, period)
                    rendered = true
                    break
                }
            }
            // An unrenderable coat is logged at info level and skipped; the remaining coats are
            // still drawn.
            if (!rendered)
            {
                Log.i("CanvasStrokeRenderer", "Coat $i of an InProgressStroke with the following brush cannot be rendered: $brush")
            }
        }
    }

    // Remote call that sends the payload's TelemetryData through the client's service; o1 must be
    // the TelemetryClient and o2 the task source to complete.
    override fun accept(o1: Any?, o2: Any?)
    {
        val client = o1 as TelemetryClient
        @Suppress("UNCHECKED_CAST")
        val source = o2 as TaskCompletionSource<Void?>
        val service: zaa = client.service as TelemetryService
        val parcel = service.zaa()
        zac.zac(parcel, payload as TelemetryData)
        service.zad(1, parcel)
        // Reached only when the service calls return normally; an exception thrown by them
        // propagates and leaves the task unfinished.
        source.setResult(null)
    }

    // Failure handling for each callback role, chosen by kind; the else branch expects a
    // Continuation payload.
    override fun onFailure(throwable: Throwable)
    {
        when (kind)
        {
            // A failed operation still closes the handle, so it is not left open.
            4 -> (payload as CloseableHandle).close()
            15 ->
            {
                // Resets the camera provider and then shuts down its runtime; the reset runs on
                // the main thread and finishes before shutdown begins.
                val provider = payload as CameraProviderState
                val resetTask = KindRunnable(provider, 22)
                // On the main thread the reset runs inline, since posting and then waiting would
                // block the very thread the posted task needs.
                if (ThreadChecks.isMainThread())
                {
                    resetTask.run()
                }
                else
                {
                    // Off the main thread the caller blocks until the posted task counts the latch
                    // down; a failed post throws from checkState at once.
                    val latch = CountDownLatch(1)
                    Checks.checkState(
                        Handler(Looper.getMainLooper()).post(LatchRunnable(0, resetTask, latch)),
                        "Unable to post to main thread"
                    )
                    try
                    {
                        // Waits at most 30 seconds; a timeout throws IllegalStateException and an
                        // interrupt is rethrown as InterruptedRuntimeException.
                        if (!latch.await(30000L, TimeUnit.MILLISECONDS))
                        {
                            throw IllegalStateException("Timeout to wait main thread execution")
                        }
                    }
                    catch (e: InterruptedException)
                    {
                        throw InterruptedRuntimeException(e)
                    }
                }
                // With no runtime there is nothing to shut down, and an already-finished null
                // future stands in for the shutdown result.
                val runtime = provider.cameraRuntime as CameraRuntime?
                val shutdownFuture: ListenableResult?
                if (runtime != null)
                {
                    // Drops from the registry the cameras matched by the provider-bound function,
                    // before the runtime lock is taken.
                    runtime.cameraRegistry.cameras.removeAll(KindFunction(provider, 4))
                    val current = (provider.cameraRuntime as CameraRuntime?)!!
                    // The state check and transition happen as one step under initLock; pending
                    // callbacks tagged retry_token are removed first.
                    shutdownFuture = synchronized(current.initLock) {
                        current.schedulerHandler.removeCallbacksAndMessages("retry_token")
                        // State index 0 marks the runtime with state 5 and returns an
                        // already-finished null future; index 1 refuses shutdown; 2 and 3 cancel
                        // the pending init and start a new shutdown future; any other index
                        // returns the shutdown future already stored.
                        val state = StateIndex.indexOf(current.initState)
                        if (state != 0)
                        {
                            if (state == 1)
                            {
                                throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                            }
                            if (state == 2 || state == 3)
                            {
                                current.initState = 5
                                CameraRuntime.cancelInit(current.initCompleter)
                                current.shutdownFuture = FutureAdapters.getFuture(ShutdownTask(current, 0))
                            }
                            current.shutdownFuture
                        }
                        else
                        {
                            current.initState = 5
                            ImmediateResults.NULL
                        }
                    }
                }
                else
                {
                    shutdownFuture = ImmediateResults.NULL
                }
                val result = shutdownFuture!!
                // Under the provider's own lock, replaces the init future with the shutdown future
                // and clears the use-case map and lifecycle set together.
                synchronized(provider.lock) {
                    provider.initFuture = null
                    provider.shutdownFuture = result
                    provider.useCaseMap.clear()
                    provider.lifecycleSet.clear()
                }
                // Runs after both locks are released, leaving the provider with no runtime.
                provider.updateRuntime(null, null)
            }
            16 ->
            {
                // Logs the failure and ends the session; the throwable goes only to the log.
                io.sentry.config.a_2.U("VideoEncoderSession", "VideoEncoder configuration failed.", throwable)
                (payload as EncoderSession).terminate()
            }
            // Reports the failure to the encoder with error code 0 and the cause attached.
            27 -> (payload as MediaEncoder).handleEncodeError(0, "Unable to acquire InputBuffer.", throwable)
            else ->
            {
                val continuation = payload as Continuation<Any?>
                // Cancellation ends the waiting coroutine normally with null, while any other
                // error is thrown at its suspension point.
                if (throwable is OperationCancelledException)
                {
                    continuation.resume(null)
                }
                else
                {
                    continuation.resumeWithException(throwable)
                }
            }
        }
    }

    // Writes one breadcrumb as text through the serializer reached from the payload observer; use
    // closes the writer and, through it, the caller's stream.
    @Throws(IOException::class)
    override fun toStream(comparable: Comparable<*>?, stream: OutputStream)
    {
        val breadcrumb = comparable as Breadcrumb
        BufferedWriter(OutputStreamWriter(stream, PersistingScopeObserver.f)).use { writer ->
            (payload as PersistingScopeObserver).a.serializer.b(breadcrumb, writer)
        }
    }

    // Sets the parent of the SurfaceControl being built; parent must be a holder whose payload is
    // a SurfaceHandle.
    override fun setParent(parent: MultiRoleHolder): SurfaceEditor
    {
        val builder = payload as SurfaceControl.Builder
        val parentHandle = parent.payload as SurfaceHandle
        // Only the SurfaceControl-based handle can serve as a parent; any other SurfaceHandle
        // throws IllegalArgumentException before the builder is touched.
        if (parentHandle !is SurfaceControlHandle) throw IllegalArgumentException("Parent implementation is not for Android T")
        SurfaceControlCalls.setParent(builder, parentHandle.surfaceControl)
        return this
    }

    // Builds from the current builder settings and wraps the result; the builder stays in payload,
    // so later calls work on the same builder.
    override fun build(): SurfaceHandle
    {
        val sc = (payload as SurfaceControl.Builder).build()
        return SurfaceControlHandle(sc)
    }

    // Flattens a throwable, its causes and its suppressed throwables into exceptions, giving each
    // an id and its parent's id so the flat deque still encodes the tree.
    fun extractExceptionQueue(
        throwable: Throwable?,
        currentError: AtomicInteger,
        visited: HashSet<Throwable>,
        exceptions: ArrayDeque<SentryException>,
        mechanismType: String?
    )
    {
        var e1 = throwable
        var exceptionId = currentError.get()
        var currentMechanismType = mechanismType
        // visited stops at any throwable seen before, so a cyclic cause chain, or a throwable that
        // is both suppressed and a cause, is recorded once.
        while (e1 != null && visited.add(e1))
        {
            if (currentMechanismType == null)
            {
                currentMechanismType = "chained"
            }
            val exceptionMechanism: Mechanism
            val thread: Thread?
            val snapshot: Boolean
            val error: Throwable
            // A wrapping ExceptionMechanismException contributes its own mechanism, thread and
            // snapshot flag and is replaced by the throwable it wraps; a plain throwable gets a
            // new Mechanism and the current thread.
            if (e1 is ExceptionMechanismException)
            {
                exceptionMechanism = e1.exceptionMechanism
                thread = e1.thread
                snapshot = e1.snapshot
                error = e1.throwable
            }
            else
            {
                exceptionMechanism = Mechanism()
                thread = Thread.currentThread()
                snapshot = false
                error = e1
            }
            // Only an explicit handled value of false counts; a null handled flag passes false to
            // the frame builder.
            val notHandled = exceptionMechanism.handled == false
            val stackTraceElements = error.stackTrace
            val frames = (payload as ObjectWriterAdapter).buildStackFrames(stackTraceElements, notHandled)
            // addFirst puts later entries ahead of earlier ones: for E with suppressed S and cause
            // C, the deque ends as C, S, E.
            exceptions.addFirst(toSentryException(error, exceptionMechanism, thread?.id, frames, snapshot))
            if (exceptionMechanism.type == null) exceptionMechanism.type = currentMechanismType
            // A negative counter means nothing has been numbered yet, so the first exception gets
            // no parentId.
            if (currentError.get() >= 0) exceptionMechanism.parentId = exceptionId
            // Like the main exception, a new exception ID is assigned each time to the new exception
            // in the chain. This allows combining 'parentId' and 'id' into a tree structure
            exceptionId = currentError.incrementAndGet()
            // Example with the counter starting at -1: E gets id 0; S, walked by the recursive
            // call, takes parent 0 and id 1; C still uses E's local id, so it gets parent 0 and id
            // 2.
            exceptionMechanism.exceptionId = exceptionId
            val suppressed = error.suppressed
            if (suppressed != null && suppressed.isNotEmpty())
            {
                // Each suppressed throwable starts its own walk labelled suppressed, sharing the
                // counter and visited set, so its causes are numbered under it.
                for (iThrowable in suppressed)
                    extractExceptionQueue(iThrowable, currentError, visited, exceptions, "suppressed")
            }
            // Move on to the cause to create its SentryException
            e1 = error.cause
            // Reset so the next cause is labelled "chained" instead of inheriting the caller's
            // mechanism type.
            currentMechanismType = null
        }
    }

    // Free space for the recording's folder; runtime failures are logged and answered with
    // Long.MAX_VALUE, i.e. treated as unlimited space.
    fun availableBytes(): Long
    {
        val outputOptionsInternal = payload as OutputSettings?
        // Reads the free space of the output file's parent folder via StatFs.
        return try
        {
            // A null payload throws AssertionError, which is an Error and is not caught below.
            if (outputOptionsInternal == null)
            {
                throw AssertionError("Unknown OutputOptions: $outputOptionsInternal")
            }
            // A file with no parent folder fails the !! with a NullPointerException, which the
            // catch turns into Long.MAX_VALUE.
            val parentFile = outputOptionsInternal.details.file.parentFile!!
            val path = parentFile.path
            StatFs(path).availableBytes
        }
        catch (e: RuntimeException)
        {
            io.sentry.config.a_2.U("OutputStorageImpl", "Fail to access the available bytes.", e)
            Long.MAX_VALUE
        }
    }

    // Forwards to the delegate set by setDelegate; calling it before then throws
    // IllegalStateException.
    override fun get(): Any?
    {
        val delegate: Supply = (payload as InstanceProvider?) ?: throw IllegalStateException()
        return delegate.get()
    }

    // Reads one breadcrumb back from bytes in the format toStream writes; any failure while
    // reading or casting the result is logged at ERROR level and gives null.
    override fun from(bytes: ByteArray): Any?
    {
        val persistingScopeObserver = payload as PersistingScopeObserver
        try
        {
            BufferedReader(InputStreamReader(ByteArrayInputStream(bytes), PersistingScopeObserver.f)).use { reader ->
                return persistingScopeObserver.a.serializer.a(reader, Breadcrumb::class.java) as Breadcrumb?
            }
        }
        catch (e: Throwable)
        {
            persistingScopeObserver.a
                .logger
                .p(SentryLevel.ERROR, e, "Error reading entity from scope cache")
            return null
        }
    }

    /** Tries the optional features in priority order, keeping each one when the resulting group is supported. */
    fun resolveFeatures(request: SessionRequest, features: ArrayList<*>, index: Int, includedFeatures: List<*>): ResolveResult
    {
        // Base case: every optional feature has been kept or dropped, so the chosen set is checked
        // once here.
        if (index >= features.size)
        {
            // union removes duplicates, so a feature that is both required and included counts
            // once.
            val featureGroup = request.requiredFeatures.union(includedFeatures)
            io.sentry.config.a_2.i(
                "DefaultFeatureGroupResolver",
                "getFeatureListResolvedByPriority: features = $featureGroup, useCases = ${request.useCases}"
            )
            // The feature group's size is only an initial capacity for the list.
            val types = ArrayList<Any?>(featureGroup.size)
            for (feature in featureGroup)
            {
                types.add((feature as GroupFeature).type())
            }
            // At most one feature of each type may be in the group.
            for (type in types.distinct())
            {
                val sameType = ArrayList<Any?>()
                for (feature in featureGroup)
                {
                    if ((feature as GroupFeature).type() == type)
                    {
                        sameType.add(feature)
                    }
                }
                // Two features of the same type reject the whole group, even if each alone is
                // supported.
                if (sameType.size > 1)
                {
                    return Unsupported.INSTANCE
                }
            }
            val combination = FeatureCombination(featureGroup)
            val cameraInfo = payload as CameraDetails
            // Every feature must pass its own support check before the combined check runs; the
            // first failing feature ends this leaf with Unsupported.
            for (feature in featureGroup)
            {
                val groupFeature = feature as GroupFeature
                if (!groupFeature.isSupportedBy(request, cameraInfo))
                {
                    io.sentry.config.a_2.i("CameraInfoInternal", "$groupFeature is not supported.")
                    return Unsupported.INSTANCE
                }
            }
            try
            {
                FeatureGroupChecks.verifySupported(cameraInfo, request, combination)
            }
            catch (e: Exception)
            {
                // Only IllegalArgumentException and UnavailableCameraException mean the group is
                // unsupported; any other exception propagates to the caller.
                if (e !is IllegalArgumentException && e !is UnavailableCameraException) throw e
                val tag = io.sentry.config.a_2.S("CameraInfoInternal")
                if (io.sentry.config.a_2.D(3, tag))
                {
                    Log.d(tag, "CameraInfoInternal.isResolvedFeatureGroupSupported failed", e)
                }
                return Unsupported.INSTANCE
            }
            return Resolved(FeatureCombination(featureGroup))
        }
        val next = index + 1
        // Tries keeping features[index] first and returns that result if it resolves, so
        // higher-priority features win. Example with optional [A, B]: the leaves tried are {A,B},
        // {A}, {B}, then neither, stopping at the first supported one, with up to 2^n leaves for n
        // features.
        val r = resolveFeatures(request, features, next, includedFeatures + features[index])
        if (r is Resolved)
        {
            return r
        }
        // Dropping the feature is the fallback; if even the required set alone fails, the
        // Unsupported from that last leaf is returned.
        return resolveFeatures(request, features, next, includedFeatures)
    }

    // Attaches the completer to the chain or list future held in payload and returns a text label
    // naming it; kind 9 is the chain case and any other kind the list case.
    override fun k(completer: androidx.concurrent.futures.k_2<Any?>): Any?
    {
        when (kind)
        {
            9 ->
            {
                val chain = payload as ChainedResult
                // A completer can be attached once; a second call fails checkState.
                Checks.checkState(chain.completer == null, "The result can only set once!")
                chain.completer = completer
                return "FutureChain[$chain]"
            }
            else ->
            {
                val listFuture = payload as CombinedResult
                Checks.checkState(listFuture.completer == null, "The result can only set once!")
                listFuture.completer = completer
                return "ListFuture[$listFuture]"
            }
        }
    }

    // Sets the name on the pending builder and returns this so the calls can be chained.
    override fun setName(s: String): SurfaceEditor
    {
        SurfaceControlCalls.setName(payload as SurfaceControl.Builder, s)
        return this
    }

    /** Reads the SDK package versions from the manifests once, then checks them with the fatal logger. */
    override fun checkForMixedVersions(): Boolean
    {
        // Creates the shared reader once: the null check is repeated after b() on staticLock, so
        // two threads that both saw null build only one instance.
        if (ManifestVersionReader.INSTANCE == null)
        {
            val staticLock = ManifestVersionReader.staticLock
            staticLock.b()
            try
            {
                if (ManifestVersionReader.INSTANCE == null)
                {
                    ManifestVersionReader.INSTANCE = ManifestVersionReader()
                }
            }
            catch (e: Throwable)
            {
                // A failure still calls close on the lock before rethrowing, attaching any close
                // failure as suppressed so the original error is kept.
                try
                {
                    staticLock.close()
                }
                catch (closeError: Throwable)
                {
                    e.addSuppressed(closeError)
                }
                throw e
            }
            staticLock.close()
        }
        val manager = ManifestVersionReader.INSTANCE
        // Manifests are scanned at most once per reader: hasManifestBeenRead is set in finally, so
        // even a scan that ends in IOException is not retried.
        if (!manager.hasManifestBeenRead)
        {
            try
            {
                val lock = manager.lock
                lock.b()
                try
                {
                    if (!manager.hasManifestBeenRead)
                    {
                        // Looks at every MANIFEST.MF resource the system class loader can find.
                        val resources: Enumeration<URL> =
                            ClassLoader.getSystemClassLoader().getResources("META-INF/MANIFEST.MF")
                        while (resources.hasMoreElements())
                        {
                            // An error in one manifest is ignored so the remaining manifests are
                            // still read.
                            try
                            {
                                val attributes = resources.nextElement().openStream().use { Manifest(it) }.mainAttributes
                                if (attributes != null)
                                {
                                    val sdk = attributes.getValue("Sentry-Opentelemetry-SDK-Name")
                                    val version = attributes.getValue("Implementation-Version")
                                    val sentrySdk = attributes.getValue("Sentry-SDK-Name")
                                    val sdkPackageName = attributes.getValue("Sentry-SDK-Package-Name")
                                    // OpenTelemetry entries are recorded only when both the SDK
                                    // name and Implementation-Version are present; each optional
                                    // version attribute then adds its package and integration
                                    // independently.
                                    if (sdk != null && version != null)
                                    {
                                        val opentelemetryVersion =
                                            attributes.getValue("Sentry-Opentelemetry-Version-Name")
                                        if (opentelemetryVersion != null)
                                        {
                                            SentryIntegrationPackageStorage.getInstance()
                                                .addPackage("maven:io.opentelemetry:opentelemetry-sdk", opentelemetryVersion)
                                            SentryIntegrationPackageStorage.getInstance()
                                                .addIntegration("OpenTelemetry")
                                        }
                                        val opentelemetryJavaagentVersion =
                                            attributes.getValue("Sentry-Opentelemetry-Javaagent-Version-Name")
                                        if (opentelemetryJavaagentVersion != null)
                                        {
                                            SentryIntegrationPackageStorage.getInstance()
                                                .addPackage(
                                                    "maven:io.opentelemetry.javaagent:opentelemetry-javaagent",
                                                    opentelemetryJavaagentVersion
                                                )
                                            SentryIntegrationPackageStorage.getInstance()
                                                .addIntegration("OpenTelemetry-Agent")
                                        }
                                        // The two agentless SDK names each add their own
                                        // integration marker; other names add only what the
                                        // version attributes provided.
                                        if (sdk == "sentry.java.opentelemetry.agentless")
                                        {
                                            SentryIntegrationPackageStorage.getInstance()
                                                .addIntegration("OpenTelemetry-Agentless")
                                        }
                                        if (sdk == "sentry.java.opentelemetry.agentless-spring")
                                        {
                                            SentryIntegrationPackageStorage.getInstance()
                                                .addIntegration("OpenTelemetry-Agentless-Spring")
                                        }
                                    }
                                    // A Sentry package is recorded under its declared package name
                                    // only when all three attributes are present and the SDK name
                                    // starts with sentry.java.
                                    if (sentrySdk != null && version != null && sdkPackageName != null
                                        && sentrySdk.startsWith("sentry.java"))
                                    {
                                        SentryIntegrationPackageStorage.getInstance()
                                            .addPackage(sdkPackageName, version)
                                    }
                                }
                            }
                            catch (ignored: Exception)
                            {
                            }
                        }
                    }
                }
                catch (e: Throwable)
                {
                    try
                    {
                        lock.close()
                    }
                    catch (closeError: Throwable)
                    {
                        e.addSuppressed(closeError)
                    }
                    throw e
                }
                lock.close()
            }
            catch (ignored: IOException)
            {
            }
            finally
            {
                manager.hasManifestBeenRead = true
            }
        }
        // Runs on every call, whether or not the manifests were read this time, using the fatal
        // logger of the SentryOptions payload.
        return SentryIntegrationPackageStorage.getInstance()
            .checkForMixedVersions((payload as SentryOptions).fatalLogger)
    }

    // Parents the new surface to the view's own SurfaceControl; unlike setParent, no handle type
    // check applies.
    override fun setParentSurfaceView(surfaceView: SurfaceView): SurfaceEditor
    {
        SurfaceControlCalls.setParent(payload as SurfaceControl.Builder, surfaceView.surfaceControl)
        return this
    }

    // Creates the payload on first call and returns that same instance afterwards; a payload of
    // any other type fails at the cast.
    fun protocolValue(): io.sentry.protocol.c_2
    {
        if (payload == null)
        {
            payload = io.sentry.protocol.c_2()
        }
        return payload as io.sentry.protocol.c_2
    }

    // Success handling chosen by kind: kinds 4, 15 and 16 only check the result's type, 27
    // finishes an encoder buffer, and any other kind resumes its continuation.
    override fun onSuccess(result: Any?)
    {
        when (kind)
        {
            4 ->
            {
                result as Void?
            }
            15 ->
            {
                result as Void?
            }
            16 ->
            {
                result as EncoderHandle?
            }
            27 ->
            {
                // The buffer is stamped with the encoder's current uptime before the checks below.
                val buffer = result as InputBuffer
                val encoder = payload as MediaEncoder
                buffer.setTimestamp(encoder.timeProvider.uptimeUs())
                // A buffer that was already submitted or canceled is refused here, so it is never
                // submitted twice.
                if (buffer.finished.get())
                {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                // Flags the buffer as end of stream before submitting it.
                buffer.endOfStream = true
                buffer.submit()
                // Watches the buffer's termination through Results.shielded, with a kind-27
                // callback around this holder run on the encoder's executor.
                Results.addCallback(Results.shielded(buffer.terminationFuture), KindCallback(this, 27), encoder.executor)
            }
            else ->
            {
                // The result is expected to be null; the continuation then resumes with null.
                result as Void?
                (payload as Continuation<Any?>).resume(null)
            }
        }
    }

    // Takes a record from the front of the pool; an empty pool is never an error.
    fun obtainLatencyData(): LatencyData
    {
        val queue = payload as ArrayDeque<*>
        // A drained pool falls back to a new LatencyData and logs a warning, so the pool size
        // limits reuse, not use.
        var data = (if (queue.isEmpty()) null else queue.removeFirst()) as LatencyData?
        if (data == null)
        {
            data = LatencyData()
            Log.w(
                MultiRoleHolder::class.simpleName,
                "Pool is empty; allocating a LatencyData. You should have preallocated more instances."
            )
        }
        return data
    }

    // Delegates to the payload's EngineSource, passing null as the second argument; the algorithm
    // exceptions come from that source.
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun create(algorithm: String): Any?
    {
        return (payload as EngineSource).create(algorithm, null)
    }

    fun addLensFacing(lensFacing: Int)
    {
        // -1 is rejected as an invalid lens facing; any other value is wrapped in a
        // LensFacingFilter and added to the kind-3 set.
        Checks.checkState(lensFacing != -1, "The specified lens facing is invalid.")
        @Suppress("UNCHECKED_CAST")
        (payload as LinkedHashSet<Any?>).add(LensFacingFilter(lensFacing))
    }

    // True only when the engine state has a listener and that owner's names include the name of
    // the entry stored under key.
    override fun matches(key: EntryKey): Boolean
    {
        val state = payload as EngineState
        val listener = state.listener
        if (listener != null)
        {
            // The key must have an entry in the catalog, since a missing one fails the cast to
            // Entry.
            val entry = state.catalog.entries.get(key) as Entry
            val owner = listener as EntryOwner
            val name = entry.name
            if (owner.names.includes(name))
            {
                return true
            }
        }
        return false
    }
}
