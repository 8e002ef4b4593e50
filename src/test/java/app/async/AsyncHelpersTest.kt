/*
 * Checks the timing and once-only rules of the async helpers with real delays under runBlocking. A
 * ref-counted holder at a count of zero runs its idle callback between 0.9 and 1.2 s later. A
 * cancelled holder cleans up once, however often it is cancelled. Shared and mutex leases release
 * at most once. The timeout awaiter gives null when work outlasts it, and the thread factory
 * numbers threads with two digits.
 */
package app.async

import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AsyncHelpersTest {
    @Test
    fun anUnusedHolderGoesIdleAfterTheDelayAndACancelledOneCleansUpOnce() = runBlocking {
        var idle = 0
        var cleaned = 0
        // The holder is never referenced again, yet it must still reach its idle callback on its
        // own.
        RefCountedHolder(this) { idle++ }
        val cancelled = RefCountedHolder(this) { cleaned++ }
        cancelled.cancel()
        // A second cancel must not run the cleanup again.
        cancelled.cancel()
        delay(900)
        assertEquals(0, idle)
        // 900 ms is too early and 1200 ms is late enough, so the idle callback fires between those
        // points after creation.
        delay(300)
        assertEquals(1, idle)
        assertEquals(1, cleaned)
    }

    @Test
    fun leasesReleaseOnceAndTheLastSharedReleaseSchedulesTheIdleCleanup() = runBlocking {
        var idle = 0
        val holder = RefCountedHolder(this) { idle++ }
        // A held reference keeps the holder from going idle across a full 1.1 s.
        holder.refCount = 1
        delay(1100)
        assertEquals(0, idle)
        val lease = SharedLease(holder)
        // Only the first release counts. It drops the count from 1 to 0 and starts the idle timer,
        // which fires within the next 1.1 s.
        assertTrue(lease.release())
        assertFalse(lease.release())
        assertTrue(lease.isReleased)
        assertEquals(0, holder.refCount)
        delay(1100)
        assertEquals(1, idle)

        val mutex = Mutex()
        // The mutex is locked with no owner, so the lease can unlock it without naming one.
        MutexLockAdapter.LOCK_WITHOUT_OWNER(mutex)
        assertTrue(mutex.isLocked)
        val mutexLease = MutexLease(mutex)
        // As with the shared lease, only the first release unlocks.
        assertTrue(mutexLease.release())
        assertFalse(mutexLease.release())
        assertFalse(mutex.isLocked)
    }

    @Test
    fun theAwaiterGivesTheValueOrNullPastTheTimeoutAndThreadsAreNumbered() = runBlocking {
        val scope = CoroutineScope(Job())
        val context = AsyncContext(scope, Dispatchers.Default)
        // A block that finishes within the timeout gives its value.
        assertEquals(42, TimeoutAwaiter(context, { 42 }, 1000).run())
        // A 10 s block against a 50 ms timeout gives null instead of waiting.
        assertNull(TimeoutAwaiter(context, { delay(10_000); 1 }, 50).run())
        // Cancelling the scope stops the abandoned 10 s block.
        scope.cancel()

        // Each name is the prefix plus a two-digit count. The counter starts at 0, so the first
        // thread gets 01.
        val factory = NamedThreadFactory(Executors.defaultThreadFactory(), "CXCP-", atomic(0))
        assertEquals("CXCP-01", factory.newThread {}.name)
        assertEquals("CXCP-02", factory.newThread {}.name)
    }
}
