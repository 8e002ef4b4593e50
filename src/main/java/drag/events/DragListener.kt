/*
 * Forwards drag events on a view to the host's MethodChannel. Entering and moving send the x and y
 * position, and exiting sends no arguments. A drop sends the dropped items' URIs as strings once
 * drag-and-drop permissions are granted.
 */
package drag.events

import android.view.DragEvent
import android.view.View
import io.flutter.plugin.common.MethodChannel

class DragListener(
    val host: CacheState
) : View.OnDragListener {
    override fun onDrag(v: View, event: DragEvent): Boolean {
        // Without a channel the listener returns false, and on ACTION_DRAG_STARTED that tells
        // Android the view wants no further events for this drag.
        val channelNullable = host.channel ?: return false

        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                channelNullable.invokeMethod("entered", listOf(event.x, event.y))
            }

            DragEvent.ACTION_DRAG_LOCATION -> {
                channelNullable.invokeMethod("updated", listOf(event.x, event.y))
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                channelNullable.invokeMethod("exited", null)
            }

            DragEvent.ACTION_DROP -> {
                // Null permissions drop the item without telling the channel. Permissions are
                // released once Dart has answered, so it can still open the URIs.
                host.activity!!.requestDragAndDropPermissions(event)?.let {
                    val clipData = event.clipData
                    // Items without a URI are skipped, so the list may be shorter than itemCount
                    // or empty.
                    val paths = (0 until clipData.itemCount)
                        .mapNotNull { clipData.getItemAt(it)?.uri?.toString() }
                    channelNullable.invokeMethod("performOperation", paths, object : MethodChannel.Result {
                        override fun success(result: Any?) = it.release()
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = it.release()
                        override fun notImplemented() = it.release()
                    })
                }
            }

            else -> {}
        }
        return true
    }
}
