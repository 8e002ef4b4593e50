// Stand-ins for Play services' object wrapping and the map helper's deferred actions (objectwrap): a
// wrapped object, a lifecycle action run once the map delegate exists, and the resolution button's
// click listener.
package objectwrap

import android.content.Context
import android.content.Intent
import android.view.View

/** ObjectWrapper: an object handed to the remote SDK. */
class ObjectHandle(@JvmField val wrapped: Any)

/** A lifecycle action of the map helper's caller. */
fun interface PendingAction {
    fun execute()
}

/** Starts the resolution intent. */
class StartIntentClickListener(private val context: Context, private val intent: Intent) : View.OnClickListener {
    override fun onClick(view: View) {
        context.startActivity(intent)
    }
}
