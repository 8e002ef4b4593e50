/*
 * Answers a finished editor task. It clears the editor's running-task flag, then reports a null
 * success to the waiting channel result.
 */
package replies

import dev.quanolor.flutter.EditorView
import io.flutter.plugin.common.MethodChannel

/**
 * Main-thread reply for a finished editor task: clears the editor's running-task flag and
 * answers [method]'s caller. [kind] 12 is the dispose reply, which answers null.
 */
class Listener(
    @JvmField val view: EditorView,
    @JvmField val result: MethodChannel.Result,
    @JvmField val method: String,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        // The flag is cleared before replying, so a caller reacting to the reply already finds it
        // false.
        view.taskRunning = false
        result.success(null)
    }
}
