// Stand-in for an R8-merged holder class: the object it holds, and in kind
// 13 the map helper's listener told when the map delegate is created, which stores the delegate's
// lifecycle in the helper and runs the lifecycle actions queued meanwhile, in order.
package holders

import app.map.MapRenderController
import java.util.LinkedList
import objectwrap.PendingAction

class TargetHolder(@JvmField val target: Any?, @JvmField val kind: Int) {
    fun onDelegateCreated(lifecycle: Any) {
        val helper = target as MapRenderController
        helper.delegateOrParams = lifecycle
        @Suppress("UNCHECKED_CAST")
        val queued = helper.pendingActionsOrLayers as LinkedList<PendingAction>?
        while (queued != null && queued.isNotEmpty()) queued.removeFirst().execute()
    }
}
