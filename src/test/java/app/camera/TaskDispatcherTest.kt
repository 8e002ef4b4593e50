/*
 * Checks two TaskDispatcher kinds. Kind 9 wraps a window: run installs the given callback and
 * makes the runnable run once, at the decor view's next draw. Kind 11 initializes a Firebase app
 * from options under a name, then completes the given task source with the app or the failure.
 */
package app.camera

import android.app.Activity
import android.os.Looper
import android.view.Window
import app.firebase.AppOptions
import app.firebase.AppResult
import app.firebase.FirebaseRegistry
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import io.sentry.android.core.T_2
import java.util.concurrent.ExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TaskDispatcherTest {
    @Test
    fun theRunnableRunsOnceAtTheDecorViewsNextDraw() {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        // The delegating callback is a separate object, so assertSame proves that run installed
        // it.
        val callback = object : Window.Callback by window.callback {}
        var runs = 0
        TaskDispatcher(window, callback, Runnable { runs++ }, T_2(), 9).run()
        assertSame(callback, window.callback)
        // Two draws are dispatched, and the main looper is drained after each because the run is
        // posted there. The runnable must still run only once.
        repeat(2) {
            window.peekDecorView().viewTreeObserver.dispatchOnDraw()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, runs)
    }

    @Test
    fun aFirebaseAppIsInitializedFromItsOptions() {
        // The registry needs an application context before it can create apps.
        val registry = FirebaseRegistry().apply { context = RuntimeEnvironment.getApplication() }
        fun initialize(apiKey: String) = TaskCompletionSource<AppResult>().also {
            val options = AppOptions().apply { this.apiKey = apiKey; applicationId = "1:42:android:probe"; projectId = "probe-project" }
            TaskDispatcher(registry, options, "probeApp", it, 11).run()
        }.task
        val result = Tasks.await(initialize("probe-key"))
        // The app carries the given name and the options' api key and project id.
        assertEquals("probeApp", result.name)
        assertEquals("probe-key", result.options.apiKey)
        assertEquals("probe-project", result.options.projectId)
        // Options the registry refuses fail the task. Tasks.await wraps the
        // IllegalArgumentException cause in an ExecutionException.
        assertTrue(assertThrows(ExecutionException::class.java) { Tasks.await(initialize("")) }.cause is IllegalArgumentException)
    }
}
