// Stand-ins for the map helper's deferred actions (objectwrap): a lifecycle action run once the map
// delegate exists, and the resolution button's click listener.
package objectwrap

import android.content.Context
import android.content.Intent
import android.view.View

/** A lifecycle action of the map helper's caller. */
fun interface PendingAction {
    fun execute()
}

/** Starts the resolution intent. */
class StartIntentClickListener(private val context: Context, private val intent: Intent) : View.OnClickListener {
    override fun onClick(view: View) {
        // An ActivityNotFoundException escapes here; play-services catches and logs it.
        context.startActivity(intent)
    }
}
