/*
 * Runs a JSON script of host-side steps as one JUnit test under Robolectric and prints each step's
 * outcome as a JSON line on stdout. main passes the script path to the test through a system
 * property, runs Script with JUnitCore and turns the result into the exit code. Script builds one
 * activity and one FlutterHost, then step dispatches each JSON object by the first key it
 * recognises: sends, view creation and disposal, touches, picks, typing, activity lifecycle,
 * screenshots and idling. Successful replies are stored in replies, and plain resolves "@NAME.KEY"
 * strings against them, so later steps can reuse earlier answers. Calls sent without waiting sit
 * in waiting and are printed by printArrived after every step and once more at the end.
 */
package examples

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import host.FlutterHost
import host.Reply
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The host's part of a Flutter app, as a program: starts the plugin in an activity under
 * Robolectric and plays a JSON script of Dart calls, platform views and user input (see README).
 */
object HostMain {
    @JvmStatic
    fun main(args: Array<String>) {
        // The JUnit runner creates the test class with no arguments, so the path travels as a
        // system property; args.single() throws unless exactly one argument is given.
        System.setProperty("example.script", File(args.single()).absolutePath)
        val result = JUnitCore.runClasses(Script::class.java)
        // Failure traces go to stderr while step results go to stdout, so the printed JSON lines
        // stay separate from diagnostics.
        result.failures.forEach { System.err.println(it.trace) }
        // Exit code 0 only when every test passed, otherwise 1, so a calling script can tell a
        // failed run.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * Native graphics mode gives real pixels when screenshot calls view.draw, rather than blank
 * bitmaps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Script {
    /**
     * A var because the reattach action replaces it with a fresh activity; setup drives the new
     * activity through its start-up lifecycle.
     */
    private var controller = Robolectric.buildActivity(Activity::class.java).setup()
    /**
     * The host is built once from the first activity and kept across reattach, where only its
     * activity and binding fields are swapped.
     */
    private val host = FlutterHost(controller.get()).attach()

    @Test
    fun run() {
        // The file must hold a JSON array of step objects, and they run in array order.
        val steps = JSONArray(File(System.getProperty("example.script")!!).readText())
        for (i in 0 until steps.length()) {
            step(steps.getJSONObject(i))
            // After each step, any fire-and-forget call answered in the meantime is printed, so
            // output order follows arrival rather than send order.
            printArrived()
        }
        // Before the test ends the host idles until every queued call has a reply; an empty list
        // ends the wait at once.
        host.idleUntil { waiting.isEmpty() || waiting.all { it.second() != null } }
        printArrived()
    }

    /** Calls sent with "wait": false, printed once answered. */
    private val waiting = mutableListOf<Pair<JSONObject, () -> Reply?>>()

    private fun printArrived() {
        // removeAll drops exactly the entries whose poller now returns a reply, printing each on
        // the way; entries still giving null stay for a later pass.
        waiting.removeAll { (step, reply) -> reply()?.also { print(step, it) } != null }
    }

    private fun step(step: JSONObject) {
        // Keys are tested in this order, so a step holding both "send" and "view" counts as a
        // send; a step with none of them fails the test.
        when {
            step.has("send") -> send(step)
            // Width and height default to 800 and 1000 pixels; args go through plain, so byte
            // forms and "@" references work here too.
            step.has("view") -> host.createView(step.getString("view"), step.getInt("id"), plain(step.opt("args")),
                step.optInt("width", 800), step.optInt("height", 1000))
            step.has("dispose") -> host.disposeView(step.getInt("dispose"))
            // The tool defaults to finger and pressure to 1.0; giving x2 adds a second pointer at
            // x2, y2, which pointer_down and pointer_up act on.
            step.has("touch") -> touch(step.getInt("touch"), step.getString("action"), step.getDouble("x").toFloat(),
                step.getDouble("y").toFloat(), step.optString("tool", "finger"), step.optDouble("pressure", 1.0).toFloat(),
                if (step.has("x2")) floatArrayOf(step.getDouble("x2").toFloat(), step.getDouble("y2").toFloat()) else null)
            step.has("stroke") -> {
                val points = step.getJSONArray("points")
                for (p in 0 until points.length()) {
                    // Points map to down, moves, up: three points give down, move, up and two give
                    // down, up. A single point yields only a down, since index 0 is tested first.
                    val action = if (p == 0) "down" else if (p == points.length() - 1) "up" else "move"
                    val xy = points.getJSONArray(p)
                    // Every stroke sample has pressure 1, and touch stamps each with the current
                    // uptime.
                    touch(step.getInt("stroke"), action, xy.getDouble(0).toFloat(), xy.getDouble(1).toFloat(),
                        step.optString("tool", "finger"), 1f)
                }
            }
            step.has("pick") -> pick(step.getString("pick"))
            step.has("type") -> host.type(step.getString("type"))
            step.has("activity") -> activity(step.getString("activity"))
            step.has("screenshot") -> screenshot(step.getInt("screenshot"), step.getString("path"))
            // Time passes for the main looper (delayed tasks) and for the workers.
            step.has("idle") -> {
                // Robolectric's main looper clock moves forward by the idle span, so delayed posts
                // due in that span run.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step.getLong("idle")))
                // Worker threads run on real time, so the host also waits until the same number of
                // real milliseconds has passed.
                val end = System.currentTimeMillis() + step.getLong("idle")
                host.idleUntil(step.getLong("idle") + 1000) { System.currentTimeMillis() >= end }
            }
            else -> error("Unknown step $step")
        }
    }

    private fun send(step: JSONObject) {
        // With "wait": false the call is queued: callLater returns a poller that gives null until
        // the reply is in.
        if (!step.optBoolean("wait", true)) {
            waiting += step to host.callLater(step.getString("send"), step.getString("method"), plain(step.opt("args")))
            // The call is delivered; its answer may come later.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return
        }
        // By default the call blocks and its reply prints straight away.
        print(step, host.call(step.getString("send"), step.getString("method"), plain(step.opt("args"))))
    }

    private fun print(step: JSONObject, reply: Reply) {
        // Each printed line carries the method and exactly one of success, error or
        // notImplemented.
        val line = JSONObject().put("method", step.getString("method"))
        when (reply) {
            is Reply.Success -> {
                // Every success overwrites "prev", so "@prev" in a later step reads the latest
                // success printed, including a delayed call's.
                replies["prev"] = reply.value
                if (step.has("as")) replies[step.getString("as")] = reply.value
                // Saves the reply's bytes, or its "bytes".
                val bytes = reply.value as? ByteArray ?: (reply.value as? Map<*, *>)?.get("bytes") as? ByteArray
                // save writes only when the reply holds bytes, creating parent folders first; a
                // reply without bytes leaves the file untouched.
                if (step.has("save") && bytes != null) File(step.getString("save")).apply { absoluteFile.parentFile?.mkdirs() }.writeBytes(bytes)
                // json prints byte arrays as their length, so raw bytes never reach the output.
                line.put("success", json(reply.value))
            }
            is Reply.Error -> line.put("error", JSONObject().put("code", reply.code).put("message", reply.message ?: JSONObject.NULL)
                .put("details", json(reply.details)))
            Reply.NotImplemented -> line.put("notImplemented", true)
        }
        println(line)
    }

    /**
     * Start time of the current gesture: set on each down and reused by the moves and ups after
     * it, as MotionEvent expects.
     */
    private var downTime = 0L
    /** Success values: the last as "prev", others under their step's "as". */
    private val replies = mutableMapOf<String, Any?>()

    /** One pointer at [x], [y], and a second one at [second] when given (pointer_down/pointer_up act on it). */
    private fun touch(id: Int, action: String, x: Float, y: Float, tool: String, pressure: Float, second: FloatArray? = null) {
        val now = SystemClock.uptimeMillis()
        if (action == "down") downTime = now
        // One or two pointers; their pointer ids are their indexes, 0 and 1.
        val points = listOfNotNull(floatArrayOf(x, y), second)
        val properties = points.indices.map { index ->
            MotionEvent.PointerProperties().apply {
                this.id = index
                toolType = if (tool == "stylus") MotionEvent.TOOL_TYPE_STYLUS else MotionEvent.TOOL_TYPE_FINGER
            }
        }
        val coords = points.map { p -> MotionEvent.PointerCoords().apply { this.x = p[0]; this.y = p[1]; this.pressure = pressure; size = 1f } }
        // The pointer index is packed above ACTION_POINTER_INDEX_SHIFT; index 1 names the second
        // pointer as the one going down or up.
        val secondPointer = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        // getValue throws for an unknown action name, which fails the step.
        val code = mapOf("down" to MotionEvent.ACTION_DOWN, "move" to MotionEvent.ACTION_MOVE, "up" to MotionEvent.ACTION_UP,
            "pointer_down" to (MotionEvent.ACTION_POINTER_DOWN or secondPointer),
            "pointer_up" to (MotionEvent.ACTION_POINTER_UP or secondPointer)).getValue(action)
        // Meta state, button state, edge flags and flags are zero and precision is 1 on both axes;
        // only the source argument differs between stylus and finger.
        val event = MotionEvent.obtain(downTime, now, code, points.size, properties.toTypedArray(), coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0,
            if (tool == "stylus") 0x4002 else 0x1002, 0)
        // The event goes to the view created under this id; an unknown id throws.
        host.views.getValue(id).view.dispatchTouchEvent(event)
        // The event goes back to MotionEvent's pool once dispatched.
        event.recycle()
        // Idling the main looper runs whatever the touch posted before the next step begins.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Answers the pending photo picker (request 7109) with the file; an empty name cancels. */
    private fun pick(path: String) = host.pick(if (path.isEmpty()) null else File(path).name, if (path.isEmpty()) null else File(path).readBytes())

    private fun activity(action: String) {
        // resume starts before resuming, so it also works after stop; destroy goes through pause
        // and stop first, as the lifecycle requires.
        when (action) {
            "pause" -> controller.pause()
            "stop" -> controller.stop()
            "resume" -> controller.start().resume()
            "destroy" -> controller.pause().stop().destroy()
            "detach" -> host.plugin.onDetachedFromActivity()
            "reattach" -> {
                // reattach builds a fresh activity and swaps the host's activity and binding
                // before the callback, so the plugin is handed the new ones.
                controller = Robolectric.buildActivity(Activity::class.java).setup()
                host.activity = controller.get()
                host.activityBinding = ActivityPluginBinding.Impl(host.activity)
                host.plugin.onReattachedToActivityForConfigChanges(host.activityBinding)
            }
            else -> error("Unknown activity action $action")
        }
        // Every action then prints whether FLAG_SECURE is set on the current activity's window.
        println(JSONObject().put("activity", action).put("secure",
            host.activity.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_SECURE != 0))
    }

    private fun screenshot(id: Int, path: String) {
        val view = host.views.getValue(id).view
        // The bitmap takes the view's laid-out size; a view with zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The first frame asks for page renders; the second shows them.
        view.draw(Canvas(bitmap))
        // Half a second of real time lets the worker finish the renders started by the first draw.
        val end = System.currentTimeMillis() + 500
        host.idleUntil { System.currentTimeMillis() >= end }
        view.draw(Canvas(bitmap))
        File(path).absoluteFile.parentFile?.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(JSONObject().put("screenshot", path))
    }

    /**
     * Script JSON to codec values. Bytes: {"file": PATH}, {"utf8": TEXT}, {"hex": HEX}; of bytes:
     * {"sha256": BYTES} (hex), {"length": BYTES}. "@NAME.KEY" is KEY of a stored reply (dots go deeper).
     */
    private fun plain(value: Any?): Any? = when {
        // JSON null and an absent value both become null.
        value == null || value == JSONObject.NULL -> null
        // Only a one-key object whose key is a byte form is converted; {"utf8": "a", "x": 1} stays
        // a plain map.
        value is JSONObject && value.length() == 1 && value.keys().next() in setOf("file", "utf8", "hex", "sha256", "length") -> {
            val key = value.keys().next()
            // hex reads two digits per byte, e.g. "0aff" gives 0x0a and 0xff. sha256 and length
            // run plain on their value first, so they accept any byte form: {"length": {"utf8":
            // "abc"}} gives 3.
            when (key) {
                "file" -> File(value.getString("file")).readBytes()
                "utf8" -> value.getString("utf8").toByteArray()
                "hex" -> value.getString("hex").chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                "sha256" -> java.security.MessageDigest.getInstance("SHA-256").digest(plain(value.get(key)) as ByteArray)
                    .joinToString("") { "%02x".format(it) }
                else -> (plain(value.get(key)) as ByteArray).size
            }
        }
        // Other objects and arrays convert member by member, keeping key order.
        value is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        value is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        // "@first.a.b" reads replies["first"], then key a, then b; each level must be a map or the
        // cast throws, and a missing key gives null, which fails the cast if more keys follow.
        value is String && value.startsWith("@") -> value.drop(1).split('.').let { path ->
            path.drop(1).fold(replies[path[0]]) { v, k -> (v as Map<*, *>)[k] }
        }
        else -> value
    }

    /**
     * The reverse for printing: byte arrays become their length and numeric arrays JSON arrays;
     * any other value is handed to JSONObject.put unchanged.
     */
    private fun json(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is ByteArray -> value.size
        is Map<*, *> -> JSONObject().also { o -> value.forEach { (k, v) -> o.put(k.toString(), json(v)) } }
        is List<*> -> JSONArray(value.map { json(it) })
        is DoubleArray -> JSONArray(value.toList())
        is IntArray -> JSONArray(value.toList())
        else -> value
    }
}
