package app.async

import kotlinx.coroutines.sync.Mutex

/**
 * Implementations suspend until the mutex is held; a null owner lets a plain unlock() free it.
 */
fun interface MutexLockAdapter {
    suspend operator fun invoke(mutex: Mutex)

    companion object {
        // Locks the mutex without an owner.
        val LOCK_WITHOUT_OWNER = MutexLockAdapter { mutex -> mutex.lock(null) }
    }
}
