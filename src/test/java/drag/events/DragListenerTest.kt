/*
 * Tests that DragListener forwards a view's drag events to Dart over the channel kept in
 * CacheState. It uses a real DartMessenger whose sent messages are decoded back into channel,
 * method and arguments. Entered and location events carry x and y, exited carries nothing, and a
 * drop sends the clip's URIs after taking read permission. That permission is released only after
 * the main looper runs. Without a channel the listener declines events, and a drop without granted
 * permissions is accepted but sends nothing.
 */
package drag.events

import android.app.Activity
import android.content.ClipData
import android.net.Uri
import android.os.IBinder
import android.os.Looper
import android.view.DragEvent
import android.view.View
import com.android.internal.view.IDragAndDropPermissions
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DragListenerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val state = CacheState()
    private val view = View(activity)
    private val listener = DragListener(state)
    private val messenger = DartMessenger()
    /**
     * These counters record calls on the fake permissions, so the test can see when read access is
     * held and when it is released.
     */
    private var taken = 0
    private var released = 0
    private val permissions = object : IDragAndDropPermissions {
        override fun take(activityToken: IBinder?) { taken++ }
        override fun takeTransient() {}
        override fun release() { released++ }
        override fun asBinder(): IBinder? = null
    }

    /**
     * Builds each event directly with its action, position, clip and granted permissions, and
     * returns whether the listener accepted it.
     */
    private fun drag(action: Int, x: Float = 0f, y: Float = 0f, clip: ClipData? = null, granted: IDragAndDropPermissions? = null) =
        listener.onDrag(view, DragEvent.obtain(action, x, y, 0f, 0f, 0, null, null, clip, null, granted, false))

    /**
     * rewind resets each captured buffer so the codec reads the message from its start.
     */
    private fun sent() = messenger.sentToDart.map { (channel, message) ->
        val call = StandardMethodCodec.INSTANCE.decodeMethodCall(message.rewind())
        listOf(channel, call.method, call.arguments)
    }

    @Test
    fun dragEventsGoToDartWithCoordinatesAndTheDroppedUris() {
        state.channel = MethodChannel(messenger, "drop")
        state.activity = activity
        assertTrue(drag(DragEvent.ACTION_DRAG_ENTERED, 10f, 20f))
        drag(DragEvent.ACTION_DRAG_LOCATION, 15f, 25f)
        drag(DragEvent.ACTION_DRAG_EXITED)
        // The clip has two items, so the drop sends a list of both URIs in clip order.
        val clip = ClipData.newRawUri("files", Uri.parse("content://media/1")).apply { addItem(ClipData.Item(Uri.parse("content://media/2"))) }
        assertTrue(drag(DragEvent.ACTION_DROP, clip = clip, granted = permissions))
        assertEquals(listOf(
            listOf("drop", "entered", listOf(10.0, 20.0)),
            listOf("drop", "updated", listOf(15.0, 25.0)),
            listOf("drop", "exited", null),
            listOf("drop", "performOperation", listOf("content://media/1", "content://media/2")),
        ), sent())
        // The read permission lasts until Dart has answered the drop.
        assertEquals(listOf(1, 0), listOf(taken, released))
        // Running the main looper's queued work completes the drop's reply handling, and that is
        // when the permission is released.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, released)
    }

    @Test
    fun withoutAChannelOrPermissionsNothingIsSent() {
        // With no channel set, even drag start is declined, so the view receives no further events
        // for this drag.
        assertFalse(drag(DragEvent.ACTION_DRAG_STARTED))
        assertFalse(drag(DragEvent.ACTION_DRAG_ENTERED, 1f, 1f))
        state.channel = MethodChannel(messenger, "drop")
        state.activity = activity
        // The drop is accepted, but without granted permissions nothing is sent.
        assertTrue(drag(DragEvent.ACTION_DROP, clip = ClipData.newRawUri("f", Uri.parse("content://media/1"))))
        assertEquals(emptyList<Any>(), sent())
    }
}
