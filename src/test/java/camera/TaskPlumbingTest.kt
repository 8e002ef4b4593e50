/*
 * Exercises small coroutine and threading helpers: SuspendInvoker, the pool sizing of ThreadPlan,
 * SessionCloser and two continuations. done is a Continuation that does nothing on completion and
 * is passed as the completion of the continuations under test, so their results are read from the
 * value that invokeSuspend returns.
 */
package camera

import app.tasks.ThreadPlan
import capture.CaptureSession
import capture.SessionCallback
import coroutine.invoke.SuspendInvoker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import threads.ThreadConfig
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TaskPlumbingTest {
    private val done = Continuation<Any?>(EmptyCoroutineContext) {}

    @Test
    fun theInvokerCallsTheStoredFunctionWithItsArgument() = runBlocking {
        // yield makes the lambda suspend for real, so the invoker has to carry a suspended call
        // through to its result.
        val twice: suspend (Any) -> Any = { yield(); "$it$it" }
        assertEquals("abab", SuspendInvoker(twice, "ab").invoke())
    }

    @Test
    fun theThreadPlanSizesThePool() {
        val plan = ThreadPlan(ThreadConfig())
        // Core size is the processor count minus 2 but never below 4: 8 processors give 6, 4 give
        // 4.
        assertEquals(maxOf(4, Runtime.getRuntime().availableProcessors() - 2), plan.corePoolSize)
        assertEquals(listOf(4, -3, -1), listOf(plan.maxPoolSize, plan.minPriority, plan.queueLimit))
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun theSessionCloserAndContinuationsPassOnToTheirTargets() = runBlocking {
        val handled = mutableListOf<CaptureSession>()
        val session = CaptureSession().apply { callback = SessionCallback { handled += it } }
        // SessionCloser is cast to a suspend lambda so that launch can run it; only the session
        // with a callback records anything, and a null session just completes.
        launch(block = SessionCloser(session, null) as suspend CoroutineScope.() -> Unit).join()
        launch(block = SessionCloser(CaptureSession(), null) as suspend CoroutineScope.() -> Unit).join()
        launch(block = SessionCloser(null, null) as suspend CoroutineScope.() -> Unit).join()
        assertEquals(listOf(session), handled)

        val emitted = mutableListOf<Any?>()
        val emit = EmitContinuation(FlowCollector<Any?> { emitted += it }, done)
        // Emitting through the collector adds a single null, and the call returns Unit.
        assertEquals(Unit, emit.invokeSuspend(Unit))
        assertEquals(listOf(null), emitted)
        assertSame(Unit, WaitContinuation(done).invokeSuspend(Unit))
    }
}
