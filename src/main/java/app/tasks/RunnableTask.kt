/*
 * Dispatches a fixed set of small callbacks through one Runnable: the kind chosen at construction
 * selects a branch in run, and target holds the object that branch casts and acts on. The two
 * typed constructors fix kinds 10 and 2 and ignore their second argument, while the general
 * constructor accepts any pairing. A target of the wrong type for its kind fails with
 * ClassCastException when run. Any kind without its own branch treats target as a OnceCall.
 */
package app.tasks

import actions.FinishCallback
import android.app.Activity
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Log
import androidx.appcompat.widget.y0_2
import androidx.core.app.FrameMetricsAggregator
import androidx.hardware.FileDescriptorMonitor
import androidx.hardware.SyncFenceBindings
import camera.CameraSession
import app.render.RenderPipeline
import androidx.camera.video.internal.audio.AudioSource
import helpers.OnceCall
import state.StateIndex
import io.flutter.plugin.platform.PlatformViewsController
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.A0_2
import io.sentry.android.core.ANRWatchDog
import io.sentry.android.core.B0_2
import io.sentry.android.core.SystemEventsBreadcrumbsIntegration
import io.sentry.android.core.T_2
import io.sentry.android.core.anr.AnrProfilingIntegration
import io.sentry.android.core.LifecycleWatcher
import io.sentry.android.core.AndroidContinuousProfiler
import io.sentry.android.core.s0_2
import io.sentry.android.core.t0_2
import io.sentry.ndk.NativeScope
import io.sentry.protocol.SentryId
import io.sentry.transport.RateLimiter
import io.sentry.util.LazyEvaluator
import app.diagnostics.ObjectWriterAdapter
import holders.TargetHolder
import results.ResultCompleter
import runtime.TaggedRunnable
import sync.FenceRecord
import work.DeferredWork
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

// Runs one of several small tasks, selected by kind, against its target.
class RunnableTask : Runnable {
  /**
   * Selects the branch that run executes; each value expects its own target type.
   */
  @JvmField val kind: Int
  @JvmField val target: Any?

  constructor(watchDog: ANRWatchDog, marker: com.google.firebase.c_2?) {
    this.kind = 10
    this.target = watchDog
  }

  constructor(loader: io.sentry.internal.debugmeta.b_2, flag: Boolean) {
    this.kind = 2
    this.target = loader
  }

  /**
   * The caller must pair kind with a target of the type that branch casts to.
   */
  constructor(target: Any?, kind: Int) {
    this.kind = kind
    this.target = target
  }

  override fun run() {
    when (kind) {
      // Marks the source's stop as requested and finishes the stop at once only when its state is
      // 2; in other states only the flag is set.
      3 ->
        {
          val source = (target as TargetHolder).target as AudioSource
          source.stopRequested = true
          if (source.state == 2) {
            source.finishStop()
          }
        }

      6 -> (target as CountDownLatch).countDown()
      // Under the profiler's lock, a pending result callback is completed with null and replaced,
      // with a warning logged. The NOT_RECORDED notice goes to the listener outside the lock, and
      // only if a callback was pending.
      16 -> {
        val profiler = target as t0_2
        val invokeFinish = synchronized(profiler.e) {
          val callback = profiler.g
          if (callback != null) {
            profiler.a.h(SentryLevel.WARNING, "Timed out waiting for Perfetto profiling result.")
            profiler.g.accept(null)
            profiler.g = s0_2(profiler)
            true
          } else {
            false
          }
        }
        if (invokeFinish) {
          val listener = profiler.i
          listener?.a(io.sentry.profiling.c_2.NOT_RECORDED)
        }
      }

      21 -> NativeScope.nativeClearAttachments()

      // Stops recording only in the state that StateIndex maps to 1, setting state 1 first; the
      // state mapped to 2 logs that stop is a no-op, and any other state does nothing.
      1 -> {
        val source = target as AudioSource
        when (StateIndex.indexOf(source.state)) {
          1 -> {
            source.setState(1)
            source.stopRecording()
          }

          2 ->
            io.sentry.config.a_2.T(
              "AudioSource",
              "AudioSource is released. Calling stop() is a no-op.",
            )

          else -> {}
        }
      }

      // Closes the processor's executor, waiting up to the configured shutdown timeout.
      23 -> {
        val processor = target as io.sentry.logger.LoggerBatchProcessor
        processor.executorService.close(processor.options.shutdownTimeoutMillis)
      }
      // Does the same as kind 23.
      24 -> {
        val processor = target as io.sentry.logger.LoggerBatchProcessor
        processor.executorService.close(processor.options.shutdownTimeoutMillis)
      }
      20 -> (target as io.sentry.internal.modules.e_2).a()

      // Sends the event sink the transport types of the active network's capabilities, both read
      // from the ConnectivityManager at the time of the run.
      0 -> {
        val handler = target as NetworkEventHandler
        val eventSink = handler.eventSink
        val manager = handler.connectivity.manager as ConnectivityManager
        val activeNetwork = manager.activeNetwork
        val networkCapabilities = manager.getNetworkCapabilities(activeNetwork)
        eventSink.success(ObjectWriterAdapter.transportTypes(networkCapabilities))
      }

      // Drops every queued item in the pipeline's context deque.
      4 -> {
        val pipeline = target as RenderPipeline
        val queue = pipeline.context as ArrayDeque<*>
        queue.clear()
        // The cancel flag is reset only when no frame is rendering, since no buffer will arrive to clear it.
        if (!pipeline.frameScheduled) {
          (pipeline.frameCancelled as AtomicBoolean).set(false)
        }
      }

      // Moves each node from the queue's head onto the front of the recycler's free list, then
      // resets tail, size and modCount so the queue reads as empty.
      17 -> {
        val queue = (target as B0_2).h
        while (true) {
          val node = queue.head as A0_2? ?: break
          queue.head = node.c
          val pool = queue.recycler as T_2
          node.c = pool.a as A0_2?
          pool.a = node
        }
        queue.tail = null
        queue.size = 0
        queue.modCount = 0
      }
      // Ends the session only when flag f is set, then always notifies the replay controller and
      // closes the continuous profiler.
      14 -> {
        val sessionTask = target as LifecycleWatcher
        val f = sessionTask.f
        val scope = sessionTask.e
        if (f) {
          scope.endSession()
        }
        scope.options.replayController.onAppSessionEnded()
        scope.options.continuousProfiler.close(false)
      }

      // No work remains for this kind
      2 -> {}
      // Stops the profiler while holding its lock. If stop throws, the lock is still closed, and
      // any close failure is added as suppressed to the original exception before it is rethrown.
      15 -> {
        val profiler = target as AndroidContinuousProfiler
        val lock = profiler.lock
        lock.b()
        try {
          profiler.stop(true)
        } catch (e: Throwable) {
          try {
            lock.close()
          } catch (e1: Throwable) {
            e.addSuppressed(e1)
          }
          throw e
        }
        lock.close()
      }

      26 -> (target as DeferredWork).execute()
      // Notifies each registered observer of the limiter; the copy-on-write list lets observers
      // change registrations during the loop without a ConcurrentModificationException.
      25 -> {
        val limiter = target as RateLimiter
        for (listener in limiter.d as CopyOnWriteArrayList<RateLimiter.IRateLimitObserver>) {
          listener.onRateLimitChanged(limiter)
        }
      }

      5 -> (target as FinishCallback).invoke()
      12 -> (target as io.sentry.android.core.j_2).h(true)
      // Closes the cache, zeroes the counter and swaps the current replay id to EMPTY_ID.
      // Observers are notified only if the id actually changed: on the executor when the thread
      // checker reports true, otherwise inline, with failures logged rather than thrown.
      22 -> {
        val strategy = target as io.sentry.android.replay.capture.b_2
        val cache = strategy.i
        cache?.close()
        strategy.l.set(0L)
        strategy.k(null)
        val id = SentryId.EMPTY_ID
        val delegate = strategy.n
        val previous = delegate.a.getAndSet(id)
        if (previous != id) {
          val notify = androidx.fragment.app.l_2(previous, id, delegate.c, 1)
          val owner = delegate.b
          if (owner.a_3.threadChecker.c()) {
            val task = io.sentry.android.replay.util.h_2(
              TaggedRunnable(notify, 14),
              "CaptureStrategy.runInBackground"
            )
            owner.e.submit(task)
          } else {
            try {
              notify.invoke()
            } catch (e: Throwable) {
              owner.a_3.logger.q(
                SentryLevel.ERROR,
                "Failed to execute task CaptureStrategy.runInBackground",
                e
              )
            }
          }
        }
      }
      7 -> (target as ResultCompleter).set(null)
      13 -> (target as io.sentry.android.core.x_2).a(null, true)
      // Records the current uptime as the last active UI time and clears the reported flag.
      10 -> {
        val watchDog = target as ANRWatchDog
        watchDog.lastKnownActiveUiTimestampMs = SystemClock.uptimeMillis()
        watchDog.reported.set(false)
      }
      18 ->
        {
          val integration = target as SystemEventsBreadcrumbsIntegration
          integration.m(integration.c)
        }

      19 -> (target as AnrProfilingIntegration).e = SystemClock.uptimeMillis()
      8 -> PlatformViewsController.b(target as PlatformViewsController)
      9 -> Sentry.f(target as File)
      // Walks the tracked activities from the end, so removeAt does not shift indices still to be
      // visited. Each activity whose reference is still live has the frame metrics listener
      // removed and is dropped from the list.
      11 -> {
        val aggregator = ((target as y0_2).b as LazyEvaluator<*>).a() as FrameMetricsAggregator
        val tracker = aggregator.a
        val activityRefs = tracker.activityRefs as ArrayList<*>
        for (i in activityRefs.size - 1 downTo 0) {
          val weakReference = activityRefs[i] as WeakReference<*>
          val activity = weakReference.get() as Activity?
          if (weakReference.get() != null) {
            activity!!.window.removeOnFrameMetricsAvailableListener(tracker.listener)
            activityRefs.removeAt(i)
          }
        }
      }

      // Scans the monitor directory, treating each entry name as a fence fd and reading its signal
      // time. When FileDescriptorMonitor.b of that time exceeds 3000, it records a FenceRecord,
      // and more than 100 records trigger monitor.a(). Names that are not integers are logged and
      // skipped.
      27 -> {
        val monitor = target as FileDescriptorMonitor
        val listFiles = monitor.b.listFiles()
        if (listFiles != null) {
          for (path in listFiles) {
            try {
              val fd = path.name.toInt()
              val signalTime = SyncFenceBindings.a.nGetSignalTime(fd)
              if (FileDescriptorMonitor.b(signalTime) > 3000L) {
                monitor.f.add(FenceRecord(fd, signalTime))
                if (monitor.f.size > 100) {
                  monitor.a()
                }
              }
            } catch (e: NumberFormatException) {
              Log.w("FileDescriptorMonitor", "Unable to parse fd value from name " + path.name)
            }
          }
        }
        // If monitor.a is set, the scan posts itself again after 1000 ms; otherwise, if d is set,
        // the looper thread is quit and marked stopped, at most once.
        if (monitor.a.get()) {
          val looper = monitor.e
          if (!looper.stopped) {
            val runnable = monitor.g
            looper.handler.postDelayed(runnable, 1000L)
          }
        } else if (monitor.d.get()) {
          val looper = monitor.e
          if (!looper.stopped) {
            looper.thread.quit()
            looper.stopped = true
          }
        }
        // Pending callbacks are run and then cleared under the list's own lock, so each registered
        // callback runs in only one scan.
        synchronized(monitor.c) {
          for (function0 in monitor.c as ArrayList<Function0<*>>) {
            function0.invoke()
          }
          monitor.c.clear()
        }
      }

      28 -> (target as CameraSession).runPending()

      else -> {
        val call = target as OnceCall
        if (call.armed) {
          call.armed = false
          (call.action as Function0<*>).invoke()
        }
      }
    }
  }
}
