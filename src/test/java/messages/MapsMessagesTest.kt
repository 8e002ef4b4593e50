/*
 * Tests two pieces of map and web view messaging over a real DartMessenger. The first is
 * MapsApiSetup.setUp, which puts one handler on a channel per MapsApi method, decodes arguments
 * with MessageCodec2 and replies with results wrapped in a list, or with error lists. The second
 * is PigeonTask(kind, target, argument).run(), whose kind picks what is done with the argument: a
 * tile request or a JavaScript message sent toward Dart, a value passed to a consumer or callback,
 * or a job, surface or guard acted on. Replies and queued work arrive only after the main looper
 * is idled, which is why send and several checks idle it first.
 */
package messages

import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.os.Looper
import android.view.Surface
import androidx.core.util.Consumer
import app.camera.MapEvent
import camera.CameraController
import camera.CameraRequest
import camera.CaptureCallbackWrapper
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import consumers.EventConsumer
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.StandardMessageCodec
import maps.Pigeon
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import threading.ThreadGuard
import v4.JavaScriptChannelCall

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MapsMessagesTest {
    /**
     * JUnit makes a new test instance for every test, so handlers set in one test never reach
     * another.
     */
    private val messenger = DartMessenger()
    /**
     * A channel is this prefix plus the method name, plus "." and the suffix when one is given;
     * for example, "...MapsApi.getZoomLevel.7".
     */
    private val prefix = "dev.flutter.pigeon.google_maps_flutter_android.MapsApi."

    /** The maps plugin's caller: records each call by name; throws [failure] when set. */
    private class RecordingApi : MapsApi {
        val calls = mutableListOf<String>()
        var failure: Throwable? = null
        var snapshotError: WrappedError? = null
        var duration: Long? = null

        /**
         * The name is recorded before failure is thrown, so a failing call still shows up in
         * calls.
         */
        private fun <T> call(name: String, value: T): T {
            calls += name
            failure?.let { throw it }
            return value
        }

        override fun waitForMap(result: NullHeaderReply) = call("waitForMap", result).replyWithNull()
        override fun didLastStyleSucceed() = call("didLastStyleSucceed", true)
        override fun updateMapConfiguration(configuration: Any?) = call("updateMapConfiguration", Unit)
        override fun clearTileCache(tileOverlayId: String?) = call("clearTileCache", Unit)
        override fun takeSnapshot(result: ReplyListener) {
            call("takeSnapshot", Unit)
            // Replies with snapshotError when one is set, and otherwise with the bytes 1, 2.
            snapshotError?.let { result.replyError(it) } ?: result.success(byteArrayOf(1, 2))
        }
        override fun updateCircles(toAdd: List<Any>?, toChange: List<Any>?, idsToRemove: List<Any>?) = call("updateCircles", Unit)
        override fun updateHeatmaps(toAdd: List<Any>?, toChange: List<Any>?, idsToRemove: List<Any>?) = call("updateHeatmaps", Unit)
        override fun updateClusterManagers(toAdd: List<Any>?, idsToRemove: List<Any>?) = call("updateClusterManagers", Unit)
        override fun updateMarkers(toAdd: List<Any>?, toChange: List<Any>?, idsToRemove: List<Any>?) = call("updateMarkers", Unit)
        override fun updatePolygons(toAdd: List<Any>?, toChange: List<Any>?, idsToRemove: List<Any>?) = call("updatePolygons", Unit)
        override fun updatePolylines(toAdd: List<Any>?, toChange: List<Any>?, idsToRemove: List<Any>?) = call("updatePolylines", Unit)
        override fun getLatLng(screenCoordinate: Any?) = call("getLatLng", listOf(1.0, 2.0))
        override fun updateTileOverlays(toAdd: List<Any>?, toChange: List<Any>?, idsToRemove: List<Any>?) = call("updateTileOverlays", Unit)
        override fun getScreenCoordinate(latLng: Any?) = call("getScreenCoordinate", listOf(3L, 4L))
        override fun getVisibleRegion() = call("getVisibleRegion", null)
        override fun moveCamera(cameraUpdate: Any?) = call("moveCamera", Unit)
        /**
         * Keeps the duration exactly as the handler passed it, so the test can see an Integer
         * widened to Long.
         */
        override fun animateCamera(cameraUpdate: Any?, durationMilliseconds: Long?) = call("animateCamera", Unit).also { duration = durationMilliseconds }
        override fun getZoomLevel() = call("getZoomLevel", 3.5)
        override fun showInfoWindow(markerId: String?) = call("showInfoWindow", Unit)
        override fun hideInfoWindow(markerId: String?) = call("hideInfoWindow", Unit)
        override fun isInfoWindowShown(markerId: String?) = call("isInfoWindowShown", false)
        override fun setStyle(style: String?) = call("setStyle", true)
    }

    /** Sends [args] from "Dart" on [channel]; gives the decoded reply (null when no handler). */
    private fun send(channel: String, args: Any?): Any? {
        // "none" survives only if the reply callback never runs; when no handler exists, the
        // messenger replies with null bytes, and those decode to null.
        var answer: Any? = "none"
        messenger.dispatchFromDart(channel, MessageCodec2.INSTANCE.encodeMessage(args)) {
            answer = MessageCodec2.INSTANCE.decodeMessage(it)
        }
        // The handler's work and its reply are queued on the main looper, so they run here before
        // the answer is read.
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Test
    fun setUpRoutesEachChannelToItsMapsApiMethod() {
        val api = RecordingApi()
        MapsApiSetup.setUp(messenger, "7", api)
        val methods = listOf("waitForMap", "didLastStyleSucceed", "updateMapConfiguration", "clearTileCache",
            "takeSnapshot", "updateCircles", "updateHeatmaps", "updateClusterManagers", "updateMarkers",
            "updatePolygons", "updatePolylines", "getLatLng", "updateTileOverlays", "getScreenCoordinate",
            "getVisibleRegion", "moveCamera", "animateCamera", "getZoomLevel", "showInfoWindow",
            "hideInfoWindow", "isInfoWindowShown", "setStyle")
        // Each channel must reach its own method exactly once, in this order, even with
        // placeholder null arguments.
        for (method in methods) send("$prefix$method.7", listOf(null, null, null))
        assertEquals(methods, api.calls)
        // Success values arrive wrapped in a one-element list.
        assertEquals(listOf(3.5), send("${prefix}getZoomLevel.7", null))
        // A duration that fits in 32 bits arrives as an Integer and is taken as its long value.
        assertEquals(listOf(null), send("${prefix}animateCamera.7", listOf(null, 400)))
        assertEquals(400L, api.duration)
    }

    @Test
    fun emptySuffixAddsNoDotAndNullApiClearsTheChannels() {
        val api = RecordingApi()
        // With an empty suffix, the channel name ends at the method name, with no trailing dot.
        MapsApiSetup.setUp(messenger, "", api)
        assertEquals(listOf(listOf(3L, 4L)), send("${prefix}getScreenCoordinate", listOf(listOf(1.0, 2.0))))
        // A null API removes the handlers, so the next message gets a null reply and calls list
        // stays at a single entry.
        MapsApiSetup.setUp(messenger, "", null)
        assertNull(send("${prefix}getScreenCoordinate", listOf(listOf(1.0, 2.0))))
        assertEquals(listOf("getScreenCoordinate"), api.calls)
    }

    @Test
    fun asyncRepliesAndErrorsAreWrapped() {
        val api = RecordingApi()
        MapsApiSetup.setUp(messenger, "", api)
        // NullHeaderReply heads the empty list with null; ReplyCallback heads it with the bytes.
        assertEquals(listOf(null), send("${prefix}waitForMap", null))
        assertArrayEquals(byteArrayOf(1, 2), (send("${prefix}takeSnapshot", null) as List<*>).single() as ByteArray)
        api.snapshotError = WrappedError("snapshot", "no map yet", 5L)
        // An error reply is the list of the error's code, message and details.
        assertEquals(listOf("snapshot", "no map yet", 5L), send("${prefix}takeSnapshot", null))
        api.failure = IllegalStateException("gone")
        val error = send("${prefix}setStyle", listOf("{}")) as List<*>
        // A thrown exception becomes its simple class name followed by its toString(); take(2)
        // ignores any further elements.
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: gone"), error.take(2))
    }

    @Test
    fun tileAndWebViewTasksSendOverTheMessenger() {
        val outcomes = mutableListOf<Any?>()
        // The call sends on channel suffix "2" with "overlay" and 5, and the overrides record each
        // success value or error code it gets.
        val call = object : TileOverlayCall(Pigeon(ChannelInfo(messenger, "2"), "overlay"), 5) {
            override fun success(result: Any?) { outcomes += result }
            override fun replyError(error: WrappedError) { outcomes += error.code }
        }
        PigeonTask(0, call, TileData(3, 4)).run()
        val (channel, bytes) = messenger.sentToDart.last()
        // The channel name ends in the ChannelInfo suffix "2".
        assertEquals("dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.2", channel)
        val sent = MessageCodec2.INSTANCE.decodeMessage(bytes) as List<*>
        val tile = sent[1] as TileData
        // The coordinates 3 and 4 come back as Long after the codec round trip, with the overlay
        // id before the tile and 5 after it.
        assertEquals(listOf("overlay", 3L, 4L, 5L), listOf(sent[0], tile.x, tile.y, sent[2]))
        // No Dart side answers here, so the call learns the channel failed.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("channel-error"), outcomes)

        // The registrar supplies id 42, which is sent ahead of the message.
        val registrar = JavaScriptChannelCall.Registrar({ 42L }, messenger)
        PigeonTask(8, JavaScriptChannelCall(registrar), "hello").run()
        val (webChannel, message) = messenger.sentToDart.last()
        assertEquals("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannelFlutterApi.postMessage", webChannel)
        // The web view message is read with StandardMessageCodec, not MessageCodec2.
        assertEquals(listOf(42L, "hello"), StandardMessageCodec.INSTANCE.decodeMessage(message))
        val unregistered = JavaScriptChannelCall(JavaScriptChannelCall.Registrar({ null }, messenger))
        // When the registrar gives no id, run() throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { PigeonTask(-1, unregistered, "hello").run() }
    }

    @Test
    fun otherTasksHandTheirArgumentOn() {
        val seen = mutableListOf<Any?>()
        val event = MapEvent()
        val request = CameraRequest()
        PigeonTask(1, EventConsumer { seen += it }, event).run()
        PigeonTask(3, Consumer<Typeface> { seen += it }, Typeface.DEFAULT).run()
        PigeonTask(5, CameraController { seen += it }, request).run()
        val callback = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int) { seen += sequenceId }
        }
        PigeonTask(4, CaptureCallbackWrapper(callback), Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java)).run()
        // Kinds 1, 3, 5 and 4 each hand their argument on; the capture callback is told the
        // sequence was aborted, with id -1.
        assertEquals(listOf(event, Typeface.DEFAULT, request, -1), seen)

        val service = JobInfoSchedulerService()
        PigeonTask(2, service, null).run()
        // Kind 2 finishes the job on the service.
        assertTrue(shadowOf(service).isJobFinished)

        var textureReleased = false
        val texture = object : SurfaceTexture(0) {
            override fun release() { textureReleased = true }
        }
        val surface = Surface(texture)
        PigeonTask(6, surface, texture).run()
        // Kind 6 releases both the surface and its texture.
        assertFalse(surface.isValid)
        assertTrue(textureReleased)

        // The guard's flag is set while the runnable runs and cleared after, also when it throws.
        val guard = ThreadGuard()
        PigeonTask(7, guard, Runnable { seen += guard.flag.get() }).run()
        assertEquals(true, seen.last())
        assertThrows(IllegalStateException::class.java) { PigeonTask(7, guard, Runnable { error("failed") }).run() }
        // The flag is null again after the runnable has thrown.
        assertNull(guard.flag.get())
    }
}
