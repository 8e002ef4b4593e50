package app.async

import kotlinx.coroutines.delay

internal class DelayedCleanup(private val holder: RefCountedHolder) {
    suspend fun run() {
        // Release only if the holder is still idle after the grace period.
        delay(1_000L)
        synchronized(holder.lock) {
            // An acquire or a cancel during the delay turns this pass into a no-op.
            if (holder.cancelled || holder.refCount != 0) return
            holder.cancelled = true
            holder.job = null
        }

        // onIdle is called outside the lock.
        holder.onIdle.invoke()
    }
}
