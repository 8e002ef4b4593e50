/*
 * Runs one of several unrelated background steps from a single Runnable: each secondary
 * constructor packs its arguments into the untyped fields in a fixed order and fixes kind, and run
 * casts them back according to kind. The selection step fetches off the UI thread and returns a
 * Result through SourceSelection.postToUi. The dispose step frees native state and answers the
 * MethodChannel on the EditorView main handler. The remaining kinds compute a replay duration for
 * onSegment, start Flutter loader initialization, or relay a lost camera buffer. A field whose
 * type does not match its kind fails with a ClassCastException inside run.
 */
package dev.quanolor.flutter

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.view.Surface
import camera.CaptureCallbackWrapper
import engine.BackgroundEngineHolder
import io.flutter.embedding.engine.FlutterShellArgs
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.common.MethodChannel
import io.sentry.android.replay.ScreenshotRecorderConfig
import io.sentry.protocol.SentryId
import replies.Listener
import java.util.Date

/**
 * Runnable shared by several deferred steps; [kind] selects the step that [run] performs.
 */
class DeferredTask(
    val target: Any?,
    val task: Any?,
    val value: Any?,
    val extra: Any?,
    val longValue: Long,
    val kind: Int,
) : Runnable {
    // Disposes the native handle, releases both annotation sessions and replies to the channel.
    constructor(
        handle: Long,
        session: AnnotationSession?,
        view: EditorView,
        result: MethodChannel.Result,
        method: String,
    ) : this(session, view, result, method, handle, 1)

    // Fetches data for one selection generation and hands the outcome back to the UI thread.
    constructor(
        selection: SourceSelection,
        generation: Long,
        fetch: () -> Any?,
        reader: SourceTextAuthority,
        onResult: (Any?) -> Unit,
    ) : this(selection, fetch, reader, onResult, generation, 0)

    // Builds a replay segment that ends at the given timestamp.
    constructor(
        strategy: io.sentry.android.replay.capture.k_2,
        timestamp: Long,
        replayId: SentryId,
        config: ScreenshotRecorderConfig,
        onSegment: (Any?) -> Unit,
    ) : this(strategy, replayId, config, onSegment, timestamp, 2)

    /**
     * Every field is read according to kind: 0 comes from the selection constructor, 1 from the
     * dispose constructor, 2 from the replay constructor, and 3 and above from the primary
     * constructor alone. longValue holds the generation, handle or timestamp.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Every branch ends in return, so no kind falls through to the next.
        when (kind) {
            0 -> {
                val selection = target as SourceSelection
                val generation = longValue
                val fetch = task as () -> Any?
                val result: Result<Any?> = try {
                    // The generation is read again here on the worker thread, so a reset that
                    // happens after this job was queued turns the fetch into a failure and fetch
                    // is never called.
                    if (selection.generation.get() != generation) {
                        throw IllegalStateException("Source selection cancelled")
                    }
                    // Only Exception is caught, so an Error thrown by fetch escapes run and no
                    // result is posted.
                    Result.success(fetch())
                } catch (e: Exception) {
                    Result.failure(e)
                }
                val onResult = extra as (Any?) -> Unit
                val reader = value as SourceTextAuthority
                // Success and failure both go back through QueueDrain on the UI thread, together
                // with the generation this job started under.
                selection.postToUi(QueueDrain(selection, generation, reader, onResult, result))
                return
            }
            1 -> {
                val method = extra as String
                val view = task as EditorView
                val result = value as MethodChannel.Result
                // A handle of 0 skips NativeCore.dispose and goes straight to releasing the
                // sessions.
                val disposeFailure: Exception? = if (longValue == 0L) null else try {
                    NativeCore.dispose(longValue)
                    null
                } catch (e: Exception) {
                    e
                }
                // When dispose fails, the sessions are left untouched and only the error reply
                // below is sent.
                val failure = disposeFailure ?: try {
                    (target as AnnotationSession?)?.release()
                    val current = view.annotationSession
                    current?.release()
                    view.annotationSession = null
                    view.mainHandler.post(Listener(view, result, method, 12))
                    // This return skips the error reply, so each call sends exactly one reply:
                    // Listener on success or ErrorReplyTask on failure.
                    return
                } catch (e: Exception) {
                    e
                }
                view.mainHandler.post(ErrorReplyTask(view, result, failure, 3))
                return
            }
            2 -> {
                val strategy = target as io.sentry.android.replay.capture.k_2
                val date = strategy.k.a.get() as Date?
                if (date != null) {
                    val time = date.time
                    // For example, a start of 1000 ms and a longValue of 4000 ms give a 3000 ms
                    // segment.
                    val duration = longValue - time
                    val segmentId = strategy.d()
                    val config = value as ScreenshotRecorderConfig
                    val recordingHeight = config.recordingHeight
                    val recordingWidth = config.recordingWidth
                    val frameRate = config.frameRate
                    val bitRate = config.bitRate
                    val segment = io.sentry.android.replay.capture.b_2.l(
                        strategy, duration, date,
                        task as SentryId, segmentId, recordingHeight, recordingWidth, frameRate, bitRate,
                    )
                    (extra as (Any?) -> Unit)(segment)
                }
                // The width, height, frame rate and bit rate come straight from the
                // ScreenshotRecorderConfig passed to the replay constructor.
                return
            }
            3 -> {
                val holder = target as BackgroundEngineHolder
                // Application context
                val context = io.sentry.config.a_2.d
                val loader = task as FlutterLoader
                // startInitialization must run before ensureInitializationCompleteAsync, which is
                // the order the Flutter loader requires.
                loader.startInitialization(context)
                val initContext = io.sentry.config.a_2.d
                val shellArgs = extra as FlutterShellArgs
                // longValue is handed on unchanged to EngineInitCallback, together with the
                // holder, loader and shell arguments.
                val callback = EngineInitCallback(holder, loader, shellArgs, longValue)
                // The Handler in value is the one the loader uses to deliver the completion
                // callback.
                loader.ensureInitializationCompleteAsync(initContext, null, value as Handler, callback)
                return
            }
            else -> {
                (target as CaptureCallbackWrapper).callback
                    .onCaptureBufferLost(task as CameraCaptureSession, value as CaptureRequest, extra as Surface, longValue)
                // Here longValue carries the camera2 frame number, which goes to
                // onCaptureBufferLost unchanged.
                return
            }
        }
    }
}
