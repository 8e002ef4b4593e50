/*
 * Bundles many unrelated callback and helper roles into one class: each instance serves one role
 * and keeps that role's state in payload. The largest role is an ObjectWriter that turns
 * serializer calls into nested HashMaps and ArrayLists. It keeps a deque of open containers and
 * pending keys, writeValue dispatches on the value's type, and appendValue attaches each finished
 * value to the container beneath it. Other roles convert stack traces to Sentry frames, find where
 * JPEG data ends, name network transports, schedule cascading-menu hover opens, build surface
 * handles, relay future and install results, and pick a security provider. The companion adds a
 * lazily created shared instance and two stateless helpers.
 */
package app.diagnostics

import android.content.Context
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Parcel
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import android.view.SurfaceView
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import androidx.graphics.surface.JniBindings
import androidx.profileinstaller.ProfileInstallReceiver
import api.ClientConfig
import audio.AudioInput
import builders.SurfaceBuilderState
import channel.ChannelInfo
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.y_2
import com.google.android.gms.identitycredentials.ClearCredentialStateRequest
import com.google.android.gms.internal.identity_credentials.zza
import com.google.android.gms.internal.identity_credentials.zzc
import com.google.android.gms.internal.identity_credentials.zzh
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import concurrent.AsyncSource
import concurrent.ListenableResult
import credentials.CredentialsCallback
import credentials.CredentialsClient
import credentials.CredentialsService
import credentials.CredentialsServiceProxy
import crypto.EngineProvider
import crypto.EngineSource
import envelopes.CachedEnvelopeSender
import events.Event
import functions.ValueFunction
import futures.AsyncTransform
import futures.ImmediateResults
import futures.ResultCallback
import io.sentry.SendCachedEnvelopeFireAndForgetIntegration.SendFireAndForgetFactory
import io.sentry.ILogger
import io.sentry.IVersionDetector
import io.sentry.JsonSerializable
import io.sentry.ObjectWriter
import io.sentry.ScopesAdapter
import io.sentry.SentryIntegrationPackageStorage
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.T_2
import io.sentry.android.core.Y_2
import io.sentry.d0_2
import io.sentry.protocol.SentryStackFrame
import io.sentry.util.LazyEvaluator
import io.sentry.w_2
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.net.InetAddress
import java.net.URI
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Currency
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicIntegerArray
import java.util.concurrent.locks.ReentrantLock
import menu.CascadingMenu
import menu.HoverOpenRunnable
import menu.MenuCallback
import menu.MenuItemModel
import menu.MenuModel
import menu.ShownMenu
import menu.SubMenuModel
import observers.EventObserver
import org.json.JSONException
import preview.PreviewMode
import profiling.InstallResultCallback
import quirk.DeviceQuirks
import render.PageRenderTask
import render.RenderAbortedException
import render.RenderOutput
import app.camera2.AnalysisResult
import results.ResultCompleter
import surfaces.SurfaceConversions
import graphics.surface.SurfaceEditor
import graphics.surface.SurfaceHandle
import app.dispatch.MultiRoleHolder

/**
 * The behaviour of every method depends on which constructor built the instance, because each one
 * casts payload to the type it needs. A method called on an instance built for a different role
 * fails with ClassCastException. kind selects the branch in constructor(kind), onFailure and
 * onSuccess.
 */
class ObjectWriterAdapter : InstallResultCallback, OnCompleteListener<Any?>, EngineProvider, EventObserver, AsyncTransform,
    MenuCallback, ResultCallback, RemoteCall<Any?, Any?>, SurfaceEditor, IVersionDetector, SendFireAndForgetFactory, ObjectWriter, MenuItemHoverListener, AsyncSource {
    /**
     * Fixed at construction; onFailure and onSuccess branch on 14 and 28, and the Int-only
     * constructor branches on 16, 24 and 25.
     */
    val kind: Int
    /**
     * Role-specific state, set by the constructor and read back with a cast by each method; it
     * stays null for the (kind, marker) constructor.
     */
    var payload: Any? = null

    constructor(kind: Int, marker: Boolean) {
        this.kind = kind
    }

    /**
     * General constructor for roles whose state is handed in ready-made, such as a
     * ResultCompleter, CascadingMenu or SurfaceBuilderState.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.payload = value
    }

    constructor(config: ClientConfig?) {
        this.kind = 17
        y_2.g(config)
        this.payload = config
    }

    /**
     * Preferences role, kind 0, normally reached through getInstance so that one store backs the
     * whole process.
     */
    constructor(context: Context) {
        this.kind = 0
        val store = ProfileRegistryStore.getInstance(context)
        this.payload = store
        // Restores saved state before the first read, so the default-account lookup below sees
        // persisted values.
        store.restore()

        val account = store.read("defaultGoogleSignInAccount")
        if (!TextUtils.isEmpty(account)) {
            // Options are stored per account under a key derived from the account value, so they
            // are read only when an account was found.
            val optionsString = store.read(ProfileRegistryStore.keyFor("googleSignInOptions", account))
            if (optionsString != null) {
                try {
                    GoogleSignInOptions.b(optionsString)
                } catch (e: JSONException) {
                    // Stored options that fail to parse are ignored.
                }
            }
        }
    }

    /**
     * Kind 16 gives the list that addContribution fills, with room for 9 entries before it grows;
     * any kind other than 16, 24 or 25 looks up the JPEG quirk, which is null when the device does
     * not report it.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            16 -> payload = ArrayList<Any?>(9)
            24 -> payload = T_2(d0_2.a)
            25 -> payload = LazyEvaluator(com.google.firebase.c_2(28))
            else -> payload = DeviceQuirks.quirks[LargeJpegImageQuirk::class.java] as LargeJpegImageQuirk?
        }
    }

    /**
     * Writer role: the deque starts with the root map at the bottom, and every top-level
     * name/value pair ends up in that map.
     */
    constructor(map: HashMap<*, *>) {
        this.kind = 26
        val deque = ArrayDeque<Any?>()
        this.payload = deque
        deque.addLast(map)
    }

    /**
     * Appends to the kind 16 list; duplicates are kept and only null is rejected.
     */
    fun addContribution(value: Any?)
    {
        val collector = payload as ArrayList<Any?>

        if (value == null) {
            throw NullPointerException("Set contributions cannot be null")
        }

        collector.add(value)

    }

    /**
     * Only inactive entries are removed; an active entry is left in place.
     */
    fun removeEntry(entry: PreviewMode) {
       if (!(entry.active))  {
           val manager = payload as ChannelInfo
            // Locks on the entries list itself, so other code that synchronizes on the same list
            // never sees it mid-removal.
            synchronized(manager.entries as ArrayList<Any?>) { (manager.entries as ArrayList<Any?>).remove(entry) }
            return
        }
    }

    /**
     * Outside API 26 to 28 no check is made and the call returns normally.
     */
    fun checkUriPermissionGrant(provider: Y_2) {
        // On API 26 to 28 only the provider's own package may be granted Uri permissions.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.P) {
            val callingPackage: String? = provider.callingPackage
            val packageName = provider.context.packageName
            // A null calling package is refused as well as one that differs from the provider's
            // own package.
            if (callingPackage == null || callingPackage != packageName) {
                throw SecurityException("Provider does not allow for granting of Uri permissions")
            }
        }
    }

    /**
     * Returns null for a null or empty array; otherwise null elements are skipped and the rest
     * become frames, innermost call last after the reverse.
     */
    fun buildStackFrames(
        javaStackElements: Array<StackTraceElement?>?,
        includeSentryFrames: Boolean
    ): ArrayList<SentryStackFrame>? {
        if (javaStackElements != null && javaStackElements.isNotEmpty()) {
            val frames = ArrayList<SentryStackFrame>()
            for (stackTraceElement in javaStackElements) {
                if (stackTraceElement == null) {
                    continue
                }
                val className = stackTraceElement.className
                // Sentry's own frames are dropped unless includeSentryFrames is set; the samples
                // and mobile packages are exempt from this filter.
                val skipIoSentryFrameDebug =
                    !includeSentryFrames && className.startsWith("io.sentry.")

                if (skipIoSentryFrameDebug
                    && !className.startsWith("io.sentry.samples.") && !className.startsWith("io.sentry.mobile.")
                ) {
                    continue
                }
                val frame = SentryStackFrame()
                val options = payload as SentryOptions
                // The include and exclude lists come from the options in payload; a class matching
                // neither leaves inApp null.
                frame.inApp = isInAppFrame(
                    className,
                    options.inAppIncludes,
                    options.inAppExcludes
                )
                frame.module = className
                frame.function = stackTraceElement.methodName
                frame.filename = stackTraceElement.fileName
                // Negative line numbers, which StackTraceElement uses when the line is unknown or
                // the method is native, leave lineno unset.
                if (stackTraceElement.lineNumber >= 0) {
                    frame.lineno = stackTraceElement.lineNumber
                }
                frame._native = stackTraceElement.isNativeMethod
                frames.add(frame)
                // The cap applies before reversing, so the 100 innermost frames are kept; for
                // example, 150 input elements yield the first 100, then reversed.
                if (frames.size >= 100) {
                    break
                }
            }
            // Stack traces list the innermost call first; reversing puts the outermost caller
            // first, so [inner, outer] becomes [outer, inner].
            Collections.reverse(frames)
            return frames
        }
        return null
    }

    /**
     * Returns the index just past the JPEG end-of-image marker, or image.size when the scan is not
     * run or finds no marker.
     */
    fun findJpegEnd(image: ByteArray): Int {
        // The scan runs only when a quirk object is present and either the brand/model check, the
        // quirk's own check, or a size above 10,000,000 bytes holds.
        if (payload as LargeJpegImageQuirk? != null && ("Samsung".equals(Build.BRAND, ignoreCase = true)
                    && LargeJpegImageQuirk.a.contains(Build.MODEL.uppercase(Locale.US)) || LargeJpegImageQuirk.e()
                    || image.size > 10000000)
        ) {
            // Walk the marker segments; at the start-of-scan marker search for the end-of-image marker.
            var offset = 2
            var endOfImage = -1
            // Starting at offset 2 skips the start-of-image marker; each segment is FF, a marker
            // byte and a two-byte big-endian length that counts itself.
            scan@ while (offset + 4 <= image.size) {
                val marker = image[offset]
                // A byte other than 0xFF where a marker should start ends the walk, and image.size
                // is returned.
                if (marker != (-1).toByte()) {
                    break
                }
                var position = offset + 2
                // Reads bytes offset+2 and offset+3 as an unsigned big-endian length; for example,
                // 0x00 0x10 gives 16.
                val segmentLength = ((image[position].toInt() and 0xff) shl 8) or (image[offset + 3].toInt() and 0xff)
                // Entropy-coded data after start-of-scan has no length field, so from here the
                // code searches byte by byte for FF D9.
                if (image[offset + 1] == (-38).toByte()) {
                    while (position + 2 <= image.size) {
                        if (image[position] == (-1).toByte() && image[position + 1] == (-39).toByte()) {
                            // Points just past the two marker bytes, so the result can be used
                            // directly as the length to keep.
                            endOfImage = position + 2
                            break@scan
                        }
                        position++
                    }
                    // Start-of-scan reached without finding the end marker: stop walking and fall
                    // back to image.size.
                    break
                }
                // Skips the two marker bytes plus the segment; for example, a segment at offset 2
                // with length 16 moves the walk to offset 20.
                offset += segmentLength + 2
            }
            if (endOfImage != -1) {
                return endOfImage
            }
            return image.size
        }
        return image.size
    }

    /**
     * Consumes any pending value and refreshes the task only when it differs from the current one.
     */
    fun refreshIfChanged() {
        val task = payload as PageRenderTask
        synchronized(task.pendingValue) {
            // getAndSet(null) clears the slot, so each pending value is acted on once; for
            // example, pending 4 with current 3 refreshes, and pending 3 with current 3 only
            // clears.
            val pending = task.pendingValue.getAndSet(null) as Int?
            if (pending != null) {
                if (pending != task.currentValue()) {
                    task.refresh()
                }
                return
            }
        }
    }

    companion object {
        @JvmField
        var instance: ObjectWriterAdapter? = null

        /**
         * Lazily builds one shared instance; later calls return it whatever context they pass.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ObjectWriterAdapter {

            // Only the application context is passed on, so the shared instance does not hold an
            // Activity or other short-lived context.
            val applicationContext = context.applicationContext
            synchronized(ObjectWriterAdapter::class.java) {
                var current = instance
                if (current == null) {
                    current = ObjectWriterAdapter(applicationContext)
                    instance = current
                }
                return current
            }
        }

        /**
         * Reports every matching transport, so a VPN over Wi-Fi yields ["wifi", "vpn"]; a null
         * argument or no internet capability yields ["none"].
         */
        @JvmStatic
        fun transportTypes(networkCapabilities: NetworkCapabilities?): ArrayList<String> {
            val transportTypes = ArrayList<String>()
            if (networkCapabilities == null) {
                transportTypes.add("none")
                return transportTypes
            }

            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                ) {
                    transportTypes.add("wifi")
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    transportTypes.add("ethernet")
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    transportTypes.add("vpn")
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    transportTypes.add("mobile")
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    transportTypes.add("bluetooth")
                }
                // In case we fail to detect any transport type then we will provide "other"
                if (transportTypes.isEmpty() &&
                    networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    )
                ) {
                    // Internet is available but through none of the listed transports, for example
                    // a USB or LoWPAN link.
                    transportTypes.add("other")
                }
                if (transportTypes.isEmpty()) {
                    transportTypes.add("none")
                }
            } else {
                transportTypes.add("none")
            }
            return transportTypes
        }

        /**
         * Returns true for a null or empty class name, true on the first include prefix, false on
         * the first exclude prefix, otherwise null.
         */
        @JvmStatic
        fun isInAppFrame(className: String?, inAppIncludes: List<String>?, inAppExcludes: List<String>?): Boolean? {
            if (className == null || className.isEmpty()) {
                return true
            }
            // Includes are checked before excludes, so com.app.Foo with include "com.app" and
            // exclude "com" is in-app; both lists must be non-null.
            for (include in inAppIncludes!!) {
                if (className.startsWith(include)) {
                    return true
                }
            }

            for (exclude in inAppExcludes!!) {
                if (className.startsWith(exclude)) {
                    return false
                }
            }

            return null
        }
    }

    /**
     * Output is in-memory maps and lists, so indentation and leniency have no effect here.
     */
    override fun setIndent(indent: String?) {
    }

    override fun setLenient(lenient: Boolean) {
    }

    /**
     * The pushed map receives fields until endObject pops it and attaches it to whatever is below.
     * For example, beginObject, name("a"), value(1L), endObject adds {"a": 1} to the parent.
     */
    override fun beginObject(): ObjectWriter {
        (payload as ArrayDeque<Any?>).addLast(HashMap<String, Any?>())
        return this
    }

    /**
     * All value overloads go through appendValue and return this for chaining.
     */
    override fun value(value: String?): ObjectWriter {
       appendValue(value)
        return this
    }

    /**
     * Pushes the pending key, which the next appended value consumes.
     */
    override fun name(name: String?): ObjectWriter {
        (payload as ArrayDeque<Any?>).add(name)
        return this
    }

    /**
     * Pops the finished map and attaches it like any value, so a key must be pending or a list
     * must be open beneath it.
     */
    override fun endObject(): ObjectWriter {
        appendValue((payload as ArrayDeque<Any?>).removeLast())
        return this
    }

    /**
     * Attaches a value to the open list on top of the deque, or pairs it with the pending key on
     * top and stores it in the map beneath.
     */
    fun appendValue(value: Any?) {
        val deque = payload as ArrayDeque<Any?>
        // peekLast returns null on an empty deque, which fails the type checks below with the
        // array-or-string error.
        val last: Any? = deque.peekLast()
        // Inside an open list, values are appended in call order and no key is needed.
        if (last is List<*>) {
            (last as MutableList<Any?>).add(value)
            return
        }
        if (last !is String) {
            throw IllegalStateException("Invalid stack state, expected array or string on top")
        }

        // if we are not in an array, we are in an object
        val key: String = deque.removeLast() as String
        // With deque [root, "user"], value("x") pops "user" and sets root["user"] = "x", leaving
        // [root].
        val lastMap: Any? = deque.peekLast()
        if (lastMap == null) {
            throw IllegalStateException("Stack is empty.")
        }
        if (lastMap !is Map<*, *>) {
            throw IllegalStateException("Stack element is not a Map.")
        }
        (lastMap as MutableMap<String, Any?>).put(key, value)
    }

    override fun value(value: Boolean): ObjectWriter {
        appendValue(value)
        return this
    }

    /**
     * Nullable boolean overload; null is stored as a null entry under the pending key.
     */
    override fun t(value: Boolean?): ObjectWriter {
        appendValue(value)
        return this
    }

    override fun value(value: Double): ObjectWriter {
        appendValue(value)
        return this
    }

    override fun value(value: Long): ObjectWriter {
        appendValue(value)
        return this
    }

    override fun value(value: Number?): ObjectWriter {
        appendValue(value)
        return this
    }

    override fun k(): ObjectWriter {
        return this
    }

    /**
     * Entry point for arbitrary objects; the conversion rules live in writeValue.
     */
    @Throws(IOException::class)
    override fun value(logger: ILogger?, value: Any?): ObjectWriter {
        writeValue(logger, value)
        return this
    }

    /**
     * Converts a value by its runtime type; the branch order decides ties, so Char is turned into
     * a string and JsonSerializable runs before the collection and map branches.
     */
    @Throws(IOException::class)
    fun writeValue(logger: ILogger?, value: Any?) {
        // Null is still written, so a pending key gets an explicit null entry.
        if (value == null) {
            appendValue(null)
            return
        }

        if (value is Char) {
            appendValue(value.toString())
        } else if (value is String) {
            appendValue(value)
        } else if (value is Boolean) {
            appendValue(value)
        } else if (value is Number) {
            appendValue(value)
        } else if (value is Date) {
            // A Date that fails to convert is logged and written as null, so the pending key is
            // still consumed.
            try {
                appendValue(io.sentry.config.a_2.v(value.time))
            } catch (e: Exception) {
                logger!!.q(SentryLevel.ERROR, "Error when serializing Date", e)
                appendValue(null)
            }
        } else if (value is TimeZone) {
            try {
                appendValue(value.id)
            } catch (e: Exception) {
                logger!!.q(SentryLevel.ERROR, "Error when serializing TimeZone", e)
                appendValue(null)
            }
        } else if (value is JsonSerializable) {
            // Custom types write themselves through this writer, usually with nested beginObject
            // and name calls.
            value.serialize(this, logger)
        } else if (value is Collection<*>) {
            writeCollection(logger, value)

        } else if (value.javaClass.isArray) {
            // Arrays are wrapped as a list and written like any other collection.
            writeCollection(logger, Arrays.asList(*(value as Array<Any?>)))
        } else if (value is Map<*, *>) {
            writeMap(logger, value)
        } else if (value is Locale) {
            appendValue(value.toString())
        } else if (value is AtomicIntegerArray) {
            // The atomic array is first turned into a collection and then written as a list.
            writeCollection(logger, io.sentry.util.e_2.a(value))
        } else if (value is AtomicBoolean) {
            appendValue(value.get())
        } else if (value is URI) {
            appendValue(value.toString())
        } else if (value is InetAddress) {
            appendValue(value.toString())
        } else if (value is UUID) {
            appendValue(value.toString())
        } else if (value is Currency) {
            appendValue(value.toString())

        } else if (value is Calendar) {
            // A Calendar is first turned into a map and then written as a nested object.
            writeMap(logger, io.sentry.util.e_2.b(value))
        }
        else if (value.javaClass.isEnum) {
            // Enums reach this branch only when no earlier type matched, and are stored by their
            // toString.
            appendValue(value.toString())
        }
        else {
            // A value of any other type is logged as a warning and nothing is appended.
            logger!!.h(
                SentryLevel.WARNING, "Failed serializing unknown object.",
                value
            )
        }
    }

    /**
     * Pushes an empty list so each item lands in it, then pops the list and attaches it to the
     * parent.
     */
    @Throws(IOException::class)
    fun writeCollection(logger: ILogger?, collection: Collection<*>) {
        val deque = payload as ArrayDeque<Any?>
        deque.add(ArrayList<Any?>())
        // With name("tags") and ["a", "b"], the deque goes from [root, "tags", []] to [root,
        // "tags", ["a", "b"]] before the pop sets root["tags"].
        for (item in collection) {
            writeValue(logger, item)
        }
        appendValue(deque.removeLast())
    }

    /**
     * Opens a nested map, writes each String-keyed entry as key then value, and attaches the
     * finished map to the parent.
     */
    @Throws(IOException::class)
    fun writeMap(logger: ILogger?, map: Map<*, *>) {
        val deque = payload as ArrayDeque<Any?>
        deque.addLast(HashMap<String, Any?>())
        for (key in map.keys) {
            // Entries with non-String keys are skipped silently, so {1: "x", "k": "y"} becomes
            // {"k": "y"}.
            if (key is String) {
                // JSON serializers only allow Strings as keys
                deque.add(key)
                writeValue(logger, map[key])
            }
        }
        appendValue(deque.removeLast())
    }

    /**
     * Requires the preferences role; both the object monitor and the store's own lock are held
     * while clearing.
     */
    @Synchronized
    fun clearPreferences() {

        val store = payload as ProfileRegistryStore
        val lock: ReentrantLock = store.lock
        lock.lock()
        try {

            // apply() commits the change in memory at once and writes it to disk asynchronously.
            store.prefs.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    /**
     * Closing a submenu closes the whole menu tree from its root, then the close is forwarded to
     * the callback held by payload, if any.
     */
    override fun onMenuClosed(menu: MenuModel?, allMenusAreClosing: Boolean) {
        if (menu is SubMenuModel) {
            menu.parentMenu.rootMenu().close(false)
        }
        val callback: MenuCallback? = (payload as androidx.appcompat.widget.k_2).e
        callback?.onMenuClosed(menu, allMenusAreClosing)
    }

    /**
     * Runs the function synchronously and wraps its result as an already-completed result; an
     * exception from apply is thrown to the caller.
     */
    override fun apply(input: Any?): ListenableResult? {
        return ImmediateResults.immediate((payload as ValueFunction).apply(input))
    }

    /**
     * Kind 14 only logs the audio source's hash in hex, kind 28 fails the completer, and other
     * kinds treat RenderAbortedException as completion with no output.
     */
    override fun onFailure(e: Throwable?) {
        when (kind) {
            14 -> io.sentry.config.a_2.i(
                "Recorder",
                String.format(
                    "An error occurred while attempting to release audio source: 0x%x",
                    (payload as AudioInput).hashCode()
                )
            )
            28 -> AnalysisResult.fail(payload as ResultCompleter, e)
            else -> {
                val completer = payload as ResultCompleter
                if (e is RenderAbortedException) {
                    AnalysisResult.complete(null, completer)
                } else {
                    AnalysisResult.fail(completer, e)
                }
            }
        }
    }

    /**
     * Cancels every pending hover open, then schedules opening the menu level after the hovered
     * one.
     */
    override fun onItemHoverEnter(menu: MenuModel?, item: MenuItemModel?) {
        val adapter = payload as CascadingMenu

        val handler: Handler = adapter.handler
        // A null token removes all callbacks and messages on the handler, not just those for one
        // menu.
        handler.removeCallbacksAndMessages(null)

        val shownMenus = adapter.shownMenus

        // find the position of the hovered menu among the shown menus
        var sourcePosition = -1
        val size = shownMenus.size
        // The hovered menu is matched by identity against each shown menu's model.
        for (index in 0 until size) {
            if (menu === (shownMenus[index] as ShownMenu).menu) {
                sourcePosition = index
                break
            }
        }

        // A hover in a menu that is not currently shown schedules nothing.
        if (sourcePosition == -1) {
            return
        }

        // With two shown menus, hovering in index 0 targets index 1; hovering in the last one
        // gives a null destination.
        val destPosition = sourcePosition + 1
        val dest: ShownMenu?
        if (destPosition < shownMenus.size) {
            dest = shownMenus[destPosition] as ShownMenu
        } else {
            dest = null
        }

        val r = HoverOpenRunnable(this, dest, item, menu)
        // The hovered menu is the token, so onItemHoverExit can cancel this delayed open for that
        // menu alone. The open fires 200 ms after the hover.
        adapter.handler.postAtTime(r, menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * Parent and surface are mutually exclusive: this sets the parent and clears the surface, and
     * setParentSurfaceView does the reverse.
     */
    override fun setParent(holder: MultiRoleHolder): SurfaceEditor {
        val parent = SurfaceConversions.toControl(holder.payload as SurfaceHandle)
        val state = payload as SurfaceBuilderState
        state.surface = null
        state.parent = parent
        return this
    }

    /**
     * Creates a native handle from the surface or the parent, whichever was set last, and wraps
     * it; setName must have been called first.
     */
    override fun build(): SurfaceHandle {
        val state = payload as SurfaceBuilderState
        val surface = state.surface as Surface?
        val surfaceControl = state.parent as androidx.graphics.surface.c_2?
        val scHandle = if (surface != null) {
            val debugName = state.debugName as String?
                ?: throw UninitializedPropertyAccessException("lateinit property mDebugName has not been initialized")
            JniBindings.a.nCreateFromSurface(surface, debugName)
        } else if (surfaceControl != null) {
            val debugName = state.debugName as String?
                ?: throw UninitializedPropertyAccessException("lateinit property mDebugName has not been initialized")
            JniBindings.a.nCreate(surfaceControl.a, debugName)

        } else {
            // Neither a surface nor a parent was set.
            throw IllegalStateException("")
        }
        // A zero handle from native creation is treated as failure and rejected.
        if (scHandle == 0L) {
            throw IllegalArgumentException()
        }
        return androidx.graphics.surface.a_2(
            androidx.graphics.surface.c_2().also { it.a = scHandle }
        )
    }

    /**
     * Logs the result under its constant name and records the code on the receiver; codes 9 and
     * unknown values log an empty message.
     */
    override fun onResult(code: Int, serializable: Serializable?) {
        val message: String =
            when (code) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        // Codes 6, 7 and 8 are logged as errors with the attached throwable; for example, 7 logs
        // RESULT_IO_EXCEPTION with its exception, and all other codes log at debug level.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, serializable as Throwable?)
        }
        (payload as ProfileInstallReceiver).setResultCode(code)

    }

    /**
     * Builds a sender for cached envelopes stored under the cache directory read from payload.
     */
    override fun create(scopes: ScopesAdapter?, options: SentryOptions?): CachedEnvelopeSender? {
        io.sentry.util.a_2.s(scopes, "Scopes are required")
        io.sentry.util.a_2.s(options, "SentryOptions is required")
        val sentryOptions = options!!
        val cacheDir: String? = (payload as io.sentry.android.core.r_2).b.cacheDirPath
        // The cache directory must be set and must pass hasValidPath. Otherwise no sender is built and
        // null is returned after logging an error.
        if (cacheDir != null && SendFireAndForgetFactory.hasValidPath(
                cacheDir,
                sentryOptions.logger
            )
        ) {
            val sender = w_2(
                scopes,
                sentryOptions.serializer, sentryOptions.logger, sentryOptions.flushTimeoutMillis,
                sentryOptions.maxQueueSize
            )

            // The same cache path is passed both as a string and as a File.
            return CachedEnvelopeSender(sentryOptions.logger, cacheDir, sender, File(cacheDir))
        }
        sentryOptions.logger
            .h(SentryLevel.ERROR, "No cache dir path is defined in options.")



        return null
    }

    /**
     * Sets the debug name that build requires for either creation path.
     */
    override fun setName(name: String?): SurfaceEditor {
        val state = payload as SurfaceBuilderState
        state.debugName = name
        return this
    }

    /**
     * Delegates to the shared integration storage, logging through the fatal logger of the Android
     * options in payload.
     */
    override fun checkForMixedVersions(): Boolean {
        return SentryIntegrationPackageStorage.getInstance()
            .checkForMixedVersions((payload as SentryAndroidOptions).fatalLogger)
    }

    override fun setParentSurfaceView(surfaceView: SurfaceView): SurfaceEditor {
        val surface: Surface = surfaceView.holder.surface
        val state = payload as SurfaceBuilderState
        state.surface = surface
        state.parent = null
        return this
    }

    /**
     * Counts down on every completion, success or failure, so a thread waiting on the latch
     * resumes whatever the outcome.
     */
    override fun onComplete(task: Task<Any?>) {
        (payload as CountDownLatch).countDown()
    }

    /**
     * Kind 14 logs the release, kind 28 completes with null whatever the result, and other kinds
     * pass the result on as the render output.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            14 -> io.sentry.config.a_2.i(
                "Recorder",
                String.format(
                    "Released audio source successfully: 0x%x",
                    (payload as AudioInput).hashCode()
                )
            )
            28 -> AnalysisResult.complete(null, payload as ResultCompleter)
            else -> AnalysisResult.complete(result as RenderOutput?, payload as ResultCompleter)
        }
    }

    override fun onEvent(event: Event?) {
        // Nothing to handle for this event.
    }

    /**
     * Sends the clear-credential-state request held in payload over binder; the listener completes
     * the given TaskCompletionSource.
     */
    override fun accept(p1: Any?, p2: Any?) {
        val taskCompletionSource = p2 as TaskCompletionSource<*>
        val credentialsClient = p1 as CredentialsClient
        val resultListenerWrapper = CredentialsCallback(0, taskCompletionSource)
        val service = credentialsClient.service as CredentialsService
        val apiMetadata: ApiMetadata = zzh.zza(credentialsClient.context)
        val binder: zza = service as CredentialsServiceProxy

        // The remote side reads parcel fields in write order, so the token, listener, request and
        // metadata must stay in this sequence.
        val parcel: Parcel = binder.obtainAndWriteInterfaceToken()
        zzc.zzc(parcel, resultListenerWrapper)
        zzc.zzb(parcel, payload as ClearCredentialStateRequest?)
        zzc.zzb(parcel, apiMetadata)
        binder.transactAndReadExceptionReturnVoid(9, parcel)
    }

    /**
     * Returns false for the presenter's own menu; otherwise the payload must be a submenu, and the
     * answer comes from the callback or false when none is set.
     */
    override fun onSubMenuOpened(subMenu: MenuModel?): Boolean {
        val presenter = payload as androidx.appcompat.widget.k_2
        if (subMenu === presenter.c) {
            return false
        }
        (subMenu as SubMenuModel).item
        val callback: MenuCallback? = presenter.e
        if (callback != null) {
            return callback.onSubMenuOpened(subMenu)
        }
        return false
    }

    /**
     * Cancels only the hover open posted with this menu as its token.
     */
    override fun onItemHoverExit(menu: MenuModel?, item: MenuItemModel?) {
        (payload as CascadingMenu).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * Tries the named providers in preference order and returns the first engine created without
     * an exception.
     */
    @Throws(GeneralSecurityException::class)
    override fun create(algorithm: String?): Any? {
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val providers = ArrayList<Provider>()
        // Providers that are not installed are skipped; if none are, the loop below never runs and
        // the error has no cause.
        for (index in 0 until 3) {
            val provider = Security.getProvider(providerNames[index])
            if (provider != null) {
                providers.add(provider)
            }
        }
        var cause: Exception? = null
        for (provider in providers) {
            try {
                return (payload as EngineSource).create(algorithm, provider)
            } catch (e: Exception) {
                // Keeps the first failure as the cause; for example, if the first provider rejects
                // the algorithm and the second succeeds, the second provider's engine is returned.
                if (cause == null) {
                    cause = e
                }
            }
        }
        throw GeneralSecurityException("No good Provider found.", cause)
    }

    override fun v(): String? {
        return null
    }

    /**
     * Logs that the profile is compressed; no result code is recorded.
     */
    override fun onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

}
