/*
 * Drives DelegatingCallback, whose behaviour depends on the kind passed with the object it wraps.
 * On a camera service, kind 0 shuts the cameras down. On styled attributes, kind 6 fetches them in
 * the background. On an audio input, kind 13 releases it. Kind 27 flags a scope's session, and
 * kind 0 on a feedback helper screens a chosen screenshot by size. Futures are watched through
 * listeners on a direct executor, so completion can be checked synchronously.
 */
package app.camera

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.widget.Button
import androidx.concurrent.futures.k_2
import audio.AudioInput
import concurrency.FutureAdapters
import concurrent.ListenableResult
import device.CameraRegistry
import device.CameraUnit
import io.sentry.IScope
import io.sentry.SentryFeedbackOptions
import io.sentry.SentryOptions
import io.sentry.Session
import io.sentry.android.core.G0_2
import io.sentry.android.core.f_2
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import resources.StyledAttributes

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DelegatingCallbackTest {
    /**
     * Runs listeners on the calling thread, so a future's listener has already run when set()
     * returns.
     */
    private val direct = Executor { it.run() }

    /**
     * The returned flag turns true once the future completes.
     */
    private fun completes(future: ListenableResult): AtomicBoolean =
        AtomicBoolean().also { done -> future.addListener({ done.set(true) }, direct) }

    /**
     * Builds a camera service with a no-op lifecycle, a lazy rotation monitor, the given registry
     * and the direct executor. It then turns the service's kind 0 callback into a future.
     */
    private fun shutdown(registry: CameraRegistry) = FutureAdapters.getFuture<Any?>(DelegatingCallback(
        CameraService().apply {
            lifecycle = CameraLifecycle {}
            rotationMonitor = lazy { RotationMonitor() }
            this.registry = registry
            executor = direct
        }, 0))

    @Test
    fun futuresCompleteOnceTheirWorkIsDone() {
        // Kind 0: the shutdown completes once both cameras are released.
        val releases = listOf(k_2<Any?>(), k_2<Any?>())
        val registry = CameraRegistry()
        // Each camera's release result forwards its listeners to one of the two completers, so the
        // test decides when each camera finishes releasing.
        releases.forEachIndexed { i, release ->
            registry.cameras["$i"] = CameraUnit { ListenableResult { listener, executor -> release.addListener(listener, executor) } }
        }
        val shutDown = completes(shutdown(registry))
        releases[0].set(null)
        // With one release done, the shutdown is still pending and one camera remains in
        // releasingCameras.
        assertFalse(shutDown.get())
        assertEquals(1, registry.releasingCameras.size)
        releases[1].set(null)
        assertTrue(shutDown.get())
        assertTrue(registry.releasingCameras.isEmpty())
        // After the last release, releasingCameras is empty and deinitFuture is cleared.
        assertNull(registry.deinitFuture)
        // With no cameras, the shutdown completes at once.
        assertTrue(completes(shutdown(CameraRegistry())).get())

        // Kind 6: the fetch completes with the attributes, on the background executor.
        val attributes = StyledAttributes()
        val fetched = CountDownLatch(1)
        var value: Any? = null
        // The completer subclass records the value and counts down a latch, because the value is
        // set from another thread.
        DelegatingCallback(attributes, 6).k(object : k_2<Any?>() {
            override fun set(v: Any?): Boolean {
                value = v
                fetched.countDown()
                return super.set(v)
            }
        })
        // Waiting on the latch for up to 5 s keeps the assertion from racing the background set.
        assertTrue(fetched.await(5, TimeUnit.SECONDS))
        assertSame(attributes, value)

        // The default kind: the audio source's release completes on its executor.
        assertTrue(completes(FutureAdapters.getFuture<Any?>(DelegatingCallback(AudioInput().apply { executor = direct }, 13))).get())
    }

    @Test
    fun theScopeCallbackFlagsAStartedSession() {
        // Runs the kind 27 callback against a scope that returns the given session. The callback
        // reports into the AtomicBoolean it wraps.
        fun flagged(session: Session?) = AtomicBoolean().also { DelegatingCallback(it, 27).run(IScope { session }) }.get()
        // Only a session with a Date set in a is flagged. A bare session, or no session, leaves
        // the flag false.
        assertTrue(flagged(Session().apply { a = Date() }))
        assertFalse(flagged(Session()))
        assertFalse(flagged(null))
    }

    @Test
    fun aScreenshotOverTheAttachmentLimitIsDropped() {
        val context = RuntimeEnvironment.getApplication()
        // The provider answers the _size column with the number in the uri's last segment, so a
        // uri ending in 102400 reports 102400 bytes.
        ShadowContentResolver.registerProviderInternal("shots", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(arrayOf("_size")).apply { addRow(arrayOf(uri.lastPathSegment!!.toLong())) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
        // The feedback options carry the two texts the test later looks for, on the button and in
        // the toast.
        val dialog = G0_2(context).apply { e = SentryFeedbackOptions().apply { u = "Screenshot chosen"; v = "Screenshot too large" } }
        val button = Button(context)
        val callback = DelegatingCallback(f_2().apply { a = dialog; b = SentryOptions(); c = button }, 0)
        val small = Uri.parse("content://shots/${100 * 1024}")
        // A 100 KiB screenshot is accepted: the dialog keeps its uri and the button shows the
        // first text.
        callback.onResult(small)
        assertSame(small, dialog.s)
        assertEquals("Screenshot chosen", button.text.toString())
        // A 25 MiB screenshot is refused: the earlier uri stays and a toast shows the second text.
        // The size limit therefore lies between the two.
        callback.onResult(Uri.parse("content://shots/${25 * 1024 * 1024}"))
        assertSame(small, dialog.s)
        assertEquals("Screenshot too large", ShadowToast.getTextOfLatestToast())
    }
}
