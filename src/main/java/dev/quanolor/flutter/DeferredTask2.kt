/*
 * Runs one deferred job chosen by kind, reading its inputs back from the generic fields target,
 * task, longValue and extra. Each secondary constructor fixes a kind and the field layout that its
 * branch expects. Kind 0 finishes a save on an EditorView: it moves the view's saved revision and
 * save state and answers every MethodChannel waiter the save covers. Kind 1 answers one
 * MethodChannel result with bytes and a revision, and kind 2 hands a frame to a replay buffer and
 * may start a new segment or stop the replay. Kind 3 builds a background FlutterEngine and runs a
 * registered Dart callback in it, and the remaining kinds pass the fields on to a y.i0_2 receiver.
 */
package dev.quanolor.flutter

import android.util.Log
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterShellArgs
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterCallbackInformation
import io.sentry.SentryLevel
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.ScreenshotRecorderConfig
import java.util.Date
import kotlin.jvm.internal.Ref

/** Runnable that performs one of several deferred tasks, selected by [kind]. */
class DeferredTask2(
    @JvmField val target: Any?,
    @JvmField val task: Any?,
    @JvmField val longValue: Long,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Builds a kind 1 task that answers result with bytes as "bytes" and revision as "revision".
     */
    constructor(
        view: EditorView,
        revision: Long,
        result: MethodChannel.Result,
        bytes: ByteArray
    ) : this(
        target = view,
        task = result,
        longValue = revision,
        extra = bytes,
        kind = 1
    )

    /**
     * Builds a kind 2 task that records the frame at timestamp and may rotate or end the
     * replay segment.
     */
    constructor(
        strategy: io.sentry.android.replay.capture.k_2,
        buffer: Function2<*, *, *>,
        timestamp: Long,
        config: ScreenshotRecorderConfig?
    ) : this(
        target = strategy,
        task = buffer,
        longValue = timestamp,
        extra = config,
        kind = 2
    )

    /**
     * Builds a kind 3 task; callbackHandle is the handle looked up through
     * FlutterCallbackInformation.
     */
    constructor(
        executor: n4.b_2,
        loader: FlutterLoader,
        shellArgs: FlutterShellArgs?,
        callbackHandle: Long
    ) : this(
        target = executor,
        task = loader,
        longValue = callbackHandle,
        extra = shellArgs,
        kind = 3
    )

    /**
     * Each branch casts the fields to the types its constructor stored, so a mismatched kind
     * throws ClassCastException.
     */
    override fun run() {
        // Kind 0 has no constructor of its own and is built through the primary one, which must
        // get an EditorView, a Ref.ObjectRef whose element is null for a successful save, the
        // requested revision, and a LinkedHashMap of error details or null.
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            0 -> {
                val view = target as EditorView
                // This is cleared before the disposed check, so a view that was disposed during
                // the save still ends with saveInProgress false, and nothing else on it is
                // touched.
                view.saveInProgress = false
                if (view.disposed) return

                val failure = task as Ref.ObjectRef<*>
                val requested = longValue
                val details = extra as LinkedHashMap<String, Any?>?
                val errorState = view.saveErrorState

                if (failure.element == null) {
                    // maxOf keeps savedRevision from moving back when saves finish out of order:
                    // with savedRevision 7 and requested 5, it stays 7.
                    view.savedRevision = maxOf(view.savedRevision, requested)
                    // The state is "saved" only when no newer revision exists; with revision 8 and
                    // savedRevision 7, it stays "saving".
                    view.saveState = if (view.savedRevision == view.revision) "saved" else "saving"
                    errorState.fail("", emptyMap<String, Any?>())
                } else {
                    view.saveState = "failed"
                    errorState.fail(
                        "Could not save encrypted notes. Keep the document open and retry.",
                        details ?: emptyMap<String, Any?>()
                    )
                }

                // Waiters whose revision is covered by this save are answered now.
                val covered = view.saveWaiters.filter {
                    (it.first as Number).toLong() <= requested
                }
                // With waiters for 3 and 6 and requested 5, only 3 is answered now and 6 waits
                // for a later save.
                view.saveWaiters.removeAll(covered.toSet())

                for (waiter in covered) {
                    val result = waiter.second as MethodChannel.Result
                    // On failure every covered waiter gets the same error, whose message is
                    // errorState.message as set above.
                    if (failure.element == null) {
                        // Each covered waiter gets its own saveResult() call, made after
                        // savedRevision and saveState have been updated above.
                        result.success(view.saveResult())
                    } else {
                        result.error("study_pdf", errorState.message as String?, details)
                    }
                }

                // Both calls run only for a view that was not disposed, and only after every
                // covered waiter has been answered; flushPendingSave runs last.
                view.onSaveStateChanged()
                view.flushPendingSave()
            }

            1 -> {
                val view = target as EditorView
                val callback = task as MethodChannel.Result
                // cancelPendingSave runs before savedRevision is raised and before the result is
                // sent.
                view.cancelPendingSave()

                // This follows the same rule as kind 0: a smaller longValue leaves savedRevision
                // unchanged.
                view.savedRevision = maxOf(view.savedRevision, longValue)
                // bytes may be null here, and longValue.toInt() keeps only the low 32 bits, so a
                // revision above Int.MAX_VALUE is sent wrapped.
                val result = mapOf(
                    "bytes" to extra as ByteArray?,
                    "revision" to longValue.toInt()
                )

                callback.success(result)
            }

            2 -> {
                val strategy = target as io.sentry.android.replay.capture.k_2
                // buffer runs with strategy.i and the timestamp only when strategy.i is non-null.
                // It runs before every check below, so it still runs when no segment timestamp or
                // config is set.
                val buffer = task as Function2<ReplayCache, Long, Any?>
                val timestamp = longValue
                val config = extra as ScreenshotRecorderConfig?

                strategy.i?.let { buffer.invoke(it, timestamp) }

                val currentSegment = strategy.k.a.get() as Date?
                val options = strategy.w
                // The checks run in order: a missing segment timestamp, then strategy.h reading
                // true, then a null config. Each one logs at DEBUG and skips both the segment
                // rotation and the deadline check.
                when {
                    currentSegment == null -> {
                        options.logger.h(
                            SentryLevel.DEBUG,
                            "Segment timestamp is not set, not recording frame"
                        )
                    }

                    strategy.h.get() -> {
                        options.logger.h(
                            SentryLevel.DEBUG,
                            "Not capturing segment, because the app is terminating, will be captured on next launch"
                        )
                    }

                    else -> {
                        if (config == null) {
                            options.logger.h(
                                SentryLevel.DEBUG,
                                "Recorder config is not set, not capturing a segment"
                            )
                            return
                        }

                        // Example: with sessionSegmentDuration 5000, a segment started at 10000
                        // and a timestamp of 15000, the elapsed time is 5000, which meets the
                        // limit and builds the next segment; a timestamp of 14999 would not.
                        val elapsedDuration = timestamp - currentSegment.getTime()
                        if (elapsedDuration >= options.sessionReplay.sessionSegmentDuration) {
                            val nextSegment =
                                io.sentry.android.replay.capture.b_2.l(
                                    strategy,
                                    options.sessionReplay.sessionSegmentDuration,
                                    currentSegment,
                                    strategy.f(),
                                    strategy.d(),
                                    config.recordingHeight,
                                    config.recordingWidth,
                                    config.frameRate,
                                    config.bitRate
                                )
                            // Only a g_2 result changes state: strategy.a is called with
                            // strategy.d() plus one, and strategy.k is called with the new
                            // segment's timestamp. Any other result leaves both unchanged.
                            if (nextSegment is io.sentry.android.replay.capture.g_2) {
                                io.sentry.android.replay.capture.g_2.a(nextSegment, strategy.x)
                                strategy.a(strategy.d() + 1)
                                strategy.k(nextSegment.a.getTimestamp())
                            }
                        }

                        // This runs for every frame after any rotation and measures from
                        // strategy.l rather than from the segment start. Once sessionDuration is
                        // reached, it calls stop and then logs at INFO.
                        if (timestamp - strategy.l.get() >= options.sessionReplay.sessionDuration) {
                            options.replayController.stop()
                            options.logger.h(
                                SentryLevel.INFO,
                                "Session replay deadline exceeded (1h), stopping recording"
                            )
                        }
                    }
                }
            }

            3 -> {
                val executor = target as n4.b_2
                val loader = task as FlutterLoader
                val callbackHandle = longValue

                // The bundle path is looked up before the executor.a check, so the lookup still
                // runs when that check returns early.
                val appBundlePath = loader.findAppBundlePath()
                val assets = io.sentry.config.a_2.d.assets
                // When executor.a reads true, the branch returns before any engine, channel or
                // Dart callback is created.
                if (executor.a.get()) return

                val shellArgs = extra as FlutterShellArgs?
                executor.c = if (shellArgs != null) {
                    // When shellArgs is given, its toArray result is logged and also passed to the
                    // engine.
                    Log.i(
                        "FLTFireBGExecutor",
                        "Creating background FlutterEngine instance, with args: ${shellArgs.toArray().contentToString()}"
                    )
                    FlutterEngine(io.sentry.config.a_2.d, shellArgs.toArray())
                } else {
                    Log.i(
                        "FLTFireBGExecutor",
                        "Creating background FlutterEngine instance."
                    )
                    FlutterEngine(io.sentry.config.a_2.d)
                }
                val callback = FlutterCallbackInformation
                    .lookupCallbackInformation(callbackHandle)
                // At this point executor.c already holds the new engine. A missing callback leaves
                // the engine there, with nothing assigned to executor.b and no Dart code run.
                if (callback == null) {
                    Log.e("FLTFireBGExecutor", "Failed to find registered callback")
                    return
                }
                val dartExecutor = executor.c.dartExecutor
                val channel = MethodChannel(dartExecutor, "plugins.flutter.io/firebase_messaging_background")
                executor.b = channel
                // The handler is set before executeDartCallback, so calls that the Dart callback
                // makes on this channel as it starts are handled by executor.
                channel.setMethodCallHandler(executor)
                // The Dart callback runs with the assets from io.sentry.config.a_2.d, the bundle
                // path found above and the callback information that was looked up.
                dartExecutor.executeDartCallback(DartExecutor.DartCallback(assets, appBundlePath, callback))
            }

            4 -> {
                // Kind 4 and the default branch both cast target to y.i0_2 and task to y.l0_2.
                // They differ only in the type extra must hold and in whether b or z is called.
                val receiver = target as y.i0_2
                val task = task as y.l0_2
                val extra = extra as y.k0_2?

                receiver.b(task, longValue, extra)
            }

            else -> {
                // Every kind other than 0 to 4 lands here.
                val id = extra as z.s_2?
                val receiver = target as y.i0_2
                val key = task as y.l0_2
                receiver.z(key, longValue, id)
            }
        }
    }
}
