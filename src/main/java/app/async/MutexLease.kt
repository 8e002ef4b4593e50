/*
 * Unlocks a held mutex at most once: the atomic flag lets only the first release call unlock, and
 * later calls return false.
 */
package app.async

import kotlinx.atomicfu.atomic
import kotlinx.coroutines.sync.Mutex

internal class MutexLease(private val mutex: Mutex) : Releasable {
    private val released = atomic(false)

    override val isReleased: Boolean
        get() = released.value

    override fun release(): Boolean {
        if (!released.compareAndSet(false, true)) return false
        mutex.unlock()
        return true
    }
}
