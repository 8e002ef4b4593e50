/*
 * Drops one reference on the shared holder at most once. Reaching zero on a holder that is not
 * cancelled launches a new DelayedCleanup, stored as the holder's job under its lock.
 */
package app.async

import kotlinx.atomicfu.atomic
import kotlinx.coroutines.launch

internal class SharedLease(
    private val owner: RefCountedHolder,
) : Releasable {
    private val released = atomic(false)

    override val isReleased: Boolean
        get() = released.value

    override fun release(): Boolean {
        if (!released.compareAndSet(false, true)) return false

        synchronized(owner.lock) {
            owner.refCount -= 1

            if (owner.refCount == 0 && !owner.cancelled) {
                owner.job = owner.scope.launch { DelayedCleanup(owner).run() }
            }
        }
        return true
    }
}
