/*
 * A Flutter plugin that registers two method channels and two platform view factories when the
 * engine attaches. It follows the bound activity and flushes or releases the editor views'
 * renderers when that activity pauses, stops or detaches. A photo pick waits in
 * pendingPhotoResult. It is answered from onActivityResult, from the single-thread executor's work
 * through replyWithImage or replyWithError, or with "photo_cancelled" on detach, and each of these
 * paths nulls the field. onAttachedToActivity registers the lifecycle callbacks that
 * onDetachedFromActivity removes, so the two must stay paired.
 */
package dev.quanolor.flutter

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.camera.TaskDispatcher
import app.dispatch.CallbackAdapter
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.StandardMessageCodec
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class QuanoLorPlugin : FlutterPlugin, ActivityAware, Application.ActivityLifecycleCallbacks, PluginRegistry.ActivityResultListener {
    var annotationCacheChannel: MethodChannel? = null
    var availabilityChannel: MethodChannel? = null
    var activity: Activity? = null
    var activityBinding: ActivityPluginBinding? = null
    /**
     * Held weakly: views that have been collected are skipped by the ref.get() ?: continue checks.
     */
    val viewRefs = mutableMapOf<Any, WeakReference<EditorView>>()

    @JvmField val secureWindows = SecureWindowController()
    /**
     * Held strongly until engine detach, which disposes each view and clears the map.
     */
    val editorViews = mutableMapOf<Any, EditorView>()
    /**
     * Once nulled, a later result with the picker request code is still consumed, but it is
     * answered to no one.
     */
    var pendingPhotoResult: MethodChannel.Result? = null
    var lastRequestId = -1
    /**
     * Image reads run one at a time here, off the main thread. After shutdown at engine detach,
     * tasks already queued still run, but new ones are refused.
     */
    val executor = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())
    companion object {
        // Results with any other request code return false, so other listeners can claim them.
        private const val PHOTO_PICKER_REQUEST_CODE = 7109
    }

    /**
     * Runs on stop and on activity detach. For each live view it stops interaction, flushes the
     * renderer and cancels the loader, then frees either the surface or the renderer, but never
     * both. Views are released, not disposed.
     */
    fun releaseViews() {
        for (ref in viewRefs.values) {
            val view = ref.get() ?: continue
            view.stopInteraction(true)
            val renderer = view.renderer
            renderer.flush()
            view.loader.cancel()
            // Views that hold a surface release it themselves instead of the renderer.
            if (view.hasSurface) {
                view.releaseSurface(true)
                continue
            }
            renderer.release()
        }
    }

    /**
     * Lifecycle callbacks arrive for every activity in the application, so only the bound activity
     * is acted on. The renderers are released at stop, by releaseViews.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity === this.activity) {
            for (ref in viewRefs.values) {
                val view = ref.get() ?: continue
                view.stopInteraction(true)
                val renderer = view.renderer
                renderer.flush()
            }
        }
    }

    /**
     * Returns true for the picker code even when no pick is pending, so the result is not passed
     * on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        if (requestCode != PHOTO_PICKER_REQUEST_CODE) {
            return false
        }
        val result = pendingPhotoResult ?: return true
        val uri = intent?.data

        // A dismissed picker or missing URI is answered with success(null), not an error, so the
        // Dart side receives null.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            pendingPhotoResult = null
            result.success(null)
            return true
        }
        // The activity can already be null here if it detached while the picker was open.
        val contentResolver = activity?.contentResolver
        if (contentResolver == null) {
            pendingPhotoResult?.error("photo_cancelled", "Photo picker closed", null)
            pendingPhotoResult = null
            return true
        }

        // pendingPhotoResult stays set while the read runs on the executor.
        executor.execute(TaskDispatcher(uri, contentResolver, this, result, 4))
        return true
    }

    /** Hands the picked image's bytes to the pick's result; the pick is no longer pending. */
    fun replyWithImage(result: MethodChannel.Result, bytes: ByteArray) {
        // Only cleared when the field still holds this same result, so a different result stored
        // in the meantime survives.
        if (pendingPhotoResult === result) pendingPhotoResult = null
        result.success(bytes)
    }

    /**
     * Every read failure is reported under the code "study_pdf" with the exception's message as
     * text.
     */
    fun replyWithError(result: MethodChannel.Result, error: Exception) {
        if (pendingPhotoResult === result) pendingPhotoResult = null
        result.error("study_pdf", error.message, null)
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity === this.activity) releaseViews()
    }

    /**
     * Registering on the application is what routes this activity's pause and stop to the
     * callbacks below.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        binding.addActivityResultListener(this)
        activity = binding.activity
        secureWindows.attach(activity)
        binding.activity.application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Both view factories share StandardMessageCodec.INSTANCE, and only the editor factory also
     * gets the messenger.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger

        annotationCacheChannel = MethodChannel(messenger, "study_pdf/annotation_cache").apply {
            setMethodCallHandler(CallbackAdapter(this@QuanoLorPlugin, binding, messenger, 1))
        }

        availabilityChannel = MethodChannel(messenger, "study_pdf/availability").apply {
            setMethodCallHandler(com.google.firebase.c_2(6))
        }
        val codec = StandardMessageCodec.INSTANCE
        binding.platformViewRegistry.registerViewFactory("study_pdf/editor", EditorViewFactory(this, messenger, codec))
        binding.platformViewRegistry.registerViewFactory("study_pdf/page-preview", PageViewFactory(this, codec))
    }

    /**
     * Fails any pending pick with "photo_cancelled" before dropping references, so the Dart caller
     * is never left waiting.
     */
    override fun onDetachedFromActivity() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
        pendingPhotoResult?.error("photo_cancelled", "Photo picker closed", null)
        pendingPhotoResult = null
        // Must run before activity is nulled, since the application is reached through it.
        activity?.application?.unregisterActivityLifecycleCallbacks(this)
        secureWindows.attach(null)
        activity = null
        releaseViews()
    }

    /**
     * A configuration change is handled as a full detach, and the reattach runs
     * onAttachedToActivity again.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    /**
     * Disposes views from both maps, strong and weak, and shuts down the executor.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        annotationCacheChannel?.setMethodCallHandler(null)
        annotationCacheChannel = null
        for (v in editorViews.values) v.dispose()
        editorViews.clear()
        pendingPhotoResult?.error("photo_cancelled", "Photo picker closed", null)
        pendingPhotoResult = null

        executor.shutdown()
        availabilityChannel?.setMethodCallHandler(null)
        availabilityChannel = null
        for (ref in viewRefs.values) {
            ref.get()?.dispose()
        }
        viewRefs.clear()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    /**
     * These lifecycle events need no handling.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
}
