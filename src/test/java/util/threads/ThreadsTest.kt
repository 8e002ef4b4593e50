/*
 * Checks FlutterRuntime and NamedThreadFactory. getInstance gives the same initialized runtime on
 * each call, with a loader, a JNI factory and a worker pool of non-daemon threads named
 * flutter-worker-N. Each factory kind fixes its thread-name prefix and daemon flag, and only kind
 * 2 makes ExecutorThread instances.
 */
package util.threads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sentry.ExecutorThread

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ThreadsTest {
    @Test
    fun theRuntimeIsOneInstanceWithItsLoaderAndWorkerPool() {
        val runtime = FlutterRuntime.getInstance()
        assertSame(runtime, FlutterRuntime.getInstance())
        assertTrue(FlutterRuntime.initialized)
        assertNotNull(runtime.loader)
        assertNotNull(runtime.jniFactory)
        // get() waits for the task, so the name read is that of the pool thread that ran it.
        val worker = runtime.executor.submit<Thread> { Thread.currentThread() }.get()
        assertEquals("flutter-worker-0", worker.name)
        assertFalse(worker.isDaemon)
    }

    @Test
    fun threadNamesAndDaemonFlagsFollowTheKind() {
        // A new factory numbers its threads from 0, one more for each thread it makes.
        val workers = NamedThreadFactory(0)
        assertEquals("flutter-worker-0", workers.newThread {}.name)
        assertEquals("flutter-worker-1", workers.newThread {}.name)
        for ((kind, name) in listOf(1 to "SentryHostnameCache-0", 2 to "SentryExecutorServiceThreadFactory-0", 5 to "SentryAsyncConnection-0")) {
            val thread = NamedThreadFactory(kind).newThread {}
            assertEquals(name, thread.name)
            assertTrue(thread.isDaemon)
            assertEquals(kind == 2, thread is ExecutorThread)
        }
    }
}
