/*
 * Performs one of many small stop, release, retry and callback actions, chosen by kind and applied
 * to key, so a single Runnable type can be handed to anything that accepts one. Each branch casts
 * key to the type its kind expects, so a key of any other type makes run throw ClassCastException.
 * The secondary constructor always yields kind 7, which only reads the holder's scope. Kinds
 * outside 0 to 28 treat key as a no-argument function and invoke it.
 */
package app.tasks

import android.os.HandlerThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import blocking.BlockingSource
import blocking.BlockingTask
import callbacks.Callback
import callbacks.Cleaner
import camera.CallbackHolder
import camera.DeferredUpdate
import camera.Releasable
import camera.SessionController
import camera.ThreadChecks
import com.google.firebase.installations.FirebaseInstallations
import credentials.Launcher
import errors.LaunchException
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import messaging.MessageHandler
import observers.ClientSession
import pipeline.ResourceCloser
import pipeline.Worker
import processing.ProcessingRequest
import queue.TaskQueue
import recording.Encoder
import recording.RecordingSession
import recording.VideoSetup
import registry.EntryRegistry
import render.RenderWorker
import selector.SelectorLauncher
import store.RequestStore
import support.BoundTask
import app.camera.Flusher
import support.ScopeHolder
import work.QueuedTask

class TaskRunner(
    @JvmField val key: Any?,
    @JvmField val kind: Int,
) : Runnable {

    constructor(holder: ScopeHolder, set: Set<*>) :
        this(holder, 7)

    override fun run() {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val executors = key as ArrayList<ExecutorService>

                // All executors are interrupted before any wait, so they wind down together. The
                // waits then run one after another, up to one second each, so three executors wait
                // at most about three seconds in all.
                for (exe in executors) {
                    exe.shutdownNow()
                }
                for (exe in executors) {
                    exe.awaitTermination (
                        1L,
                        TimeUnit.SECONDS,
                    )
                }
            }
            1 -> {
                val thread = key as HandlerThread

                // Quit ends the looper, then join waits at most 1000 ms for the thread to finish;
                // a thread still running after that is left alone.
                thread.quit()
                thread.join(1000L)
            }
            2 -> {
                val exe = key as ExecutorService

                // This is the same bounded shutdown as kind 0, for a single executor: interrupt
                // its running work, then wait at most one second.
                exe.shutdownNow()
                exe.awaitTermination (
                    1L,
                    TimeUnit.SECONDS,
                )
            }
            3 -> {
                runBlocking(block = BlockingTask(key as BlockingSource, null))
            }
            4 -> {
                val controller = key as SessionController
                // Under the controller lock, the scheduled run is marked finished, and the pending
                // config is taken and cleared before it is applied, so this path applies each
                // pending config at most once.
                synchronized(controller.lock) {
                    controller.scheduledRun = null
                    val pending = controller.pendingConfig
                    if (pending != null) {
                        controller.pendingConfig = null
                        controller.applyConfig(pending)
                    }
                }
            }
            5 -> (key as DeferredUpdate).perform()
            6 -> {
                // Nothing happens when the slot holds no request.
                val request = ((key as CallbackHolder).slot as RequestSlot).request as ProcessingRequest?
                if (request != null) {
                    io.sentry.config.a_2.i("ProcessingRequest", "onCaptureStarted: request ID = " + request.requestId)
                    val callback = request.callback
                    ThreadChecks.checkMainThread()
                    // Marks the capture as started only once and never after an abort.
                    if (!callback.aborted && !callback.captureStarted) {
                        callback.captureStarted = true
                    }
                }
            }
            7 -> {
                // Only touches the scope, failing fast when it is missing.
                (key as ScopeHolder).scope.javaClass
            }
            // Kinds 8 and 10 report the same launch failure, each to its own launcher's callback.
            8 -> (key as Launcher).callback()
                .onError(LaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            9 -> {
                (key as MessageHandler).sendEmptyMessage(1)
            }
            10 -> (key as SelectorLauncher).callback()
                .onError(LaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            11 -> (key as MethodChannel.Result).notImplemented()
            12 -> {
                val error = Exception("Failed to snapshot: OpenGLRenderer not ready.")
                (key as androidx.concurrent.futures.k_2<*>).c(error)
            }
            13 -> (key as ResourceCloser).close()
            14 -> {
                (key as Worker).also { worker ->
                    worker.closed = true

                    worker.pump()
                }
            }
            15 -> (key as Releasable).release()
            16 -> (key as Flusher).flush()
            17 -> {
                val entries = (key as RequestStore).entries
                // A null map means there is nothing to dispose; otherwise every entry is disposed,
                // in the map's iteration order.
                if (entries != null) {
                    for (entry in entries.values) {
                        entry.dispose()
                    }
                }
            }
            18 -> {
                (key as RenderWorker).also { worker ->
                    worker.closed = true

                    worker.pump()
                }
            }
            19 -> {
                // This uses the same null handling as kind 17.
                val entries = (key as EntryRegistry).entries
                if (entries != null) {
                    for (entry in entries.values) {
                        entry.dispose()
                    }
                }
            }
            // Queued actions run head first until the queue is empty or a current task appears.
            // The head is removed only after its action returns, so an action that throws stays at
            // the front of the queue.
            20 -> while (true) {
                val queue = key as TaskQueue
                val pending = queue.pending
                if (pending.isEmpty() || queue.current != null) {
                    return
                }
                (pending[0] as QueuedTask).action.run()
                pending.removeAt(0)
            }
            21 -> {
                val owner = key as ProcessLifecycleOwner
                val counter = owner.b
                val registry = owner.f
                // Sends pause, then stop, once the counters have dropped to zero.
                if (counter == 0) {
                    owner.c = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.a == 0 && owner.c) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.d = true
                }
            }
            22 -> {
                val session = key as ClientSession
                // Without a handle the session is left untouched. With one, store must be
                // non-null, or the !! throws.
                if (session.handle != null) {
                    session.refresh()
                    val store = session.store!!
                    val selected = session.selectedKeys
                    synchronized(store.lock) {
                        // Without a selection every known entry is notified.
                        for (entryKey in selected ?: store.entries.keys) {
                            // Selected keys that are missing from the store are skipped.
                            if (store.entries.containsKey(entryKey)) {
                                store.notifyEntry(store.entries[entryKey])
                            }
                        }
                    }
                }
            }
            23 -> {
                val setup = (key as io.sentry.internal.debugmeta.b_2).c as VideoSetup
                // Once setup is done, further retries are ignored. Otherwise the log shows the
                // retry count, and setup is retried after the recorder's ready future completes,
                // on the recorder's executor.
                if (!setup.done) {
                    io.sentry.config.a_2.i("Recorder", "Retry setupVideo #" + setup.retryCount)
                    val recorder = setup.recorder
                    recorder.readyFuture().addListener(BoundTask(setup, setup.request, setup.options, 9), recorder.executor)
                }
            }
            24 -> (key as RecordingSession).refresh()
            25 -> {
                (key as Encoder).releaseCallback.complete(null)
            }
            26 -> FirebaseInstallations.d(key as FirebaseInstallations)
            27 -> {
                val callback = key as Callback
                val pending = callback.pending
                // The pending action runs once and is then cleared; if it throws, it stays set.
                if (pending != null) {
                    pending.run()
                    callback.pending = null
                }
            }
            28 -> Cleaner.clean(key as Cleaner)
            else -> {
                (key as Function0<*>).invoke()
            }
        }
    }
}
