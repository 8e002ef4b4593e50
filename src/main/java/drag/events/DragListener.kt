package drag.events

import android.view.DragEvent
import android.view.View

class DragListener(
    val host: CacheState
) : View.OnDragListener {
    override fun onDrag(v: View, event: DragEvent): Boolean {
        // Returning false on ACTION_DRAG_STARTED stops further events for this drag while no
        // channel is attached.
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
                // released once the URIs are turned into strings, before the channel call.
                host.activity!!.requestDragAndDropPermissions(event)?.let {
                    val clipData = event.clipData
                    val paths = (0 until clipData.itemCount)
                        .mapNotNull { clipData.getItemAt(it)?.uri?.toString() }
                    it.release()
                    channelNullable.invokeMethod("performOperation", paths)
                }
            }

            else -> {}
        }
        return true
    }
}
