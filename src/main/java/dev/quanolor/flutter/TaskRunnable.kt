/*
 * Runs one deferred action selected by kind, and the meaning of target, index, payload and extra
 * changes with each kind. Kinds 0 and 1 hand an image render result or failure to an EditorView,
 * discarding stale ones; kinds 2 and 3 complete journal operations on a Flutter result; kind 4
 * forwards an encoder error. Kind 5 processes one MediaCodec output buffer: it corrects
 * timestamps, drops unusable buffers, sends the rest to the encoder callback, releases unsent ones
 * and decides end of stream. Kind 6 attempts an upload, and any other kind maps a SourceItem to a
 * code.
 */
package dev.quanolor.flutter

import android.graphics.Bitmap
import android.media.MediaCodec
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import android.util.Range

import androidx.camera.video.internal.compat.quirk.AudioEncoderIgnoresInputTimestampQuirk
import androidx.camera.video.internal.compat.quirk.CameraUseInconsistentTimebaseQuirk
import androidx.camera.video.internal.compat.quirk.PrematureEndOfStreamVideoQuirk
import androidx.camera.video.internal.compat.quirk.VideoEncoderSuspendDoesNotIncludeSuspendTimeQuirk

import check.Checks
import convert.CodeMapper
import core.CodeReceiver
import core.Timebase
import encoder.ByteBufferInput
import encoder.CallbackTask
import encoder.EncodedBuffer
import encoder.EncoderCallback
import encoder.MediaEncoder
import encoder.OutputCallback
import format.TimeFormat
import io.flutter.plugin.common.MethodChannel
import io.sentry.config.a_2
import model.SourceItem
import quirk.DeviceQuirks
import state.StateIndex
import store.SqlEventStore
import sync.SyncException
import tasks.StoreTask
import transport.DeliveryContext
import upload.DeferredUpload
import upload.Uploader

import java.io.Serializable
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/** Runs one of several deferred actions, chosen by [kind]. */
class TaskRunnable private constructor(val kind: Int, val target: Any?, val index: Int, val payload: Any?, val extra: Any?) : Runnable {
    /**
     * The three secondary constructors differ only in argument order and declared types. Each
     * passes the same five values to the private primary constructor.
     */
    constructor(target: Any?, index: Int, payload: Any?, extra: Serializable?, kind: Int) : this(kind, target, index, payload, extra)

    constructor(target: Any?, payload: Any?, index: Int, extra: Any?, kind: Int) : this(kind, target, index, payload, extra)

    constructor(target: Any?, payload: Any?, extra: Any?, index: Int, kind: Int) : this(kind, target, index, payload, extra)

    override fun run() {
        when (kind) {
            // index carries the render generation the bitmap was produced for, payload is the
            // image key and extra is the bitmap.
            0 -> {
                val renderer = target as EditorView
                // The key is removed from the pending set before the staleness check, so it is
                // cleared whether the bitmap is kept or discarded.
                renderer.pendingImageKeys.remove(payload as String)
                val bitmap = extra as Bitmap
                // A result for a closed or released view, or for a generation other than
                // renderGeneration, is stale and its bitmap is recycled at once. Example: a bitmap
                // rendered for generation 4 that arrives after renderGeneration became 5 is
                // recycled.
                if (renderer.closed.get() || renderer.released || index != renderer.renderGeneration) {
                    bitmap.recycle()
                } else {
                    // Only current-generation bitmaps reach the cache, and each one is followed by
                    // a redraw request.
                    renderer.renderedImages.put(payload, bitmap)
                    renderer.requestRedraw(null)
                }
            }
            1 -> {
                val renderer = target as EditorView
                renderer.pendingImageKeys.remove(payload as String)
                // A failure is recorded only for a live view on the current generation; a stale
                // failure just clears the pending key.
                if (!renderer.closed.get() && index == renderer.renderGeneration && !renderer.released) {
                    renderer.failedImageKeys.add(payload)
                    val e = extra as Exception
                    // The exact message Image no longer available marks the key as failed without
                    // counting a render failure. Any other message, including null, also calls
                    // recordFailure.
                    if (e.message != "Image no longer available") {
                        renderer.recordFailure("image_render")
                    }
                }
            }
            2 -> {
                val renderer = target as EditorView
                // checkThread runs before pendingJournalOps is touched. index is the number of
                // journal operations this reply settles, and it is subtracted from the pending
                // count.
                renderer.checkThread()
                renderer.pendingJournalOps -= index
                (payload as MethodChannel.Result).success(extra)
            }
            3 -> {
                val renderer = target as EditorView
                renderer.checkThread()
                renderer.pendingJournalOps -= index
                val e = extra as Exception
                // JournalChangedException maps to journal_conflict and every other exception maps
                // to journal_failed. In both cases the details come from describeFailure under
                // stage none.
                val code = if (e is JournalChangedException) "journal_conflict" else "journal_failed"
                val details = AnnotationFailureMapper.describeFailure("none", e)
                (payload as MethodChannel.Result).error(code, e.message, details)
            }
            // Forwards index, payload as a nullable String and extra as a nullable Throwable
            // unchanged to dispatchError.
            4 -> (target as MediaEncoder).dispatchError(index, payload as String?, extra as Throwable?)
            5 -> {
                val encoder = target as OutputCallback
                // payload is the codec's BufferInfo, extra is the codec itself and index is the
                // output buffer index.
                val info = payload as MediaCodec.BufferInfo
                val codec = extra as MediaCodec
                val bufferIndex = index
                // After a codec reset the frame is only logged, and nothing else in this branch
                // runs.
                if (encoder.codecReset) {
                    a_2.T(encoder.owner.tag, "Receives frame after codec is reset.")
                } else {
                    // StateIndex maps the owner's state to a position. Positions 0, 7 and 8 return
                    // immediately and skip all buffer handling, 1 through 6 process the buffer,
                    // and any other position throws.
                    when (StateIndex.indexOf(encoder.owner.state)) {
                        0, 7, 8 -> return
                        1, 2, 3, 4, 5, 6 -> {
                            val exec: Executor
                            val listener: EncoderCallback
                            // The callback and executor are read together under the owner's lock,
                            // so this frame uses a matching pair even if another thread replaces
                            // them.
                            synchronized(encoder.owner.lock) {
                                listener = encoder.owner.callback
                                exec = encoder.owner.callbackExecutor
                            }
                            // Below API 30, a video encoder whose frameRateRatio is missing or not
                            // 1:1 has its timestamp passed through rescaleTimestamp before any
                            // other check. A ratio with equal numerator and denominator leaves the
                            // timestamp untouched.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && encoder.owner.isVideoEncoder && encoder.owner.frameRateRatio?.let { it.denominator == it.numerator } != true) {
                                info.presentationTimeUs = encoder.owner.rescaleTimestamp(info.presentationTimeUs)
                            }
                            // outputStarted makes the first-output callback, CallbackTask kind 0,
                            // fire only once per encoder. If the executor rejects it, the
                            // rejection is logged and processing continues.
                            if (!encoder.outputStarted) {
                                encoder.outputStarted = true
                                try {
                                    exec.execute(CallbackTask(listener, 0))
                                } catch (e: RejectedExecutionException) {
                                    a_2.m(encoder.owner.tag, "Unable to post to the supplied executor.", e)
                                }
                            }
                            // true when the buffer was handed to the callback; otherwise it is released below
                            val sent = run process@{
                                // Three checks drop a buffer before any timestamp work: output
                                // after end of stream, a size of zero or less, and codec config
                                // data.
                                if (encoder.reachedEndOfStream) {
                                    a_2.i(encoder.owner.tag, "Drop buffer by already reach end of stream.")
                                } else if (info.size <= 0) {
                                    a_2.i(encoder.owner.tag, "Drop buffer by invalid buffer size.")
                                } else if ((info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                    a_2.i(encoder.owner.tag, "Drop buffer by codec config.")
                                } else {
                                    // With no timebase converter, the codec's timestamp is used as
                                    // it is.
                                    val converter = encoder.timebaseConverter
                                    if (converter != null) {
                                        var presentationTimeUs = info.presentationTimeUs
                                        val clock = converter.timeProvider
                                        // detectedTimebase stays null until the first frame
                                        // arrives and is then stored for the converter, so
                                        // detection runs only once.
                                        if (converter.detectedTimebase == null) {
                                            val quirk: CameraUseInconsistentTimebaseQuirk? = converter.inconsistentTimebaseQuirk
                                            var timebase = converter.inputTimebase
                                            // Detection is skipped when uptime and realtime are too close to tell apart
                                            run detect@{
                                                val checkReported: Boolean
                                                // When the inconsistent-timebase quirk is present,
                                                // detection still runs, but a mismatch is not
                                                // reported.
                                                if (quirk != null) {
                                                    a_2.T("VideoTimebaseConverter", "CameraUseInconsistentTimebaseQuirk is enabled")
                                                    checkReported = false
                                                } else {
                                                    val uptime = clock.uptimeUs()
                                                    // 3000000 µs is three seconds. Example: realtime
                                                    // 12.5 s against uptime 10 s differ by 2.5 s, so the
                                                    // block exits and the reported inputTimebase is
                                                    // kept.
                                                    if (clock.realtimeUs() - uptime <= 3000000L) return@detect
                                                    checkReported = true
                                                }
                                                val uptime = clock.uptimeUs()
                                                // The frame time is matched to whichever clock it is
                                                // nearer. Example: pts 5000000, realtime 9000000 and
                                                // uptime 4900000 give distances of 4000000 and
                                                // 100000, so UPTIME is chosen.
                                                val detected = if (Math.abs(presentationTimeUs - clock.realtimeUs()) < Math.abs(presentationTimeUs - uptime)) Timebase.REALTIME else Timebase.UPTIME
                                                // A mismatch with the reported timebase is logged
                                                // with device details only when the gap check ran.
                                                // In either case the detected timebase replaces the
                                                // reported one.
                                                if (checkReported && detected != timebase) {
                                                    val sdk = Build.VERSION.SDK_INT
                                                    val soc = if (sdk >= Build.VERSION_CODES.S) ", SOC: " + Build.SOC_MODEL else ""
                                                    val reported = converter.inputTimebase
                                                    timebase = detected
                                                    a_2.l(
                                                        "VideoTimebaseConverter",
                                                        String.format(
                                                            "Detected camera timebase inconsistent. Please file an issue at https://issuetracker.google.com/issues/new?component=618491&template=1257717 with this error message [Manufacturer: %s, Model: %s, Hardware: %s, API Level: %d%s].\nCamera timebase is inconsistent. The timebase reported by the camera is %s, but the actual timebase contained in the frame is detected as %s.",
                                                            Build.MANUFACTURER, Build.MODEL, Build.HARDWARE, sdk, soc, reported, detected
                                                        )
                                                    )
                                                } else {
                                                    timebase = detected
                                                    a_2.i("VideoTimebaseConverter", "Detect input timebase = " + timebase)
                                                }
                                            }
                                            converter.detectedTimebase = timebase
                                        }
                                        // Ordinal 0 leaves the timestamp unchanged and ordinal 1
                                        // shifts it. Any further constant is rejected with an
                                        // AssertionError.
                                        val ordinal = converter.detectedTimebase.ordinal
                                        if (ordinal != 0) {
                                            if (ordinal != 1) {
                                                throw AssertionError("Unknown timebase: " + converter.detectedTimebase)
                                            }
                                            // A value of -1 means the offset between the two
                                            // clocks has not been measured yet; once measured, it
                                            // is reused for every later frame.
                                            if (converter.uptimeToRealtimeOffsetUs == -1L) {
                                                // Keep the sample whose two uptime reads lie closest together
                                                var bestGap = Long.MAX_VALUE
                                                var offset = 0L
                                                // Each of the three samples brackets one realtime
                                                // read between two uptime reads and takes their
                                                // midpoint. Example: before 1000, realtime 6000 and
                                                // after 1004 give a midpoint of 1002, an offset of
                                                // 4998 and a gap of 4. The first sample is always
                                                // taken, and a later one replaces it only with a gap
                                                // below 4.
                                                for (i in 0 until 3) {
                                                    val before = clock.uptimeUs()
                                                    val realtime = clock.realtimeUs()
                                                    val after = clock.uptimeUs()
                                                    val gap = after - before
                                                    if (i == 0 || gap < bestGap) {
                                                        offset = realtime - ((before + after) shr 1)
                                                        bestGap = gap
                                                    }
                                                }
                                                // A negative measured offset is clamped to zero, so
                                                // the subtraction below never moves timestamps
                                                // forward.
                                                converter.uptimeToRealtimeOffsetUs = Math.max(0L, offset)
                                                a_2.i("VideoTimebaseConverter", "mUptimeToRealtimeOffsetUs = " + converter.uptimeToRealtimeOffsetUs)
                                            }
                                            // Subtracting the realtime-minus-uptime offset moves a
                                            // realtime-based frame time onto the uptime clock.
                                            presentationTimeUs -= converter.uptimeToRealtimeOffsetUs
                                        }
                                        // The converted time is written back into the codec's
                                        // BufferInfo, so every later check uses it.
                                        info.presentationTimeUs = presentationTimeUs
                                    }
                                    // Output timestamps must rise strictly: a time equal to or
                                    // earlier than the last accepted one is dropped. Only accepted
                                    // times update lastPresentationTimeUs.
                                    if (info.presentationTimeUs <= encoder.lastPresentationTimeUs) {
                                        a_2.i(encoder.owner.tag, "Drop buffer by out of order buffer from MediaCodec.")
                                    } else {
                                        encoder.lastPresentationTimeUs = info.presentationTimeUs
                                        // activeRange is an android.util.Range, which is inclusive
                                        // at both ends, so a frame exactly at the start or stop
                                        // time is kept.
                                        if (encoder.owner.activeRange.contains(info.presentationTimeUs)) {
                                            // pauseRanges is read in ascending order. Each range
                                            // that ends before this frame is removed, and its
                                            // length is added to the paused total. Example: a
                                            // range of 100..300 with pts 400 is removed and adds
                                            // 200.
                                            while (!encoder.owner.pauseRanges.isEmpty()) {
                                                val p = encoder.owner.pauseRanges.first as Range<Long>
                                                if (info.presentationTimeUs > p.upper) {
                                                    encoder.owner.pauseRanges.removeFirst()
                                                    val newPaused = encoder.owner.totalPausedDurationUs + (p.upper - p.lower)
                                                    encoder.owner.totalPausedDurationUs = newPaused
                                                    a_2.i(encoder.owner.tag, "Total paused duration = " + TimeFormat.formatDuration(newPaused))
                                                } else break
                                            }
                                            var isPaused = false
                                            // The scan stops at the first range that contains the
                                            // frame or starts after it, which relies on the
                                            // ascending order.
                                            for (range in encoder.owner.pauseRanges) {
                                                if (range.contains(info.presentationTimeUs)) {
                                                    isPaused = true
                                                    break
                                                }
                                                if (info.presentationTimeUs < range.lower) break
                                            }
                                            // Entering a pause notifies the callback once with
                                            // CallbackTask kind 1 and records the pause time as
                                            // stopTimestampUs. If a stop was waiting, its timeout
                                            // is cancelled and the stop is completed.
                                            if (!encoder.paused && isPaused) {
                                                a_2.i(encoder.owner.tag, "Switch to pause state")
                                                encoder.paused = true
                                                val pauseExecutor: Executor
                                                val pauseListener: EncoderCallback
                                                synchronized(encoder.owner.lock) {
                                                    pauseExecutor = encoder.owner.callbackExecutor
                                                    pauseListener = encoder.owner.callback
                                                }
                                                pauseExecutor.execute(CallbackTask(pauseListener, 1))
                                                // Input is suspended only in owner state 3, and only
                                                // when the quirk for this encoder type is absent:
                                                // the audio-timestamp quirk for audio encoders and
                                                // the suspend-time quirk for video encoders.
                                                if (encoder.owner.state == 3 && (encoder.owner.isVideoEncoder || DeviceQuirks.quirks.get(AudioEncoderIgnoresInputTimestampQuirk::class.java) == null) && (!encoder.owner.isVideoEncoder || DeviceQuirks.quirks.get(VideoEncoderSuspendDoesNotIncludeSuspendTimeQuirk::class.java) == null)) {
                                                    val input = encoder.owner.input
                                                    if (input is ByteBufferInput) input.setActive(false)
                                                    encoder.owner.setSuspended(true)
                                                }
                                                encoder.owner.stopTimestampUs = info.presentationTimeUs
                                                if (encoder.owner.pendingStop) {
                                                    encoder.owner.stopTimeoutFuture?.cancel(true)
                                                    encoder.owner.completeStop()
                                                    encoder.owner.pendingStop = false
                                                }
                                            } else if (encoder.paused && !isPaused) {
                                                a_2.i(encoder.owner.tag, "Switch to resume state")
                                                encoder.paused = false
                                                // On resume, a video encoder needs a key frame
                                                // unless this very buffer is one.
                                                if (encoder.owner.isVideoEncoder && (info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) encoder.requireKeyFrame = true
                                            }
                                            // While paused, every buffer is dropped here and
                                            // released further down.
                                            if (encoder.paused) {
                                                a_2.i(encoder.owner.tag, "Drop buffer by pause.")
                                            } else {
                                                // Sent times have the total paused duration removed.
                                                // Example: pts 1000000 with 200000 paused gives
                                                // 800000, which must exceed lastSentTimeUs for the
                                                // buffer to be sent.
                                                val relative = if (encoder.owner.totalPausedDurationUs > 0L) info.presentationTimeUs - encoder.owner.totalPausedDurationUs else info.presentationTimeUs
                                                if (relative <= encoder.lastSentTimeUs) {
                                                    a_2.i(encoder.owner.tag, "Drop buffer by adjusted time is less than the last sent time.")
                                                    // A dropped video key frame sets requireKeyFrame, so
                                                    // the next buffer that is sent must be a key frame.
                                                    if (encoder.owner.isVideoEncoder && (info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) encoder.requireKeyFrame = true
                                                } else {
                                                    val hadFirstData = encoder.hasFirstData
                                                    // The first video buffer that is sent must be a key
                                                    // frame.
                                                    if (!hadFirstData && !encoder.requireKeyFrame && encoder.owner.isVideoEncoder) {
                                                        encoder.requireKeyFrame = true
                                                    }
                                                    if (encoder.requireKeyFrame) {
                                                        // While a key frame is required, non-key frames are
                                                        // dropped and a new key frame is requested.
                                                        // Returning false sends the buffer to the release
                                                        // step.
                                                        if ((info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
                                                            a_2.i(encoder.owner.tag, "Drop buffer by not a key frame.")
                                                            encoder.owner.requestKeyFrame()
                                                            return@process false
                                                        }
                                                        encoder.requireKeyFrame = false
                                                    }
                                                    if (!hadFirstData) {
                                                        encoder.hasFirstData = true
                                                        a_2.i(
                                                            encoder.owner.tag,
                                                            "data timestampUs = " + info.presentationTimeUs + ", data timebase = " + encoder.owner.inputTimebase + ", current system uptimeMs = " + SystemClock.uptimeMillis() + ", current system realtimeMs = " + SystemClock.elapsedRealtime()
                                                        )
                                                    }
                                                    // This repeats the relative adjustment. A new
                                                    // BufferInfo is built only when the time changed,
                                                    // which leaves the codec's own object untouched, and
                                                    // the check restates the ordering already tested
                                                    // above.
                                                    val presentationTimeUs = if (encoder.owner.totalPausedDurationUs > 0L) info.presentationTimeUs - encoder.owner.totalPausedDurationUs else info.presentationTimeUs
                                                    val bufferInfo = if (info.presentationTimeUs != presentationTimeUs) {
                                                        Checks.checkArgument(presentationTimeUs > encoder.lastSentTimeUs, null)
                                                        MediaCodec.BufferInfo().apply {
                                                            set(info.offset, info.size, presentationTimeUs, info.flags)
                                                        }
                                                    } else info
                                                    // lastSentTimeUs is set before sending, so even a
                                                    // failed send raises the threshold for the next
                                                    // buffer.
                                                    encoder.lastSentTimeUs = bufferInfo.presentationTimeUs
                                                    try {
                                                        encoder.sendEncodedData(EncodedBuffer(codec, bufferIndex, bufferInfo), listener, exec)
                                                        return@process true
                                                    } catch (e: MediaCodec.CodecException) {
                                                        // A codec error while sending is reported through
                                                        // handleEncodeError and returns at once, which skips
                                                        // the release and end-of-stream steps.
                                                        encoder.owner.handleEncodeError(1, e.message, e)
                                                        return
                                                    }
                                                }
                                            }
                                        } else {
                                            // Frames outside the start-stop range are dropped. A
                                            // frame at or past the stop time completes a pending
                                            // stop and records its time.
                                            a_2.i(encoder.owner.tag, "Drop buffer by not in start-stop range.")
                                            if (encoder.owner.pendingStop && info.presentationTimeUs >= encoder.owner.activeRange.upper) {
                                                encoder.owner.stopTimeoutFuture?.cancel(true)
                                                encoder.owner.stopTimestampUs = info.presentationTimeUs
                                                encoder.owner.completeStop()
                                                encoder.owner.pendingStop = false
                                            }
                                        }
                                    }
                                }
                                false
                            }
                            // Every buffer that was not handed on is returned to the codec here. A
                            // failure to return it is reported and ends processing.
                            if (!sent) {
                                try {
                                    encoder.owner.codec.releaseOutputBuffer(bufferIndex, false)
                                } catch (e: MediaCodec.CodecException) {
                                    encoder.owner.handleEncodeError(1, e.message, e)
                                    return
                                }
                            }
                            if (!encoder.reachedEndOfStream) {
                                // An end-of-stream flag is honoured unless it arrives on the very
                                // first output while PrematureEndOfStreamVideoQuirk is present.
                                // Without the flag, end of stream is still signalled when stopping
                                // is set, a stop was requested and the frame lies past the active
                                // range's upper end.
                                if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 || encoder.firstOutput && DeviceQuirks.quirks.get(PrematureEndOfStreamVideoQuirk::class.java) != null) {
                                    if (encoder.stopping && encoder.owner.stopRequested && info.presentationTimeUs > encoder.owner.activeRange.upper) {
                                        encoder.signalEndOfStream()
                                    }
                                } else {
                                    encoder.signalEndOfStream()
                                }
                            }
                            // firstOutput is cleared after the first buffer, so the premature
                            // end-of-stream allowance covers only that buffer.
                            if (encoder.firstOutput) encoder.firstOutput = false
                            return
                        }
                        else -> throw IllegalStateException("Unknown state: " + io.flutter.view.g_2.D(encoder.owner.state))
                    }
                }
            }
            6 -> {
                // payload is the delivery context, index is the attempt number, extra is a
                // completion callback and target is the Uploader.
                val call = payload as DeliveryContext
                val attempt = index
                val finish = extra as Runnable
                val uploader = target as Uploader
                try {
                    (uploader.guard as SqlEventStore).runCriticalSection(StoreTask(uploader.eventStore, 21))
                    val manager = uploader.context.getSystemService("connectivity") as ConnectivityManager
                    val active = manager.activeNetworkInfo
                    // With a connected active network, the upload runs now. Otherwise a
                    // DeferredUpload for the same call and attempt runs inside the critical
                    // section instead.
                    if (active != null && active.isConnected) {
                        uploader.upload(call, attempt)
                    } else {
                        (uploader.guard as SqlEventStore).runCriticalSection(DeferredUpload(uploader, call, attempt))
                    }
                } catch (e: SyncException) {
                    // A SyncException reschedules the same call with the attempt count raised by
                    // one. Other exceptions propagate.
                    uploader.workScheduler.schedule(call, attempt + 1, false)
                } finally {
                    // finish runs on every outcome, including rescheduling and thrown exceptions.
                    finish.run()
                }
            }
            else -> {
                // Any kind not matched above lands here: extra is converted to a code, and that
                // code is delivered to the receiver together with index.
                val code = CodeMapper.codeOf(extra as SourceItem)
                (target as CodeReceiver).receive(code, index)
            }
        }
    }
}
