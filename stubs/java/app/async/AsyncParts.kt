// Stand-ins for the async helpers' companions in the bundled camera library (app.async): the lease
// interface, the holder's idle callback, the cleanup a cancelled holder runs and the context an
// awaiter runs in. Only the members the app.async files call.
package app.async

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** Something held that is given back once. */
internal interface Releasable {
    val isReleased: Boolean

    /** Gives it back; true only for the call that did. */
    fun release(): Boolean
}

/** Called when a holder's resource is no longer used. */
internal fun interface IdleCallback {
    fun invoke()
}

/** Run once when a holder is cancelled: releases the held resource at once through its idle callback. */
internal class CancelCleanup(private val holder: RefCountedHolder) {
    suspend fun run() {
        holder.onIdle.invoke()
    }
}

/** The scope an awaiter's work runs in, and the dispatcher it runs on. */
internal class AsyncContext(val scope: CoroutineScope, val dispatcher: CoroutineContext)
