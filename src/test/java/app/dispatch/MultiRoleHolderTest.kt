/*
 * Exercises MultiRoleHolder under Robolectric at API 35, along with its static parsers, pool
 * helpers and feature checks; its behaviour is chosen by the object and integer it is built with.
 * Each test wraps one collaborator and checks the result through that collaborator's public
 * fields. The collaborators include a lens selector, output settings, futures, camera provider
 * state, encoders, continuations, an ink renderer, a latency pool, Sentry exception data, camera
 * features and binders. Delayed or posted work is driven by idling the paused main looper.
 * Executors that run tasks inline make encoder callbacks finish before the assertions.
 */
package app.dispatch

import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import androidx.concurrent.futures.k_2
import androidx.ink.brush.a_2
import androidx.ink.brush.j_2
import androidx.ink.brush.n_2
import androidx.ink.strokes.InProgressStroke
import app.diagnostics.ObjectWriterAdapter
import camerainfo.CameraDetails
import camerainfo.LensFacingFilter
import cameracore.CameraRuntime
import cameracore.CloseableHandle
import cameracore.OperationCancelledException
import cameracore.PreviewUseCase
import cameracore.StillCaptureUseCase
import cameracore.UseCase
import cameraimpl.CaptureType
import cameraimpl.UseCaseConfig
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.tasks.TaskCompletionSource
import concurrent.ListenableResult
import crypto.EngineSource
import encoder.EncoderCallback
import encoder.InputBuffer
import encoder.MediaEncoder
import engine.EngineState
import features.GroupFeature
import featuretypes.ModeFeature
import futures.ChainedResult
import futures.CombinedResult
import futures.ImmediateResults
import inkstate.StrokeRenderState
import io.sentry.Breadcrumb
import io.sentry.SentryOptions
import io.sentry.cache.PersistingScopeObserver
import io.sentry.protocol.SentryException
import io.sentry.protocol.Mechanism
import io.sentry.protocol.SentryStackFrame
import keys.EntryKey
import model.Entry
import model.EntryOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import provider.CameraProviderState
import provision.InstanceProvider
import renderimpl.CoatPainter
import renderimpl.LayeredStrokeRenderer
import resolution.Resolved
import sessionconfig.SessionRequest
import stabilization.StabilizationMode
import telemetry.TelemetryClient
import telemetry.TelemetryService
import video.EncoderSession
import video.OutputSettings
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MultiRoleHolderTest {
    @Test
    fun selectorFiltersOutputSpaceAndFutureChains() {
        // With 3 the payload is a set of lens facing filters that drops duplicates and keeps
        // insertion order, so 1, 0, 1 gives [1, 0].
        val selector = MultiRoleHolder(3)
        listOf(1, 0, 1).forEach { selector.addLensFacing(it) }
        assertEquals(listOf(LensFacingFilter(1), LensFacingFilter(0)), (selector.payload as Set<*>).toList())
        // A negative lens facing is refused with an IllegalStateException.
        val refused = assertThrows(IllegalStateException::class.java) { selector.addLensFacing(-1) }
        assertEquals("The specified lens facing is invalid.", refused.message)

        val folder = File(RuntimeEnvironment.getApplication().cacheDir, "videos").apply { mkdirs() }
        // The shadow reports 100 total, 20 free and 10 available blocks for the folder; only the
        // available count is used.
        ShadowStatFs.registerStats(folder, 100, 20, 10)
        // The result is 10 available blocks times the shadow block size.
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, MultiRoleHolder(OutputSettings(File(folder, "clip.mp4"))).availableBytes())
        // A bare file name has no parent folder, so there is nothing to measure and Long.MAX_VALUE
        // is returned.
        assertEquals(Long.MAX_VALUE, MultiRoleHolder(OutputSettings(File("clip.mp4"))).availableBytes())

        val chain = ChainedResult()
        // With 9, k puts the given completer into the chained result and returns a tag naming the
        // chain.
        val futureChain = MultiRoleHolder(chain, 9)
        val completer = k_2<Any?>()
        assertEquals("FutureChain[$chain]", futureChain.k(completer))
        assertSame(completer, chain.completer)
        // A second completer is refused because the chain already holds one.
        assertThrows(IllegalStateException::class.java) { futureChain.k(k_2()) }
        val list = CombinedResult()
        // With 10 the tag names a list future instead.
        assertEquals("ListFuture[$list]", MultiRoleHolder(list, 10).k(completer))
    }

    @Test
    fun providerFailureShutsTheRuntimeDownByItsInitState() {
        val stored = ImmediateResults.immediate("stored")
        val cancelled = mutableListOf<Throwable>()
        // Builds a runtime in the given init state, fails the provider, and checks that all
        // provider state and the camera registry were cleared. The runtime has one camera, a
        // stored shutdown future and a completer that records cancellations.
        fun shutDown(initState: Int): Pair<CameraProviderState, CameraRuntime> {
            val runtime = CameraRuntime().apply {
                this.initState = initState
                cameraRegistry.cameras += "camera 0"
                shutdownFuture = stored
                initCompleter = object : k_2<Any>() {
                    // Overrides c only to record the throwable it receives.
                    override fun c(t: Throwable): Boolean = cancelled.add(t)
                }
            }
            val provider = CameraProviderState().apply {
                cameraRuntime = runtime
                initFuture = "init"
                useCaseMap["owner"] = "preview"
                lifecycleSet += "owner"
            }
            // With 15, onFailure resets the provider; how the runtime is shut down depends on its
            // initState.
            MultiRoleHolder(provider, 15).onFailure(IllegalStateException("init failed"))
            assertEquals(listOf(null, null, 0, 0, 0), listOf(provider.cameraRuntime, provider.initFuture,
                provider.useCaseMap.size, provider.lifecycleSet.size, runtime.cameraRegistry.cameras.size))
            return provider to runtime
        }

        // From state 1 the provider gets the NULL result and the runtime moves to state 5.
        val (fresh, freshRuntime) = shutDown(1)
        assertSame(ImmediateResults.NULL, fresh.shutdownFuture)
        assertEquals(5, freshRuntime.initState)
        // State 2 is refused with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { shutDown(2) }
        // From state 4 a new shutdown future is made and shared with the runtime. It is already
        // done, so an added listener runs at once, the state ends at 5 and the init completer
        // receives a CancellationException.
        val (started, startedRuntime) = shutDown(4)
        assertNotSame(stored, started.shutdownFuture)
        assertSame(startedRuntime.shutdownFuture, started.shutdownFuture)
        var shutDownRan = false
        (started.shutdownFuture as ListenableResult).addListener({ shutDownRan = true }, Runnable::run)
        assertTrue(shutDownRan)
        assertEquals(5, startedRuntime.initState)
        // Only state 4 cancels, so the shared list holds a single entry.
        assertTrue(cancelled.single() is CancellationException)
        // State 5 keeps the stored shutdown future unchanged.
        assertSame(stored, shutDown(5).first.shutdownFuture)

        // Off the main thread the reset is posted there and waited for.
        val provider = CameraProviderState().apply { useCaseMap["owner"] = "preview" }
        // The worker waits for the reset posted to the main thread; the loop idles the main looper
        // and polls the worker every 10 ms until it finishes.
        val worker = Thread { MultiRoleHolder(provider, 15).onFailure(Exception()) }.apply { start() }
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            worker.join(10)
        }
        assertSame(ImmediateResults.NULL, provider.shutdownFuture)
        assertTrue(provider.useCaseMap.isEmpty())
    }

    @Test
    fun futureCallbacksCloseTerminateSubmitAndResume() {
        var closed = 0
        // With 4, success closes the handle and failure does not, so closed ends at 1.
        MultiRoleHolder(object : CloseableHandle { override fun close() { closed++ } }, 4).apply {
            onSuccess(null)
            onFailure(Exception())
        }
        assertEquals(1, closed)
        var terminated = false
        // With 16, a failure terminates the encoder session.
        MultiRoleHolder(EncoderSession { terminated = true }, 16).onFailure(Exception("configure"))
        assertTrue(terminated)

        val errors = mutableListOf<String?>()
        val encoder = MediaEncoder()
        // Both executors run tasks inline, so encoder work and callbacks finish before each call
        // returns.
        encoder.executor = Executor { it.run() }
        encoder.callbackExecutor = Executor { it.run() }
        encoder.callback = EncoderCallback { _, message, _ -> errors += message }
        val endOfStream = InputBuffer()
        // With 27, a buffer is stamped with the current uptime in microseconds, marked end of
        // stream and submitted. The paused Robolectric clock keeps uptimeMillis unchanged for the
        // comparison.
        MultiRoleHolder(encoder, 27).onSuccess(endOfStream)
        assertEquals(SystemClock.uptimeMillis() * 1000, endOfStream.timestampUs)
        assertTrue(endOfStream.endOfStream && endOfStream.terminationFuture.isDone)
        // A buffer that was already submitted cannot be used again.
        assertThrows(IllegalStateException::class.java) { MultiRoleHolder(encoder, 27).onSuccess(endOfStream) }
        val lost = object : InputBuffer() {
            override fun submit() { terminationFuture.completeExceptionally(IOException("codec released")) }
        }
        // A failed submission passes the termination future's exception message to the error
        // callback; a failure to acquire a buffer sends a fixed message.
        MultiRoleHolder(encoder, 27).onSuccess(lost)
        MultiRoleHolder(encoder, 27).onFailure(IOException("no buffer"))
        assertEquals(listOf("codec released", "Unable to acquire InputBuffer."), errors)

        val resumed = mutableListOf<Result<Any?>>()
        fun continuation() = Continuation<Any?>(EmptyCoroutineContext) { resumed += it }
        // With 2, success resumes the continuation normally, and so does an
        // OperationCancelledException; any other exception resumes it with that exception.
        MultiRoleHolder(continuation(), 2).onSuccess(null)
        MultiRoleHolder(continuation(), 2).onFailure(OperationCancelledException("cancelled"))
        MultiRoleHolder(continuation(), 2).onFailure(IOException("broken"))
        assertEquals(listOf(true, true, false), resumed.map { it.isSuccess })
        assertEquals("broken", resumed[2].exceptionOrNull()?.message)
    }

    @Test
    fun inkRendererDrawsEachCoatWithTheFirstPainterThatCan() {
        val drawn = mutableListOf<String>()
        // Each painter is lazy, accepts only the coat and paint index pairs its predicate allows,
        // and records each draw.
        fun painter(name: String, accepts: (Int, Int) -> Boolean) = lazyOf(object : CoatPainter {
            override fun canDraw(canvas: Canvas, stroke: InProgressStroke, coatIndex: Int, paintIndex: Int) =
                accepts(coatIndex, paintIndex)
            override fun draw(canvas: Canvas, stroke: InProgressStroke, coatIndex: Int, paintIndex: Int,
                              strokeToScreen: Matrix, animationProgress: Float) {
                drawn += "$name $coatIndex/$paintIndex $animationProgress"
            }
        })
        // Painters are asked in list order: mesh only for coat 0 paint 1, and path for any paint
        // of coat 1.
        val renderer = LayeredStrokeRenderer(listOf(painter("mesh") { coat, paint -> coat == 0 && paint == 1 },
            painter("path") { coat, _ -> coat == 1 }))
        // Coat 0 has two paints, and coats 1 and 2 have one each.
        val coats = listOf(j_2(listOf("a", "b")), j_2(listOf("c")), j_2(listOf("d")))
        val stroke = InProgressStroke().apply { b = a_2(n_2(coats), 0L, 1f, 0.1f) }
        // With durationMillis 1000 and ageMillis 2500, each painter receives animation progress
        // 0.5.
        val state = StrokeRenderState(stroke).apply { durationMillis = 1000; ageMillis = 2500 }
        val transform = Matrix().apply { setScale(2f, 2f) }
        // For coat 0, paint 0 finds no painter and paint 1 finds mesh; coat 1 paint 0 finds path.
        MultiRoleHolder(renderer).draw(Canvas(), state, transform)
        // Coat 2 has no painter and is skipped.
        assertEquals(listOf("mesh 0/1 0.5", "path 1/0 0.5"), drawn)
        // The renderer keeps the transform it last drew with.
        assertEquals(transform, renderer.transform)
        state.canceled = true
        // A canceled stroke state cannot be drawn.
        assertThrows(IllegalStateException::class.java) { MultiRoleHolder(renderer).draw(Canvas(), state, transform) }
    }

    @Test
    fun latencyPoolHandsOutPreparedRecordsThenAllocates() {
        // With 5 the holder is a pool of prepared latency records.
        val pool = MultiRoleHolder(5)
        val key = k1.g_2()
        // A pointer-up event with two batched samples added after the first, three samples in all.
        val event = MotionEvent.obtain(0L, 16L, MotionEvent.ACTION_POINTER_UP, 1f, 1f, 0).apply {
            addBatch(17L, 2f, 2f, 1f, 1f, 0)
            addBatch(18L, 3f, 3f, 1f, 1f, 0)
        }
        // The record takes the key and input action given, the event action UP read from the
        // event, batch size 3, batch index 2 and the caller's timestamp.
        val data = MultiRoleHolder.obtainForEvent(pool, event, EventAction.MOVE, key, 99L)
        assertEquals(listOf<Any?>(key, EventAction.MOVE, EventAction.UP, 3, 2, event.eventTimeNanos, 99L),
            listOf(data.strokeKey, data.inputAction, data.eventAction, data.batchSize, data.batchIndex,
                data.eventTimeNanos, data.timestampNanos))
        // Without an event the key stays null, the event action is UNKNOWN and the batch size is
        // -1.
        val unset = MultiRoleHolder.obtainForEvent(pool, null, null, null, 5L)
        assertEquals(listOf<Any?>(null, EventAction.UNKNOWN, -1), listOf(unset.strokeKey, unset.eventAction, unset.batchSize))
        // The two records above plus 98 more make 100, all distinct.
        val pooled = listOf(data, unset) + (3..100).map { pool.obtainLatencyData() }
        assertEquals(100, pooled.map { System.identityHashCode(it) }.toSet().size)
        // The next request gets a newly allocated record that is none of the pooled ones.
        val allocated = pool.obtainLatencyData()
        assertTrue(pooled.none { it === allocated })
    }

    @Test
    fun exceptionQueueListsAChainedAndSuppressedTreeWithIds() {
        val options = SentryOptions().apply { inAppIncludes += "app." }
        // The queue builder uses an ObjectWriterAdapter built on options that mark classes
        // starting with app. as in app.
        val queue = MultiRoleHolder(ObjectWriterAdapter(options, 0), 0)
        // load has disk as its cause and close as a suppressed exception.
        val top = RuntimeException("load", IOException("disk")).apply { addSuppressed(IllegalStateException("close")) }
        val worker = Thread("worker")
        val mechanism = Mechanism().apply { handled = false }
        val q = ArrayDeque<SentryException>()
        // The wrapper supplies the mechanism, the thread and snapshot true; the counter, visited
        // set and deque all start empty.
        queue.extractExceptionQueue(io.sentry.exception.ExceptionMechanismException(mechanism, top, worker, true), AtomicInteger(), HashSet(), q, null)
        // Deepest cause first; ids count up from the top, each with its parent's id.
        assertEquals(listOf("IOException", "IllegalStateException", "RuntimeException"), q.map { it.type })
        assertEquals(listOf("java.io", "java.lang", "java.lang"), q.map { it.module })
        assertEquals(listOf("chained", "suppressed", "chained"), q.map { it.mechanism.type })
        // load gets id 1 with parent 0; close gets 2 and disk gets 3, both with parent 1.
        assertEquals(listOf(3 to 1, 2 to 1, 1 to 0), q.map { it.mechanism.exceptionId to it.mechanism.parentId })
        val outer = q.last
        assertEquals(listOf<Any?>("load", worker.id, true), listOf(outer.value, outer.threadId, outer.stacktrace.snapshot))
        val innermost = outer.stacktrace.frames.last() as SentryStackFrame
        // The last frame of the outer stack trace is this test method, whose class starts with
        // app. and so is in app.
        assertEquals(listOf<Any?>("exceptionQueueListsAChainedAndSuppressedTreeWithIds", true), listOf(innermost.function, innermost.inApp))

        // A cause cycle ends the walk.
        val first = Exception("first")
        // first and second are each other's cause.
        first.initCause(Exception("second", first))
        val cycle = ArrayDeque<SentryException>()
        // The visited set stops the walk once first comes round again, leaving two entries.
        queue.extractExceptionQueue(first, AtomicInteger(), HashSet(), cycle, null)
        assertEquals(2, cycle.size)
    }

    @Test
    fun parsersReadNumbersSizesAndDurations() {
        // Surrounding whitespace is trimmed, and any non-digit makes the result null.
        assertEquals(listOf(42L, null), listOf(" 42\n", "4x").map { MultiRoleHolder.parseLongOrNull(it) })
        // Units are powers of 1024: 2GB is 2 × 1024³ = 2147483648 and 3MB is 3 × 1048576 =
        // 3145728. A number with no unit, or with a space before the unit, gives null.
        assertEquals(listOf(2147483648L, 3145728L, 2048L, 12L, null, null),
            listOf("2GB", "3MB", " 2KB ", "12B", "12", "1 KB").map { MultiRoleHolder.parseByteSize(it) })
        // Values are converted to milliseconds: 2000ns is 0.002, 1500us is 1.5 and 2s is 2000. A
        // bare 0 is accepted but a bare 5 is not.
        assertEquals(listOf(0.0, 2.5, 0.002, 1.5, 2000.0, null),
            listOf("0", "2.5ms", "2000ns", "1500us", "2s", "5").map { MultiRoleHolder.parseDurationMillis(it) })
    }

    @Test
    fun featureGroupsResolveByPriorityAndNameMissingUseCases() {
        // A minimal feature of a given type that supports every session request and prints as its
        // name.
        class Feature(val type: GroupFeature.Type, val name: String) : GroupFeature {
            override fun type() = type
            override fun isSupportedBy(request: SessionRequest, details: CameraDetails) = true
            override fun toString() = name
        }
        val hdr = Feature(GroupFeature.Type.DYNAMIC_RANGE, "hdr")
        val fps60 = Feature(GroupFeature.Type.FPS_RANGE, "fps60")
        val fps30 = Feature(GroupFeature.Type.FPS_RANGE, "fps30")
        // Camera details that refuse any group holding both hdr and fps60.
        val camera = MultiRoleHolder(CameraDetails { _, group -> !group.features.containsAll(listOf(hdr, fps60)) }, 0)
        val none = SessionRequest(mutableSetOf(), listOf())
        // hdr + fps60 together is refused, so the earlier feature, hdr, is kept.
        val resolved = camera.resolveFeatures(none, arrayListOf(hdr, fps60), 0, listOf<Any>()) as Resolved
        assertEquals(setOf<Any>(hdr), resolved.combination.features)
        // Two features of one type never group.
        val required = SessionRequest(mutableSetOf<Any>(fps30), listOf())
        assertEquals(setOf<Any>(fps30), (camera.resolveFeatures(required, arrayListOf(fps60), 0, listOf<Any>()) as Resolved).combination.features)

        // Gives a use case a config that reports the given capture type and claims the option only
        // when a type is given.
        fun useCase(useCase: UseCase, type: CaptureType?) = useCase.apply {
            currentConfig = object : UseCaseConfig {
                override fun containsOption(option: String) = type != null
                override fun getCaptureType() = type
                override fun getPreviewStabilizationMode() = 0
                override fun getVideoStabilizationMode() = 0
            }
        }
        val preview = useCase(PreviewUseCase(), null)
        val still = useCase(StillCaptureUseCase(), null)
        val video = useCase(UseCase(), CaptureType.VIDEO_CAPTURE)
        val stabilization = object : ModeFeature(StabilizationMode.ON) {
            override fun isSupportedBy(request: SessionRequest, details: CameraDetails) = true
        }
        // hdr needs a preview or a video capture; a preview use case satisfies it, so nothing is
        // missing.
        assertNull(MultiRoleHolder.findMissingUseCase(hdr, listOf(preview)))
        // A still capture alone leaves hdr without a use case it can work with.
        assertEquals("PREVIEW or VIDEO_CAPTURE", MultiRoleHolder.findMissingUseCase(hdr, listOf(still))?.required)
        // An image format feature needs image capture, which a preview does not provide.
        assertEquals("IMAGE_CAPTURE",
            MultiRoleHolder.findMissingUseCase(Feature(GroupFeature.Type.IMAGE_FORMAT, "jpeg_r"), listOf(preview))?.required)
        // A stabilization mode feature needs video capture, which is found through the use case's
        // capture type.
        assertEquals("VIDEO_CAPTURE", MultiRoleHolder.findMissingUseCase(stabilization, listOf(preview))?.required)
        assertNull(MultiRoleHolder.findMissingUseCase(stabilization, listOf(video)))
    }

    @Test
    fun payloadRolesSendPersistDelegateCreateAndMatch() {
        val sent = mutableListOf<Pair<Int, Int>>()
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // The fake telemetry service checks the token and a 1, then records the
                // transaction code with the next int.
                data.enforceInterface(TelemetryService.DESCRIPTOR)
                assertEquals(1, data.readInt())
                sent += code to data.readInt()
                return true
            }
        }
        val done = TaskCompletionSource<Void?>()
        // TelemetryData 3 is sent as transaction 1 carrying 3, and the task completes
        // successfully.
        MultiRoleHolder(TelemetryData(3), 0).accept(TelemetryClient(TelemetryService(service)), done)
        assertEquals(listOf(1 to 3), sent)
        assertTrue(done.task.isSuccessful)

        val observer = MultiRoleHolder(PersistingScopeObserver(SentryOptions()), 0)
        val stream = ByteArrayOutputStream()
        // A breadcrumb written to the stream reads back with the same timestamp, category and
        // message.
        observer.toStream(Breadcrumb(5L, "ui", "tap"), stream)
        val read = observer.from(stream.toByteArray()) as Breadcrumb
        assertEquals(listOf<Any?>(5L, "ui", "tap"), listOf(read.timestampMillis, read.category, read.message))
        // Bytes that are not JSON read back as null rather than throwing.
        assertNull(observer.from("not json".toByteArray()))

        val delegate = MultiRoleHolder(null, 0)
        // A delegate with no instance set refuses get.
        assertThrows(IllegalStateException::class.java) { delegate.get() }
        MultiRoleHolder.setDelegate(delegate, object : InstanceProvider { override fun get() = "instance" })
        assertEquals("instance", delegate.get())
        // Setting a second delegate on one that already has one, here itself, is refused.
        assertThrows(IllegalStateException::class.java) { MultiRoleHolder.setDelegate(delegate, delegate) }

        val asked = mutableListOf<Any?>()
        val engine = MultiRoleHolder(EngineSource { algorithm, provider -> asked.addAll(listOf(algorithm, provider)); "cipher" }, 0)
        // create asks the engine source for the algorithm with a null provider.
        assertEquals("cipher", engine.create("AES/GCM/NoPadding"))
        assertEquals(listOf("AES/GCM/NoPadding", null), asked)

        val key = EntryKey()
        val state = EngineState().apply { catalog.entries[key] = Entry("maps") }
        val filter = MultiRoleHolder(state, 0)
        // With no listener, the entry's key does not match.
        assertFalse(filter.matches(key))
        state.listener = EntryOwner(setOf("maps"))
        // The key matches only while the listener owns the entry's name, maps.
        assertTrue(filter.matches(key))
        state.listener = EntryOwner(setOf("ink"))
        assertFalse(filter.matches(key))

        val lazy = MultiRoleHolder(null, 0)
        // protocolValue is built once, and the same object is returned afterwards.
        assertSame(lazy.protocolValue(), lazy.protocolValue())
        // Checking versions reads the manifest, which the shared reader then records as read.
        assertFalse(MultiRoleHolder(SentryOptions(), 0).checkForMixedVersions())
        assertTrue(io.sentry.internal.ManifestVersionReader.INSTANCE.hasManifestBeenRead)
    }
}
