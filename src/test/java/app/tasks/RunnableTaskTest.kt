/*
 * Drives RunnableTask, which picks its behaviour from an integer kind, through many of its
 * branches under Robolectric. Each test builds the target object that a branch expects, runs it
 * directly on the test thread, and checks the side effect left on that target. The private run
 * helper makes a fresh task for every call, so anything remembered between two runs must live in
 * the target itself. Robolectric shadows supply connectivity state and a clock that moves only
 * when told, and a temporary folder holds the files that kinds 9 and 27 touch.
 */
package app.tasks

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.HandlerThread
import android.os.SystemClock
import androidx.appcompat.widget.y0_2
import androidx.core.app.FrameMetricsAggregator
import androidx.hardware.SyncFenceBindings
import android.graphics.RenderNode
import app.frontbuffer.FrontLayer
import app.frontbuffer.RenderRequest
import app.frontbuffer.RenderTarget
import app.frontbuffer.SurfaceState
import app.render.BufferRenderer
import graphics.binding.SurfaceBinding
import app.render.RenderPipeline
import camera.CameraSession
import androidx.camera.video.internal.audio.AudioSource
import graphics.threading.HandlerThreadHolder
import helpers.OnceCall
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.platform.PlatformViewsController
import io.sentry.IScopes
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.A0_2
import io.sentry.android.core.B0_2
import io.sentry.android.core.T_2
import io.sentry.android.core.LifecycleWatcher
import io.sentry.android.core.AndroidContinuousProfiler
import io.sentry.android.core.t0_2
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.capture.b_2
import io.sentry.protocol.SentryId
import io.sentry.transport.RateLimiter
import io.sentry.util.LazyEvaluator
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import holders.TargetHolder
import results.ResultCompleter

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RunnableTaskTest {
    /**
     * JUnit creates this folder before each test and deletes it after, so the cache directory and
     * the fd listing made in it never outlive a test.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * A new task is built on every call, so the once-call and repeated-run checks below show state
     * kept by the target, not by the task.
     */
    private fun run(target: Any?, kind: Int) = RunnableTask(target, kind).run()

    @Test
    fun connectivityEventsSendTheTransportTypes() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The shadow returns these capabilities for the active network, and the handler reads them
        // back when it runs.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        val events = ArrayList<Any?>()
        // Kind 0 runs the handler once; the expected list fixes the order as wifi before vpn.
        run(NetworkEventHandler(EventChannel.EventSink { events += it }, NetworkEventHandler.Connectivity(manager)), 0)
        // With no capabilities set for the active network, the same kind emits the single-element
        // list none rather than an empty list.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, null)
        run(NetworkEventHandler(EventChannel.EventSink { events += it }, NetworkEventHandler.Connectivity(manager)), 0)
        // Both emissions land in one list because each handler's sink appends to the same events.
        assertEquals(listOf(listOf("wifi", "vpn"), listOf("none")), events)
    }

    @Test
    fun audioSourcesStopByStateAndCallbacksRun() {
        // Kind 1: a started source stops recording; a configured or released one is left as it is.
        val started = AudioSource(2)
        run(started, 1)
        // The started source moves from state 2 to state 1.
        assertEquals(1, started.state)
        assertFalse(started.recording)
        val released = AudioSource(3)
        run(released, 1)
        // State 3 is unchanged after the run.
        assertEquals(3, released.state)
        // Kind 3: a stop is asked for; only a started source finishes it at once.
        val asked = AudioSource(2)
        // The source travels inside a TargetHolder with a second argument of 0, and it ends in
        // state 1 straight away.
        run(TargetHolder(asked, 0), 3)
        assertEquals(1, asked.state)
        val configured = AudioSource(1)
        run(TargetHolder(configured, 0), 3)
        // The configured source only records the request; its state is not asserted to change.
        assertTrue(configured.stopRequested)

        // Once-calls run while armed, once.
        var calls = 0
        val once = OnceCall { calls++ }
        // Two runs of kind 29 on the same OnceCall raise calls only to 1, so disarming is held by
        // the OnceCall across fresh tasks.
        run(once, 29)
        run(once, 29)
        assertEquals(1, calls)
        val latch = CountDownLatch(1)
        // Kind 6 counts the latch down from 1 to 0.
        run(latch, 6)
        assertEquals(0L, latch.count)
        val completer = ResultCompleter()
        run(completer, 7)
        assertTrue(completer.done)
        run(actions.FinishCallback { calls++ }, 5)
        run(work.DeferredWork { calls++ }, 26)
        // A dynamic proxy implements CameraSession so that calls to runPending alone are counted;
        // every method returns null.
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CameraSession::class.java)) { _, method, _ ->
            if (method.name == "runPending") calls++
            null
        } as CameraSession
        run(session, 28)
        // calls was 1 after the once-call, and FinishCallback (kind 5), DeferredWork (kind 26) and
        // runPending (kind 28) each add one, giving 4.
        assertEquals(4, calls)
    }

    @Test
    fun theDrainEmptiesTheRenderQueueAndResetsTheCancelFlagUnlessAFrameRenders() {
        val pipeline = RenderPipeline(HandlerThreadHolder("render"), null, null)
        val state = SurfaceState(SurfaceBinding(null), SurfaceBinding(null), FrontLayer(null))
        @Suppress("UNCHECKED_CAST")
        val queue = pipeline.context as ArrayDeque<RenderRequest>
        // A single queued request is enough to show that the drain removes it.
        queue.add(RenderRequest(RenderTarget(RenderNode("n"), 1, 1, BufferRenderer(1, 1, 0, 1, 1), state)))
        val cancelled = pipeline.frameCancelled as AtomicBoolean
        cancelled.set(true)
        pipeline.frameScheduled = true
        // While a frame is scheduled, kind 4 empties the queue but leaves the cancel flag set.
        run(pipeline, 4)
        assertTrue(queue.isEmpty())
        assertTrue(cancelled.get())
        pipeline.frameScheduled = false
        // With no frame scheduled, the same kind clears the flag.
        run(pipeline, 4)
        assertFalse(cancelled.get())
    }

    @Test
    fun crashReportInternalsDoTheirPart() {
        // 9: an old cache directory is deleted with what it holds.
        val cache = folder.newFolder("cache")
        File(cache, "envelope").writeText("{}")
        // The directory still holds a file, so kind 9 must delete recursively for exists to turn
        // false.
        run(cache, 9)
        assertFalse(cache.exists())
        // 10: the ANR watchdog learns the main thread answered.
        val watchDog = io.sentry.android.core.ANRWatchDog()
        watchDog.reported.set(true)
        // Casting null to that type selects the constructor overload that takes it instead of the
        // Int kind.
        RunnableTask(watchDog, null as com.google.firebase.c_2?).run()
        // The shadowed clock stays put during the test, so the timestamp compares exactly with
        // uptimeMillis.
        assertEquals(SystemClock.uptimeMillis(), watchDog.lastKnownActiveUiTimestampMs)
        assertFalse(watchDog.reported.get())
        // 12, 13, 18, 19, 20, 21: connection status, session end, receivers, ANR profiling, modules, native attachments.
        val status = io.sentry.android.core.j_2()
        run(status, 12)
        assertEquals(1, status.refreshes)
        val watcher = io.sentry.android.core.x_2()
        run(watcher, 13)
        assertTrue(watcher.sessionEnded)
        val receivers = io.sentry.android.core.SystemEventsBreadcrumbsIntegration().apply { c += "android.intent.action.SCREEN_OFF" }
        run(receivers, 18)
        // Kind 18 ends with registeredActions equal to the one action added beforehand.
        assertEquals(listOf("android.intent.action.SCREEN_OFF"), receivers.registeredActions)
        val anr = io.sentry.android.core.anr.AnrProfilingIntegration()
        run(anr, 19)
        // The exact comparison holds because the clock has not moved since the run.
        assertEquals(SystemClock.uptimeMillis(), anr.e)
        val modules = io.sentry.internal.modules.e_2(mapOf("sentry" to "8.0"))
        run(modules, 20)
        // After kind 20, the modules property equals the map given to the constructor.
        assertEquals(mapOf("sentry" to "8.0"), modules.modules)
        io.sentry.ndk.NativeScope.attachments += "screenshot.png"
        // Kind 21 takes no target, so null is passed, and it works on the static attachment list,
        // which it empties.
        run(null, 21)
        assertTrue(io.sentry.ndk.NativeScope.attachments.isEmpty())
        // 14: the session ends when asked; replay and the profiler hear of it either way.
        val options = SentryOptions()
        val ended = ArrayList<Boolean>()
        // Only the three members this path uses are overridden, and endSession records each call
        // in ended.
        val scopes = object : IScopes {
            override fun captureProfileChunk(chunk: io.sentry.ProfileChunk) {}
            override fun endSession() { ended += true }
            override fun getOptions() = options
        }
        val sessionTask = LifecycleWatcher().apply { e = scopes }
        run(sessionTask, 14)
        // The first run must leave ended empty while still reaching the replay controller and the
        // continuous profiler of the same options.
        assertTrue(ended.isEmpty() && options.replayController.sessionEnded && options.continuousProfiler.closed)
        sessionTask.f = true
        run(sessionTask, 14)
        // After the change above, one more run adds exactly one entry to ended.
        assertEquals(1, ended.size)
        // 15: the profiler's chunk stops under its lock, which is freed also when stopping fails.
        val profiler = AndroidContinuousProfiler()
        run(profiler, 15)
        // After a normal run the profiler reports running, and the current thread no longer holds
        // the lock.
        assertTrue(profiler.running && !profiler.lock.isHeldByCurrentThread)
        val failing = object : AndroidContinuousProfiler() { override fun stop(restartProfiler: Boolean) = throw IllegalStateException("stop") }
        // The exception is not swallowed: assertThrows sees it leave run.
        assertThrows(IllegalStateException::class.java) { run(failing, 15) }
        assertFalse(failing.lock.isHeldByCurrentThread)
        // 16: a Perfetto result that timed out is reported not recorded, once.
        val logged = ArrayList<String>()
        // Only the format-string overload records anything, so logged counts those messages alone.
        val perfetto = t0_2(object : ILogger {
            override fun q(level: SentryLevel, message: String, throwable: Throwable?) {}
            override fun h(level: SentryLevel, format: String, vararg args: Any?) { logged += format }
            override fun p(level: SentryLevel, throwable: Throwable, format: String, vararg args: Any?) {}
        })
        val results = ArrayList<Any?>()
        perfetto.g = java.util.function.Consumer { results += it }
        perfetto.i = t0_2.Listener { results += it }
        run(perfetto, 16)
        run(perfetto, 16)
        // Two runs yield three results, with null only in the first position, so this list fixes
        // both the count and the order of deliveries.
        assertEquals(listOf(null, io.sentry.profiling.c_2.NOT_RECORDED, io.sentry.profiling.c_2.NOT_RECORDED), results)
        assertEquals(2, logged.size)
        // 17: every queued node goes back to the pool, and the queue is empty.
        val owner = B0_2()
        val second = A0_2()
        val first = A0_2().apply { c = second }
        // The queue is built by hand with first ahead of second and a size of 2, so the run has
        // two nodes to walk.
        owner.h.head = first
        owner.h.tail = second
        owner.h.size = 2
        run(owner, 17)
        val pool = owner.h.recycler as T_2
        assertSame(second, pool.a)
        // The assertions trace the push order: first is pushed, then second on top of it, which
        // leaves second at the front of the pool and linked to first.
        assertSame(first, second.c)
        assertNull(owner.h.head ?: owner.h.tail)
        // Both ends are cleared and the size drops from 2 to 0.
        assertEquals(0, owner.h.size)
        // 23 and 24: the logger batch processor's executor is closed within the shutdown timeout.
        val closes = ArrayList<Long>()
        run(io.sentry.logger.LoggerBatchProcessor(options) { closes += it }, 23)
        run(io.sentry.logger.LoggerBatchProcessor(options) { closes += it }, 24)
        // Each processor has its own lambda feeding closes; both kinds pass the same value, so two
        // equal entries appear.
        assertEquals(listOf(2000L, 2000L), closes)
        // 25: rate limit observers are told.
        val limiter = RateLimiter()
        val told = ArrayList<RateLimiter>()
        limiter.d += io.sentry.transport.RateLimiter.IRateLimitObserver { told += it }
        run(limiter, 25)
        // Kind 25 hands each observer the limiter itself.
        assertEquals(listOf(limiter), told)
    }

    @Test
    fun replayResetClosesItsCacheAndTellsTheIdChangeOnTheExecutorFromTheMainThread() {
        val changes = ArrayList<Pair<Any?, Any?>>()
        val strategy = b_2()
        val id = SentryId()
        strategy.a_3 = SentryOptions()
        // A real single-thread executor lets the test wait for posted work by shutting it down and
        // awaiting termination.
        strategy.e = Executors.newSingleThreadExecutor()
        // Every change of the id is reported into changes as an old and new pair.
        strategy.n = b_2.IdProperty(strategy) { old, new -> changes += old to new }
        strategy.n.a.set(id)
        strategy.i = ReplayCache()
        // Starting at 5 makes a reset to 0 observable.
        strategy.l.set(5)
        run(strategy, 22)
        strategy.e.shutdown()
        // Waiting for termination guarantees that the posted change has run before the assertions
        // read changes.
        strategy.e.awaitTermination(5, TimeUnit.SECONDS)
        assertTrue(strategy.i.closed)
        assertEquals(0L, strategy.l.get())
        assertEquals(listOf<Pair<Any?, Any?>>(id to SentryId.EMPTY_ID), changes)
        // Off the main thread it is told at once; an unchanged id tells nothing.
        strategy.n.a.set(id)
        val worker = Thread { run(strategy, 22) }
        worker.start()
        worker.join()
        run(strategy, 22)
        // The last reset finds the id already empty, so the count stays at 2: one entry from the
        // executor and one from the worker thread.
        assertEquals(2, changes.size)
    }

    @Test
    fun frameListenersPlatformViewsAndTheFenceMonitor() {
        // 11: the frame metrics listener leaves each live activity's window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val aggregator = FrameMetricsAggregator()
        // The listener is registered on the activity's window so that kind 11 has something to
        // remove.
        activity.window.addOnFrameMetricsAvailableListener(aggregator.a.listener, android.os.Handler(android.os.Looper.getMainLooper()))
        aggregator.a.activityRefs += WeakReference(activity)
        run(y0_2(LazyEvaluator { aggregator }), 11)
        // The run also drops the activity references, leaving the list empty.
        assertTrue(aggregator.a.activityRefs.isEmpty())
        // 8: overlays the frame did not use are dropped.
        val views = PlatformViewsController()
        views.overlayLayers += listOf(1, 2)
        views.usedOverlayLayers += 2
        run(views, 8)
        // Layer 1 was not used this frame, so only 2 remains.
        assertEquals(setOf(2), views.overlayLayers)

        // 27: fences signalled more than 3 s ago are recorded; names that are not fds are skipped; once
        // stopping, the thread quits a single time and waiting callbacks run once.
        val fds = folder.newFolder("fd")
        // Two numeric names and one name that is not a number go into the listing; only numeric
        // names reach the fence query.
        listOf("3", "4", "name").forEach { File(fds, it).createNewFile() }
        val signalled = SystemClock.elapsedRealtimeNanos()
        SyncFenceBindings.a = object : SyncFenceBindings() {
            // fd 4 returns -1 here and is left out of the records.
            override fun nGetSignalTime(fd: Int) = if (fd == 3) signalled else -1L
        }
        // Moving the clock 4 s forward puts fd 3's signal time past the 3 s threshold.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4))
        val thread = HandlerThread("fences").apply { start() }
        val monitor = androidx.hardware.FileDescriptorMonitor(fds, androidx.hardware.FileDescriptorMonitor.LooperHolder(thread))
        var waited = 0
        monitor.c += { waited++ }
        monitor.d.set(true)
        run(monitor, 27)
        run(monitor, 27)
        // Each run records fd 3 again, hence two entries, while the quit and the waiting callback
        // happen only once.
        assertEquals(listOf(3, 3), monitor.f.map { it.fd })
        assertTrue(monitor.e.stopped)
        assertEquals(1, waited)
        // The default bindings are restored so that the override in this static field does not
        // leak into later tests.
        SyncFenceBindings.a = SyncFenceBindings()
    }
}
