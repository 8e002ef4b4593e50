/*
 * Checks two TaskRunner paths. Kinds 8 and 10 wrap the two launchers, whose launch failure reaches
 * the LaunchCallback with a fixed message prefix. Kind 23 retries a video setup by posting a
 * BoundTask to the recorder's executor. The executor only collects runnables, so the test counts
 * posts instead of running them.
 */
package app.tasks

import credentials.LaunchCallback
import credentials.Launcher
import errors.LaunchException
import io.sentry.internal.debugmeta.b_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import recording.Recorder
import recording.VideoSetup
import selector.SelectorLauncher
import support.BoundTask
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TaskRunnerTest {
    @Test
    fun bothLaunchersReportThatTheSelectorUiFailedToLaunch() {
        val errors = mutableListOf<LaunchException>()
        val callback = LaunchCallback { errors.add(it) }
        TaskRunner(Launcher(callback), 8).run()
        TaskRunner(SelectorLauncher(callback), 10).run()
        assertEquals(2, errors.size)
        assertTrue(errors.all { it.message!!.startsWith("Failed to launch the selector UI.") })
    }

    @Test
    fun videoSetupIsRetriedOnTheRecorderOnlyWhileNotDone() {
        val posted = mutableListOf<Runnable>()
        val setup = VideoSetup().apply { recorder = Recorder().apply { executor = Executor { posted.add(it) } } }
        val retry = TaskRunner(b_2().apply { c = setup }, 23)
        retry.run()
        assertTrue(posted.single() is BoundTask)
        setup.done = true
        // Once done is true, a second run posts nothing, leaving the single earlier post.
        retry.run()
        assertEquals(1, posted.size)
    }
}
