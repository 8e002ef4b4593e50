/*
 * Drives the plugin through a fake Flutter host on a Robolectric activity and checks its lifecycle
 * from start to engine detach. It covers the two platform view factories, the per-view bookkeeping
 * in editorViews and viewRefs, pause propagation, pending photo results, executor shutdown and
 * channel teardown. It also checks the annotation cache channel's usage, remove and clear replies
 * against real files under noBackupFilesDir. Finally it checks that FLAG_SECURE follows the
 * editor's setSecure call across a config-change reattach. JUnit builds a new instance per test
 * method, so each test gets a fresh activity and host.
 */
package dev.quanolor.flutter

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
import digest.toHex
import host.FlutterHost
import host.Reply
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PluginStartTest {
    /**
     * setup() takes the activity through create, start and resume, so the later pause().stop() is
     * a legal transition.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    /**
     * attach() has already run before any test body, which is why the view factories are
     * registered on entry.
     */
    private val host = FlutterHost(controller.get()).attach()

    /**
     * Turns each answer into a string such as success:x, error:code or notImplemented, so a test
     * can compare the whole sequence of answers and see that there was only one.
     */
    private fun recordingResult(replies: MutableList<String>) = object : MethodChannel.Result {
        override fun success(result: Any?) { replies += "success:$result" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "error:$errorCode" }
        override fun notImplemented() { replies += "notImplemented" }
    }

    @Test
    fun startRegistersChannelsViewsAndActivityHooks() {
        assertEquals(setOf("study_pdf/editor", "study_pdf/page-preview"), host.registry.factories.keys)
        host.createView("study_pdf/editor", 1, null)
        // editorViews holds the editor directly, and viewRefs holds a reference whose get()
        // returns the same object, both keyed by view id.
        val editor = host.plugin.editorViews.getValue(1)
        assertEquals(editor, host.plugin.viewRefs.getValue(1).get())

        // A pick pending when the activity goes fails with photo_cancelled; a result for another
        // request code is left to other listeners.
        val replies = mutableListOf<String>()
        host.plugin.pendingPhotoResult = recordingResult(replies)
        // Request code 1 is not consumed here, and the pending pick gets no answer yet: the
        // replies list stays empty until detach.
        assertFalse(host.activityBinding.onActivityResult(1, Activity.RESULT_OK, Intent()))
        // Stopping the activity pauses the editor but does not answer the pending pick; only
        // onDetachedFromActivity does.
        controller.pause().stop()
        assertTrue(editor.paused)
        host.plugin.onDetachedFromActivity()
        assertEquals(listOf("error:photo_cancelled"), replies)
        assertFalse(host.activityBinding.onActivityResult(7109, Activity.RESULT_OK, Intent()))

        // Engine detach destroys every editor, empties both maps and shuts the executor down.
        host.plugin.onDetachedFromEngine(host.engineBinding)
        assertTrue(editor.destroyed.get())
        assertTrue(host.plugin.editorViews.isEmpty() && host.plugin.viewRefs.isEmpty())
        assertTrue(host.plugin.executor.isShutdown)
        // The call that answers true in availabilityReportsTheNativeEngine comes back
        // NotImplemented here, so the channel has no handler after engine detach.
        assertEquals(Reply.NotImplemented, host.call("study_pdf/availability", "isAvailable"))
    }

    @Test
    fun availabilityReportsTheNativeEngine() {
        assertEquals(Reply.Success(true), host.call("study_pdf/availability", "isAvailable"))
        // Only isAvailable is known; any other method name is reported as not implemented rather
        // than as an error.
        assertEquals(Reply.NotImplemented, host.call("study_pdf/availability", "version"))
    }

    @Test
    fun annotationCacheMeasuresRemovesAndClearsLocalStorage() {
        val root = controller.get().noBackupFilesDir
        // Both storage roots name a document's folder by the hex of its id's bytes, so doc-1 maps
        // to one folder under each root.
        val digest = "doc-1".toByteArray().toHex()
        File(root, "study_pdf/$digest").mkdirs()
        File(root, "study_pdf/$digest/a.sealed").writeBytes(ByteArray(10))
        File(root, "study_pdf_objects/$digest/x").mkdirs()
        File(root, "study_pdf_objects/$digest/x/head.sealed").writeBytes(ByteArray(5))
        // usage counts distinct folder names across both roots: the digest and other make 2
        // documents, and the files give 10 + 5 = 15 bytes. After doc-1 is removed, clear finds
        // only other and answers 1.
        File(root, "study_pdf/other").mkdirs()

        val cache = "study_pdf/annotation_cache"
        assertEquals(Reply.Success(mapOf<String, Any>("documents" to 2, "bytes" to 15L)), host.call(cache, "usage"))
        // remove answers true when it deleted something and false once nothing is left. A call
        // without documentId is an error, not false.
        assertEquals(Reply.Success(true), host.call(cache, "remove", mapOf("documentId" to "doc-1")))
        assertEquals(Reply.Success(false), host.call(cache, "remove", mapOf("documentId" to "doc-1")))
        assertTrue(host.call(cache, "remove", emptyMap<String, Any>()) is Reply.Error)
        assertEquals(Reply.Success(1), host.call(cache, "clear"))
        assertEquals(Reply.Success(mapOf<String, Any>("documents" to 0, "bytes" to 0L)), host.call(cache, "usage"))
        assertEquals(Reply.NotImplemented, host.call(cache, "compact"))
    }

    @Test
    fun editorViewAnswersOnItsChannelAndDisposes() {
        val view = host.createView("study_pdf/editor", 3, null)
        // Unknown methods on the per-view channel answer NotImplemented, not an error.
        assertTrue(view.view is MultiFingerFrameLayout)
        assertEquals(Reply.NotImplemented, host.editor(3, "nothing"))
        // dispose closes the editor and leaves no task running, but the view stays registered
        // until the platform view itself is disposed.
        assertEquals(Reply.Success(null), host.editor(3, "dispose"))
        val editor = host.plugin.editorViews.getValue(3)
        assertTrue(editor.closed.get())
        assertFalse(editor.taskRunning)
        host.disposeView(3)
        assertTrue(editor.destroyed.get())
        assertFalse(host.plugin.editorViews.containsKey(3))
        // Once the view is gone its channel has no handler, so a second dispose is NotImplemented
        // instead of a repeated close.
        assertEquals(Reply.NotImplemented, host.editor(3, "dispose"))
    }

    @Test
    fun secureFlagFollowsEditorsAndMovesToAReattachedActivity() {
        host.createView("study_pdf/editor", 4, null)
        // Kotlin's infix and binds tighter than !=, so this tests the masked flag bits.
        fun secure(activity: Activity) = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        host.editor(4, "setSecure", mapOf("enabled" to true))
        assertTrue(secure(host.activity))

        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A config-change detach clears the flag from the old window, and reattaching applies it
        // to the new activity because the editor still asks for it.
        host.plugin.onDetachedFromActivityForConfigChanges()
        assertFalse(secure(host.activity))
        host.plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding.Impl(next))
        assertTrue(secure(next))

        // A null enabled value clears the flag.
        host.editor(4, "setSecure", mapOf("enabled" to null))
        assertFalse(secure(next))
    }
}
