/*
 * Plays the Flutter engine and the host activity for Robolectric tests, built around one
 * DartMessenger and one PlatformViewRegistry that the plugin receives through its engine binding.
 * Construction makes these, sets a FrameLayout as the activity's content and installs the keystore
 * provider, and attach() must run before any call so the plugin has registered its channels and
 * its activity listeners. A call is encoded with StandardMethodCodec and dispatched as if from
 * Dart, the main looper is pumped, and the reply envelope is decoded into a Reply. Platform views
 * come from the registered factories, join the content frame at a fixed size and are tracked by id
 * for drag and disposal, while drag, type and pick feed input the way the system would.
 */
package host

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import dev.quanolor.flutter.QuanoLorPlugin
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewRegistry
import org.robolectric.Shadows.shadowOf

/** What a method call answered, as Dart would see it. */
sealed class Reply {
    data class Success(val value: Any?) : Reply()
    data class Error(val code: String, val message: String?, val details: Any?) : Reply()
    /**
     * Given when the messenger answers with null bytes, meaning no handler took the call.
     */
    object NotImplemented : Reply()
}

/**
 * Does the host's part, as the Flutter engine and the host activity would: attaches the plugin,
 * sends method calls from "Dart" and waits for their replies, and creates platform views in the
 * activity.
 */
class FlutterHost(var activity: Activity) {
    val messenger = DartMessenger()
    val registry = PlatformViewRegistry.Impl()
    val plugin = QuanoLorPlugin()
    val engineBinding = FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger, registry)
    /**
     * pick() delivers activity results through this binding, so they reach only listeners the
     * plugin added during attach().
     */
    var activityBinding = ActivityPluginBinding.Impl(activity)
    val views = mutableMapOf<Int, PlatformView>()
    /**
     * Views added here sit in the activity's window, which is what lets type() find the focused
     * field through the decor view.
     */
    private val content = FrameLayout(activity).also { activity.setContentView(it) }

    init {
        // Runs after the property initializers on every construction, so the provider is in place
        // before attach() can reach the plugin.
        keystore.AndroidKeyStoreProvider.install()
    }

    fun attach(): FlutterHost {
        // Engine first, then activity, the order the embedding uses; returning this allows
        // FlutterHost(a).attach().
        plugin.onAttachedToEngine(engineBinding)
        plugin.onAttachedToActivity(activityBinding)
        return this
    }

    /** Runs the main looper until [done] holds, for at most [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        val looper = shadowOf(Looper.getMainLooper())
        while (!done()) {
            looper.idle()
            // Checked again after idling so a reply produced by the idle pass returns at once,
            // without sleeping or checking the clock.
            if (done()) return
            // The deadline is checked only after a full pass, so with the default of 20_000 ms the
            // check fails only once 20 s have passed without done().
            check(System.currentTimeMillis() < end) { "No reply within $timeoutMs ms" }
            // The short sleep gives work on other threads time to post to the main looper before
            // the next pass.
            Thread.sleep(2)
        }
    }

    fun call(channel: String, method: String, args: Any? = null): Reply {
        val reply = callLater(channel, method, args)
        idleUntil { reply() != null }
        // Safe to unwrap: idleUntil returns only once the reply is set and throws
        // IllegalStateException otherwise.
        return reply()!!
    }

    /** Sends a call without waiting: the returned function gives its reply once there is one. */
    fun callLater(channel: String, method: String, args: Any? = null): () -> Reply? {
        var reply: Reply? = null
        messenger.dispatchFromDart(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, args))) { bytes ->
            reply = if (bytes == null) Reply.NotImplemented else try {
                Reply.Success(StandardMethodCodec.INSTANCE.decodeEnvelope(bytes))
            } catch (e: FlutterException) {
                Reply.Error(e.code, e.message, e.details)
            }
        }
        return { reply }
    }

    /**
     * One channel per view id; for example, id 3 uses "study_pdf/editor/3".
     */
    fun editor(id: Int, method: String, args: Any? = null) = call("study_pdf/editor/$id", method, args)

    /** Creates editor view [id] (600 x 900) and opens a document in it with [args]. */
    fun openEditor(id: Int, args: Map<String, Any?>): dev.quanolor.flutter.EditorView {
        createView("study_pdf/editor", id, null, 600, 900)
        editor(id, "open", args)
        // getValue throws NoSuchElementException if the plugin kept no editor view under this id.
        return plugin.editorViews.getValue(id)
    }

    /** Creates a platform view through its factory, passing the arguments through its codec, and lays it out. */
    fun createView(type: String, id: Int, args: Any?, width: Int = 800, height: Int = 1000): PlatformView {
        val factory = registry.factories.getValue(type)
        val codec = factory.createArgsCodec
        // As the engine does: the creation arguments cross as bytes, read from the start.
        val view = factory.create(activity, id, codec.decodeMessage(codec.encodeMessage(args)?.rewind() as java.nio.ByteBuffer?))
        content.addView(view.view, FrameLayout.LayoutParams(width, height))
        // Exact measure specs give the view its width x height at once, without waiting for a
        // layout pass.
        layout(view.view, width, height)
        views[id] = view
        return view
    }

    /** A one-finger (or stylus) drag through view points, as touch events on view [id]. */
    fun drag(id: Int, points: List<Pair<Float, Float>>, stylus: Boolean = false, beforeUp: () -> Unit = {}) {
        val view = views.getValue(id).view
        // All events share one down time, and event i is stamped down + 16·i ms, so the third
        // point lands 32 ms after the first.
        val down = android.os.SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> android.view.MotionEvent.ACTION_DOWN; points.lastIndex -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE }
            val properties = android.view.MotionEvent.PointerProperties().apply {
                toolType = if (stylus) android.view.MotionEvent.TOOL_TYPE_STYLUS else android.view.MotionEvent.TOOL_TYPE_FINGER
            }
            val coords = android.view.MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 1f; size = 1f }
            // Runs before the last event is dispatched, and so before the only DOWN when there is
            // just one point.
            if (i == points.lastIndex) beforeUp()
            val event = android.view.MotionEvent.obtain(down, down + 16L * i, action, 1, arrayOf(properties), arrayOf(coords),
                0, 0, 1f, 1f, 0, 0, if (stylus) 0x4002 else 0x1002, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
            // Idling after each event lets the work it posts run before the next event arrives.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Answers the pending photo picker (request 7109) as the system picker would: with the file as
     * content (its type from its name), or cancelled when [name] is null.
     */
    fun pick(name: String?, bytes: ByteArray?) {
        val data = if (name == null) null else {
            val uri = android.net.Uri.parse("content://picked/$name")
            shadowOf(activity.contentResolver).registerInputStream(uri, java.io.ByteArrayInputStream(bytes))
            // Registers PickedFiles under the "picked" authority so the resolver can answer the
            // MIME type of the content URI.
            org.robolectric.Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
            android.content.Intent().setData(uri)
        }
        activityBinding.onActivityResult(7109, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The picker's content provider: a file's MIME type from its name. */
    class PickedFiles : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * The type is the text after the last '.', compared case-sensitively: "a.png" gives
         * image/png, while "a.PNG" or a name with no dot falls to application/octet-stream.
         */
        override fun getType(uri: android.net.Uri) = when (uri.lastPathSegment?.substringAfterLast('.')) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            else -> "application/octet-stream"
        }
        /**
         * No other provider operation is used by the picker flow, so each returns null or 0.
         */
        override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?) = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** Types text into the focused field, as the keyboard would: it replaces the selection. */
    fun type(text: String) {
        // The cast throws if nothing has focus or if the focused view is not an EditText.
        val field = activity.window.decorView.findFocus() as android.widget.EditText
        val start = minOf(field.selectionStart, field.selectionEnd).coerceAtLeast(0)
        // The bounds are ordered and clamped to 0, so a reversed selection of 5..2 replaces 2..5,
        // and with no selection (-1) the text goes in at 0.
        field.text.replace(start, maxOf(field.selectionStart, field.selectionEnd).coerceAtLeast(start), text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun disposeView(id: Int) {
        // An id not in views returns without doing anything; otherwise the view leaves its parent
        // before dispose() runs.
        val view = views.remove(id) ?: return
        (view.view.parent as? ViewGroup)?.removeView(view.view)
        view.dispose()
    }

    fun layout(view: View, width: Int, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }
}
