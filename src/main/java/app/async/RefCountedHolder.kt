/*
 * Shared reference-count state that leases and cleanup coroutines change under lock. Construction
 * schedules a DelayedCleanup at once, so the holder goes idle after the grace period unless its
 * count has risen.
 */
package app.async

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RefCountedHolder internal constructor(
    scope: CoroutineScope,
    onIdle: IdleCallback,
) {
    internal val scope = scope
    internal val onIdle = onIdle
    internal val lock = Any()
    internal var refCount = 0
    internal var cancelled = false
    internal var job: Job? = null

    init {
        synchronized(lock) {
            job = scope.launch {
                DelayedCleanup(this@RefCountedHolder).run()
            }
        }
    }

    internal fun cancel() {
        synchronized(lock) {
            if (cancelled) return
            cancelled = true
            job?.cancel()
            job = null
        }

        // Only the first cancel call gets here, and only after leaving the lock.
        scope.launch { CancelCleanup(this@RefCountedHolder).run() }
    }
}
