/*
 * Checks a RenderPipeline built from a BinaryMessenger and a context: the codec it caches, the
 * bindings its factory methods return, the display and lifecycle owner it takes from an activity,
 * and how postToMain runs work. SentMessages records outgoing messages instead of delivering them.
 * DisplayActivity supplies its window's default display, so the pipeline can find a display under
 * Robolectric. The test builds one pipeline on the activity and one on the application context to
 * compare both paths. It then destroys the activity to show that the display is no longer
 * returned.
 */
package app.render

import android.app.Activity
import android.os.Looper
import android.view.Display
import app.camera2.CameraBindingB
import app.camera2.CameraBindingF
import app.camera2.ComponentAttached
import app.camera2.ComponentBase
import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A messenger that keeps what is sent, as the Flutter engine's would deliver it to Dart. */
class SentMessages : BinaryMessenger {
    /**
     * Each send is stored as a channel and payload pair. The reply callback is never invoked.
     */
    val sent = ArrayList<Pair<String, ByteBuffer?>>()
    override fun send(channel: String, message: ByteBuffer?) { sent += channel to message }
    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) { sent += channel to message }
    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {}
}

/** An activity on its window's display, as on a device (Robolectric's activities have no display context). */
class DisplayActivity : Activity() {
    override fun getDisplay(): Display = windowManager.defaultDisplay
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CameraRegistrarTest {
    /**
     * The activity controller is kept so the test can destroy the activity at the end.
     */
    private val controller = Robolectric.buildActivity(DisplayActivity::class.java).setup()
    private val activity = controller.get()
    private val messenger = SentMessages()

    @Test
    fun theRegistrarGivesItsCodecBindingsDisplayAndLifecycleOwnerAndRunsWorkOnTheMainThread() {
        val registrar = RenderPipeline(messenger, activity, null)
        val codec = registrar.createCodec()
        // A second call returns the same codec instance.
        assertSame(codec, registrar.createCodec())
        @Suppress("UNCHECKED_CAST")
        val standard = codec as io.flutter.plugin.common.MessageCodec<Any?>
        // A round trip through encode and decode must return an equal list. The buffer is rewound
        // because encoding leaves its position at the end.
        assertEquals(listOf(1, "a"), standard.decodeMessage(standard.encodeMessage(listOf(1, "a")).rewind() as ByteBuffer))
        val bindings = listOf(
            registrar.createViewHandler(), registrar.createLayerHandler(), registrar.createCursorHandler(),
            registrar.createTextureHandler(), registrar.createSurfaceHandler(), registrar.createTouchHandler(),
            registrar.createFocusHandler(), registrar.createResizeHandler(), registrar.createScrollHandler(),
            registrar.createKeyHandler(), registrar.createClipHandler(), registrar.createAccessibilityHandler(),
            registrar.createDragHandler(),
        )
        // Bindings built on ComponentBase must point back at this pipeline. Every other binding
        // must be one of the two camera binding types.
        for (binding in bindings) {
            if (binding is ComponentBase) assertSame(registrar, binding.pipeline)
            else assertTrue(binding is CameraBindingB || binding is CameraBindingF)
        }
        // The shared value carries the id of the activity's default display.
        assertEquals(activity.windowManager.defaultDisplay.displayId, registrar.shared()!!.displayId)
        assertSame(activity, (registrar.createLifecycleOwner() as ComponentAttached).activity)

        // On the main thread an activity runs the work at once; elsewhere it is posted to the main thread.
        val ranOn = ArrayList<Looper?>()
        // With an activity and on the main thread, the block runs before postToMain returns.
        registrar.postToMain { ranOn += Looper.myLooper() }
        assertEquals(1, ranOn.size)
        val plain = RenderPipeline(messenger, activity.applicationContext, null)
        val worker = Thread { plain.postToMain { ranOn += Looper.myLooper() } }
        worker.start()
        worker.join()
        // After the worker is joined, the count is still 1, because the worker's block was posted
        // rather than run.
        assertEquals(1, ranOn.size)
        // Idling the main looper runs the posted block, so both entries record the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Looper.getMainLooper(), Looper.getMainLooper()), ranOn)

        // No display or owner for a context that is not an activity, nor for a destroyed activity.
        assertNull(plain.shared())
        assertNull(plain.createLifecycleOwner())
        // Destroying the activity makes shared return null even for the pipeline built on it.
        controller.destroy()
        assertNull(registrar.shared())
    }
}
