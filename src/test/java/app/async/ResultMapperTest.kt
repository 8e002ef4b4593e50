/*
 * Pins three kinds of ResultMapper, a function object whose behaviour depends on its int kind.
 * Kind 14 is a predicate that picks out Sentry's ReplayIntegration. Kind 15 logs failed analysis
 * results. Kind 22 answers whether a coroutine owner's job is complete.
 */
package app.async

import android.util.Log
import app.camera2.AnalysisResult
import io.sentry.Integration
import io.sentry.android.replay.ReplayIntegration
import kotlinx.coroutines.Job
import kotlinx.coroutines.debug.internal.DebugProbesImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ResultMapperTest {
    @Test
    fun theReplayIntegrationIsPickedOut() {
        val other = object : Integration {}
        val integrations = mutableListOf(ReplayIntegration(), other)
        // Kind 14 is used as a predicate, so removeAll keeps only the other integration.
        integrations.removeAll { ResultMapper(14)(it) as Boolean }
        assertEquals(listOf(other), integrations)
    }

    @Test
    fun aFailedResultIsLoggedUnderItsTag() {
        ResultMapper(15)(AnalysisResult())
        // A result that is not a failure logs nothing.
        assertTrue(ShadowLog.getLogsForTag("Analyzer.analyze").isEmpty())
        ResultMapper(15)(AnalysisResult().apply { isFailure = true; exception = IllegalStateException("no frame") })
        val log = ShadowLog.getLogsForTag("Analyzer.analyze").single()
        // A failure is logged at ERROR under the Analyzer.analyze tag, with the exception's
        // message as the text.
        assertEquals(Log.ERROR to "no frame", log.type to log.msg)
    }

    @Test
    fun aCoroutineOwnerIsFinishedOnceItsJobIsComplete() {
        // Kind 22 gives true after complete() and false while the job is still active.
        fun finished(job: Job) = ResultMapper(22)(DebugProbesImpl.CoroutineOwner<Any>(job))
        assertEquals(true, finished(Job().apply { complete() }))
        assertEquals(false, finished(Job()))
    }
}
