/*
 * Checks three camera bindings built by a RenderPipeline over a message recorder. The clip
 * handler's pause and resume move a recorder between recording and paused states. They also refuse
 * idle or stopped recordings with exact messages. The lifecycle observer posts each changed value
 * to Dart on the main thread as a codec-encoded list. SettingsAdapter range-checks heatmap options
 * on its builder, and as a reply wrapper turns successes and errors into the lists sent back.
 */
package app.camera2

import android.os.Looper
import android.util.Log
import app.dispatch.F_2
import app.dispatch.G_2
import app.dispatch.I_2
import app.dispatch.g_2
import app.render.RenderPipeline
import app.render.SentMessages
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import java.nio.ByteBuffer
import messages.ReplyCallback
import messages.WrappedError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CameraBindingsTest {
    /**
     * Keeps each sent message as a pair of channel name and encoded buffer, read back below.
     */
    private val messenger = SentMessages()
    private val registrar = RenderPipeline(messenger, RuntimeEnvironment.getApplication(), null)

    @Test
    fun recordingPausesAndResumesTheActiveRecordingByStateAndRefusesAStoppedOne() {
        val control = registrar.createClipHandler()
        // The recorder runs its work on the calling thread, so each state change is visible right
        // after the call.
        val recorder = G_2 { it.run() }
        val record = g_2(7)
        recorder.o = record
        recorder.H(F_2.RECORDING)
        // The recording carries 7, the same number as the record given to the recorder. That match
        // makes it the one pause and resume act on, as the later call with 8 shows.
        val recording = I_2(recorder, 7)
        control.pause(recording)
        assertEquals(F_2.PAUSED, recorder.l)
        // Pausing an active recording also marks the record paused, and resuming clears the mark.
        assertTrue(record.paused)
        control.resume(recording)
        assertEquals(F_2.RECORDING, recorder.l)
        assertTrue(!record.paused)

        // Pending states only change their pending form; pausing twice changes nothing more.
        recorder.H(F_2.PENDING_RECORDING)
        control.pause(recording)
        assertEquals(F_2.PENDING_PAUSED, recorder.l)
        control.pause(recording)
        assertEquals(F_2.PENDING_PAUSED, recorder.l)
        control.resume(recording)
        assertEquals(F_2.PENDING_RECORDING, recorder.l)

        // A recording that is not the active or pending one is left alone.
        control.pause(I_2(recorder, 8))
        assertEquals(F_2.PENDING_RECORDING, recorder.l)

        recorder.H(F_2.IDLING)
        val invalid = assertThrows(IllegalStateException::class.java) { control.pause(recording) }
        // From IDLING both calls throw IllegalStateException, and pause's message names the state.
        assertEquals("Called pause() from invalid state: IDLING", invalid.message)
        assertThrows(IllegalStateException::class.java) { control.resume(recording) }
        recording.a.set(true)
        // Once the recording's a is set, resume fails with the stopped message even in IDLING. The
        // stopped check therefore comes before the state check.
        val stopped = assertThrows(IllegalStateException::class.java) { control.resume(recording) }
        assertEquals("The recording has been stopped.", stopped.message)
    }

    @Test
    fun theObserverPostsEachValueToDartOnTheMainThread() {
        val observer = LifecycleObserver(registrar.createSurfaceHandler())
        observer.onChanged(5)
        observer.onChanged("x")
        // Nothing is sent until the main looper runs, since onChanged only posts.
        assertTrue(messenger.sent.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(ObserverChangedCall.ON_CHANGED, ObserverChangedCall.ON_CHANGED), messenger.sent.map { it.first })
        // rewind resets the buffer's position to 0 for decoding, and its Buffer result is cast
        // back to ByteBuffer. Each value arrives wrapped in a one-element list.
        val values = messenger.sent.map { StandardMessageCodec.INSTANCE.decodeMessage(it.second!!.rewind() as ByteBuffer) }
        assertEquals(listOf(listOf(5), listOf("x")), values)
    }

    @Test
    fun heatmapOptionsCheckTheirRangesAndRepliesReachTheReplyCallback() {
        val options = SettingsAdapter(0)
        val builder = options.target as com.google.maps.android.heatmaps.HeatmapTileProvider.Builder
        // A fresh kind 0 adapter starts with the builder's radius of 20 and opacity of 0.7.
        assertEquals(20, builder.radius)
        assertEquals(0.7, builder.opacity, 0.0)
        options.a(10)
        options.a(50)
        // The radius bounds are inclusive: 10 and 50 pass, while 9 and 51 throw, 51 with the
        // bounds message.
        val radius = assertThrows(IllegalArgumentException::class.java) { options.a(51) }
        assertEquals("Radius not within bounds.", radius.message)
        assertThrows(IllegalArgumentException::class.java) { options.a(9) }
        options.e(0.0)
        options.e(1.0)
        // Opacity must lie within 0..1, ends included.
        assertThrows(IllegalArgumentException::class.java) { options.e(1.01) }
        assertThrows(IllegalArgumentException::class.java) { options.e(-0.01) }
        // An empty data list is refused, and a non-empty one reaches the builder's data.
        assertThrows(IllegalArgumentException::class.java) { options.c(ArrayList<Any>()) }
        options.c(arrayListOf("point"))
        assertEquals(listOf("point"), builder.data)

        val replies = ArrayList<Any?>()
        val reply = BasicMessageChannel.Reply<Any?> { replies += it }
        // A success puts its result (null here) at the front of the reply list, ahead of the
        // entries already in it.
        SettingsAdapter(ReplyCallback(arrayListOf<Any?>("kept"), reply)).onSuccess(null)
        // A WrappedError replies with its code, message and details, in that order.
        SettingsAdapter(ReplyCallback(arrayListOf<Any?>(), reply)).b(WrappedError("bad", "Bad input", 3))
        val error = IllegalStateException("boom")
        // Any other throwable replies with its simple class name, its toString and its stack trace
        // string.
        SettingsAdapter(ReplyCallback(arrayListOf<Any?>(), reply)).b(error)
        assertEquals(listOf(null, "kept"), replies[0])
        assertEquals(listOf("bad", "Bad input", 3), replies[1])
        assertEquals(listOf("IllegalStateException", error.toString(), Log.getStackTraceString(error)), replies[2])
    }
}
