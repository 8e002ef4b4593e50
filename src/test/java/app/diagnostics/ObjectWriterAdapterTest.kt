/*
 * Exercises ObjectWriterAdapter under Robolectric at API 35; its behaviour is chosen by what it is
 * built from and by a second integer argument. Each test builds adapters around one payload and
 * checks the output through real or shadowed framework objects. The payloads include a map, a
 * preferences store, a contribution list, JPEG bytes, Sentry options, a broadcast receiver, menus,
 * completers, binders and security providers. Several tests change process-wide state, such as
 * DeviceQuirks.quirks, SentryIntegrationPackageStorage, the Security provider list and the static
 * instance, and reset it so later tests see the defaults.
 */
package app.diagnostics

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkCapabilities
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import androidx.profileinstaller.ProfileInstallReceiver
import audio.AudioInput
import channel.ChannelInfo
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.identitycredentials.ClearCredentialStateRequest
import com.google.android.gms.internal.identity_credentials.zzc
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import credentials.CredentialsCallback
import credentials.CredentialsClient
import credentials.CredentialsServiceProxy
import crypto.EngineSource
import functions.ValueFunction
import io.sentry.ILogger
import io.sentry.JsonSerializable
import io.sentry.ScopesAdapter
import io.sentry.SentryIntegrationPackageStorage
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions
import menu.CascadingMenu
import menu.MenuCallback
import menu.MenuItemModel
import menu.MenuModel
import menu.ShownMenu
import menu.SubMenuModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import preview.PreviewMode
import quirk.DeviceQuirks
import render.PageRenderTask
import render.RenderAbortedException
import render.RenderOutput
import results.ResultCompleter
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ExecutionException
import java.security.Provider
import java.security.Security
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicIntegerArray

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ObjectWriterAdapterTest {
    /**
     * The Robolectric application, shared by the preferences, broadcast and credentials checks
     * below.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun mapWriterWritesScalarsDatesCollectionsMapsAndEnums() {
        // Collects only the messages sent through the format-style h overload, as level plus
        // format, so the assertion below shows which overload the writer uses for its warning.
        val warnings = mutableListOf<String>()
        val logger = object : ILogger {
            override fun q(level: SentryLevel, message: String, throwable: Throwable?) {}
            override fun h(level: SentryLevel, format: String, vararg args: Any?) { warnings += "$level $format" }
            override fun p(level: SentryLevel, throwable: Throwable?, format: String, vararg args: Any?) {}
        }
        val map = HashMap<String, Any?>()
        // Built on a map, the adapter writes name and value pairs straight into it; nested objects
        // become maps and collections become lists.
        val writer = ObjectWriterAdapter(map)
        // The pairs between beginObject and endObject end up in a nested map stored under user, as
        // the expected result shows.
        writer.name("user").beginObject().name("id").value("42").name("active").value(true).name("score").value(1.5).endObject()
        // A Date is written as ISO 8601 UTC text with milliseconds, so Date(0) becomes
        // 1970-01-01T00:00:00.000Z; a time zone is written as its ID and an enum as its name.
        writer.name("when").value(logger, Date(0)).name("zone").value(logger, TimeZone.getTimeZone("UTC")).name("level").value(logger, SentryLevel.WARNING)
        // The Char 'b' is written as the string b, and the map entry whose key is the Int 2 is
        // dropped, leaving only k.
        writer.name("tags").value(logger, listOf("a", 'b', mapOf("k" to 1, 2 to "non-string key")))
        // An AtomicIntegerArray and an object array both become plain lists, with null elements
        // kept in place.
        writer.name("counts").value(logger, AtomicIntegerArray(intArrayOf(1, 2))).name("array").value(logger, arrayOf("x", null))
        // A JsonSerializable writes itself through the same adapter, so its object nests under
        // nested like any other map.
        writer.name("nested").value(logger, JsonSerializable { nested, _ -> nested.beginObject().name("n").value(7L).endObject() })
        assertEquals(mapOf("user" to mapOf("id" to "42", "active" to true, "score" to 1.5),
            "when" to "1970-01-01T00:00:00.000Z", "zone" to "UTC", "level" to "WARNING",
            "tags" to listOf("a", "b", mapOf("k" to 1)), "counts" to listOf(1, 2), "array" to listOf("x", null),
            "nested" to mapOf("n" to 7L)), map)
        // An object of no supported type is not serialized; instead exactly one WARNING goes
        // through the format overload.
        writer.name("unknown").value(logger, Any())
        assertEquals(listOf("WARNING Failed serializing unknown object."), warnings)
        // A value with no pending key or list above the map is refused.
        assertThrows(IllegalStateException::class.java) { ObjectWriterAdapter(HashMap<String, Any?>()).value("loose") }
    }

    @Test
    fun signInStoreReadsAndClearsItsPreferences() {
        // The options value is not valid JSON, yet reading the account id and clearing the file
        // still work.
        val prefs = app.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)
        prefs.edit().putString("defaultGoogleSignInAccount", "1234")
            .putString("googleSignInOptions:1234", "not json").commit()
        // Resetting the static instance makes getInstance build a new store rather than reuse one
        // from another test; the second call must then return that same object.
        ObjectWriterAdapter.instance = null
        val store = ObjectWriterAdapter.getInstance(app)
        assertSame(store, ObjectWriterAdapter.getInstance(app))
        // The payload is the ProfileRegistryStore, which reads the stored account id 1234 back by
        // its key.
        assertEquals("1234", (store.payload as ProfileRegistryStore).read("defaultGoogleSignInAccount"))
        // clearPreferences removes every key from the file, including the malformed options entry.
        store.clearPreferences()
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun contributionsJpegQuirkAndTransportTypes() {
        // With 16 the payload is a contribution list; adding null throws a NullPointerException
        // and leaves the list as it was, so only a remains.
        val contributions = ObjectWriterAdapter(16)
        contributions.addContribution("a")
        assertThrows(NullPointerException::class.java) { contributions.addContribution(null) }
        assertEquals(listOf("a"), contributions.payload)

        // A JPEG over 10,000,000 bytes is cut after the end marker that follows the start of scan.
        val jpeg = ByteArray(10_000_001)
        // Writes the given byte values into jpeg starting at index at.
        fun put(at: Int, vararg bytes: Int) = bytes.forEachIndexed { i, b -> jpeg[at + i] = b.toByte() }
        // The start marker is at 0, a segment header at 2, the start-of-scan header at 20 and the
        // end marker at 40; every other byte stays zero.
        put(0, 0xFF, 0xD8)
        put(2, 0xFF, 0xE0, 0x00, 0x10)
        put(20, 0xFF, 0xDA, 0x00, 0x0C)
        put(40, 0xFF, 0xD9)
        // Putting LargeJpegImageQuirk into the shared DeviceQuirks map turns the trimming on; the
        // finally block empties the map again.
        DeviceQuirks.quirks[LargeJpegImageQuirk::class.java] = LargeJpegImageQuirk()
        try {
            // The end marker starts at index 40 and is two bytes long, so the returned length is
            // 40 + 2 = 42.
            assertEquals(42, ObjectWriterAdapter(3).findJpegEnd(jpeg))
            // A 100-byte copy is under the size limit and comes back whole.
            assertEquals(100, ObjectWriterAdapter(3).findJpegEnd(jpeg.copyOf(100)))
        } finally {
            DeviceQuirks.quirks.clear()
        }
        // With the quirk map cleared, the full 10,000,001-byte length comes back.
        assertEquals(jpeg.size, ObjectWriterAdapter(3).findJpegEnd(jpeg))

        // Builds shadow capabilities with the given transports, adding the internet capability
        // only when internet is true.
        fun capabilities(internet: Boolean, vararg transports: Int) = ShadowNetworkCapabilities.newInstance().also {
            transports.forEach { transport -> shadowOf(it).addTransportType(transport) }
            if (internet) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        // A null capabilities object reports none.
        assertEquals(listOf("none"), ObjectWriterAdapter.transportTypes(null))
        // Wi-Fi Aware is reported as wifi, a VPN as vpn and cellular as mobile.
        assertEquals(listOf("wifi", "vpn", "mobile"), ObjectWriterAdapter.transportTypes(capabilities(true,
            NetworkCapabilities.TRANSPORT_WIFI_AWARE, NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_CELLULAR)))
        assertEquals(listOf("ethernet", "bluetooth"), ObjectWriterAdapter.transportTypes(capabilities(true,
            NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_BLUETOOTH)))
        // A transport with no name of its own, here USB, is reported as other.
        assertEquals(listOf("other"), ObjectWriterAdapter.transportTypes(capabilities(true, NetworkCapabilities.TRANSPORT_USB)))
        // Without the internet capability the transports are ignored and the result is none.
        assertEquals(listOf("none"), ObjectWriterAdapter.transportTypes(capabilities(false, NetworkCapabilities.TRANSPORT_WIFI)))
    }

    @Test
    fun stackFramesDropTheLibrarysOwnAndKeepTheInnermostHundred() {
        val options = SentryOptions().apply {
            // com.example.app.Main matches both the include and the exclude prefix; the in-app
            // values below show that the include wins.
            inAppIncludes += "com.example.app"
            inAppExcludes += "com.example"
        }
        // Built on Sentry options, the adapter turns Java StackTraceElements into Sentry stack
        // frames.
        val builder = ObjectWriterAdapter(options, 0)
        // Elements run innermost first, as Throwable.getStackTrace returns them: a library frame,
        // a sample frame, a null entry and a native frame with line -2.
        val trace = arrayOf(StackTraceElement("com.example.app.Main", "inner", "Main.kt", 10),
            StackTraceElement("io.sentry.SentryClient", "capture", "SentryClient.java", 5),
            StackTraceElement("io.sentry.samples.Demo", "run", "Demo.java", -1), null,
            StackTraceElement("com.example.Lib", "outer", null, -2))
        // With false, the io.sentry.SentryClient frame and the null are dropped while
        // io.sentry.samples.Demo is kept; the rest come back reversed, outermost first.
        val frames = builder.buildStackFrames(trace, false)!!
        assertEquals(listOf("com.example.Lib", "io.sentry.samples.Demo", "com.example.app.Main"), frames.map { it.module })
        // Lib matches only the exclude, Demo matches neither and gets no in-app value, and Main
        // matches the include.
        assertEquals(listOf(false, null, true), frames.map { it.inApp })
        // Negative line numbers are not copied, so the frames for -2 and -1 have no lineno.
        assertEquals(listOf(null, null, 10), frames.map { it.lineno })
        // Only the element with line number -2, which StackTraceElement treats as a native method,
        // is marked native.
        assertEquals(listOf(true, false, false), frames.map { it._native })
        // With true the io.sentry.SentryClient frame is kept, so only the null is lost and 4 of
        // the 5 entries remain.
        assertEquals(4, builder.buildStackFrames(trace, true)!!.size)
        // Element i is named level i with line i, and index 0 is the innermost.
        val deep = Array<StackTraceElement?>(150) { StackTraceElement("app.Deep", "level$it", "Deep.kt", it) }
        // Only the 100 innermost elements, level0 to level99, are kept; after reversal level99
        // comes first and level0 last.
        assertEquals(listOf("level99", "level0"), builder.buildStackFrames(deep, false)!!.let { listOf(it.first().function, it.last().function) })
        // An empty trace yields null, not an empty list.
        assertNull(builder.buildStackFrames(arrayOf(), false))
        // With no include or exclude prefixes, an empty module name counts as in app.
        assertEquals(true, ObjectWriterAdapter.isInAppFrame("", listOf(), listOf()))
    }

    @Test
    fun profileInstallResultLogsItsCodeAndSetsTheReceiversResult() {
        // The receiver reads code when each broadcast arrives, so changing it between sends
        // changes the reported result.
        var code = 1
        val receiver = object : ProfileInstallReceiver() {
            // The adapter built on the receiver reports every result with the same IOException;
            // the log lines below show when that exception is logged.
            override fun onReceive(context: Context, intent: Intent) = ObjectWriterAdapter(this, 0).onResult(code, IOException("io"))
        }
        app.registerReceiver(receiver, IntentFilter("install"), Context.RECEIVER_EXPORTED)
        val results = mutableListOf<Int>()
        // Runs last in the ordered broadcast and records the result code the profile receiver left
        // behind.
        val last = object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { results += resultCode }
        }
        for (next in listOf(1, 7, 12)) {
            code = next
            // In an ordered broadcast, the result code set by the first receiver is what the final
            // receiver, last, reads.
            app.sendOrderedBroadcast(Intent("install"), null, last, null, 0, null, null)
            // Delivery happens on the main looper, which must be idled before the next send.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(1, 7, 12), results)
        val logs = ShadowLog.getLogsForTag("ProfileInstaller").map { "${it.type} ${it.msg} ${it.throwable?.message}" }
        // Level 3 is Log.DEBUG and 6 is Log.ERROR. Code 1 logs its name at debug without the
        // exception, code 7 logs its name at error with it, and code 12 logs an empty message at
        // debug.
        assertEquals(listOf("3 RESULT_INSTALL_SUCCESS null", "6 RESULT_IO_EXCEPTION io", "3  null"), logs)
    }

    @Test
    fun menuCallbacksCloseForwardAndOpenOnHover() {
        val closed = mutableListOf<MenuModel?>()
        val opened = mutableListOf<MenuModel?>()
        // Records what the adapter forwards to the presenter's callback.
        val callback = object : MenuCallback {
            override fun onMenuClosed(menu: MenuModel?, allMenusAreClosing: Boolean) { closed += menu }
            override fun onSubMenuOpened(subMenu: MenuModel?) = opened.add(subMenu)
        }
        val root = MenuModel()
        // sub sits two submenus deep under root.
        val sub = SubMenuModel(SubMenuModel(root, MenuItemModel()), MenuItemModel())
        val presenter = androidx.appcompat.widget.k_2().apply { c = root; e = callback }
        val menus = ObjectWriterAdapter(presenter, 0)
        // Closing a submenu closes the root menu it hangs from and forwards the submenu itself to
        // onMenuClosed.
        menus.onMenuClosed(sub, false)
        assertTrue(root.closed)
        assertEquals(listOf<MenuModel?>(sub), closed)
        // The root is not forwarded and gives false; only the submenu reaches onSubMenuOpened.
        assertFalse(menus.onSubMenuOpened(root))
        assertTrue(menus.onSubMenuOpened(sub))
        assertEquals(listOf<MenuModel?>(sub), opened)

        val looper = shadowOf(Looper.getMainLooper())
        // The cascading menu posts its delayed work to a main-looper handler, so the paused
        // Robolectric clock decides when that work runs.
        val cascade = CascadingMenu(Handler(Looper.getMainLooper()))
        val first = MenuModel()
        val second = MenuModel()
        cascade.shownMenus.addAll(listOf(ShownMenu(first), ShownMenu(second)))
        val hover = ObjectWriterAdapter(cascade, 0)
        val item = MenuItemModel()
        // Hovering an item of first schedules work 200 ms later: closing the menus after first and
        // recording item as first's opened item.
        hover.onItemHoverEnter(first, item)
        // At 199 ms nothing has run yet; one more millisecond reaches the 200 ms delay.
        looper.idleFor(199, TimeUnit.MILLISECONDS)
        assertFalse(second.closed)
        looper.idleFor(1, TimeUnit.MILLISECONDS)
        assertTrue(second.closed)
        assertSame(item, first.openedItem)
        // An enter followed at once by an exit on the same item cancels the pending open, so
        // second has no opened item even a full second later.
        hover.onItemHoverEnter(second, item)
        hover.onItemHoverExit(second, item)
        looper.idleFor(1, TimeUnit.SECONDS)
        assertNull(second.openedItem)
    }

    @Test
    fun contextRolesCompleteRemoveRefreshApplyCountSendAndCreate() {
        // Five completers, one per case below; each case builds a fresh adapter with its own
        // integer.
        val completers = List(5) { ResultCompleter() }
        val output = RenderOutput()
        // With 28, success completes with a null value whatever is passed, and a failure is kept
        // as the failure.
        ObjectWriterAdapter(completers[0], 28).onSuccess("ignored")
        ObjectWriterAdapter(completers[1], 28).onFailure(IOException("render"))
        // With 3, success stores the RenderOutput and a RenderAbortedException completes with
        // neither value nor failure; any other failure is kept.
        ObjectWriterAdapter(completers[2], 3).onSuccess(output)
        ObjectWriterAdapter(completers[3], 3).onFailure(RenderAbortedException())
        ObjectWriterAdapter(completers[4], 3).onFailure(IOException("render"))
        assertEquals(listOf(true, true, true, true, true), completers.map { it.done })
        assertEquals(listOf(null, null, output, null, null), completers.map { it.value })
        assertEquals(listOf(null, "render", null, null, "render"), completers.map { it.failure?.message })
        val audio = AudioInput()
        ObjectWriterAdapter(audio, 14).onSuccess(null)
        // With 14, success only logs under the Recorder tag, showing the AudioInput hash code in
        // hex.
        assertEquals("Released audio source successfully: 0x%x".format(audio.hashCode()), ShadowLog.getLogsForTag("Recorder").single().msg)

        val channel = ChannelInfo()
        val active = PreviewMode().apply { this.active = true }
        channel.entries.addAll(listOf(active, PreviewMode()))
        val entries = ObjectWriterAdapter(channel, 0)
        // The loop walks a copy because removeEntry changes the list; the active entry survives
        // removal and only the inactive one is dropped.
        channel.entries.toList().forEach { entries.removeEntry(it as PreviewMode) }
        assertEquals(listOf<Any>(active), channel.entries)

        var refreshed = 0
        val task = object : PageRenderTask() {
            override fun currentValue() = 2
            override fun refresh() { refreshed++ }
        }
        val refresher = ObjectWriterAdapter(task, 0)
        // The current value is 2, so a pending 2 matches it and a pending null is ignored; only
        // the pending 3 triggers refresh, exactly once.
        for (value in listOf(2, 3, null)) {
            task.pendingValue.set(value)
            refresher.refreshIfChanged()
        }
        assertEquals(1, refreshed)

        // apply runs the function and returns a Future whose result is ab.
        assertEquals("ab", (ObjectWriterAdapter(ValueFunction { "${it}b" }, 0).apply("a") as Future<*>).get())
        val latch = CountDownLatch(1)
        // Completion of the Task counts the latch down once, from 1 to 0.
        ObjectWriterAdapter(latch, 0).onComplete(Task())
        assertEquals(0L, latch.count)

        val options = SentryAndroidOptions().apply { cacheDirPath = "/cache" }
        // The sender keeps its files in cacheDirPath and uses the options' serializer.
        val sender = ObjectWriterAdapter(io.sentry.android.core.r_2(options), 0).create(ScopesAdapter(), options)!!
        assertEquals(File("/cache"), sender.directory)
        assertSame(options.serializer, sender.sender.serializer)
        val noCache = SentryAndroidOptions()
        // Without a cache path no sender is created.
        assertNull(ObjectWriterAdapter(io.sentry.android.core.r_2(noCache), 0).create(ScopesAdapter(), noCache))
        // A null scopes argument is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { ObjectWriterAdapter(io.sentry.android.core.r_2(options), 0).create(null, options) }

        val versions = ObjectWriterAdapter(SentryAndroidOptions(), 0)
        // With no registered packages there is nothing to compare.
        assertFalse(versions.checkForMixedVersions())
        SentryIntegrationPackageStorage.getInstance().addPackage("maven:io.sentry:sentry", "8.0.0")
        SentryIntegrationPackageStorage.getInstance().addPackage("maven:io.sentry:sentry-android-core", "7.0.0")
        // sentry at 8.0.0 and sentry-android-core at 7.0.0 differ, which counts as mixed versions.
        assertTrue(versions.checkForMixedVersions())
        // The package storage is a process-wide singleton, so it is emptied for later tests.
        SentryIntegrationPackageStorage.getInstance().packages.clear()

        // The service answers on the callback with a Status: success completes the task, any other status fails it.
        val transactions = mutableListOf<Int>()
        var answer = Status(0, null)
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // The fake service checks the interface token and then the request layout: a
                // callback binder, a 1, the request bundle and another 1.
                data.enforceInterface(CredentialsServiceProxy.DESCRIPTOR)
                val callback = data.readStrongBinder()
                assertEquals(1, data.readInt())
                assertEquals("sign-out", data.readBundle()?.getString("request"))
                assertEquals(1, data.readInt())
                transactions += code
                reply?.writeNoException()
                val status = Parcel.obtain().apply { writeInterfaceToken(CredentialsCallback.DESCRIPTOR); zzc.zzb(this, answer) }
                // A local Binder transact is a direct call, so the answer arrives before accept
                // returns and the task state can be checked right after.
                callback.transact(IBinder.FIRST_CALL_TRANSACTION, status, null, 0)
                return true
            }
        }
        val request = ClearCredentialStateRequest(Bundle().apply { putString("request", "sign-out") })
        val cleared = TaskCompletionSource<Void>()
        ObjectWriterAdapter(request, 0).accept(CredentialsClient(app, CredentialsServiceProxy(remote)), cleared)
        // The request went out as transaction 9.
        assertEquals(listOf(9), transactions)
        assertTrue(cleared.task.isSuccessful)
        // Status code 16 is not success, so the second request fails its task with an ApiException
        // carrying 16.
        answer = Status(16, "cancelled")
        val refused = TaskCompletionSource<Void>()
        ObjectWriterAdapter(request, 0).accept(CredentialsClient(app, CredentialsServiceProxy(remote)), refused)
        val failure = assertThrows(ExecutionException::class.java) { Tasks.await(refused.task) }
        assertEquals(16, (failure.cause as ApiException).status.statusCode)

        // Providers are tried in order; the first that works wins, the first failure is the cause.
        val gms = object : Provider("GmsCore_OpenSSL", "1", "test") {}
        val android = object : Provider("AndroidOpenSSL", "1", "test") {}
        // Security.addProvider appends to the process-wide provider list; the finally block
        // removes both providers again.
        Security.addProvider(gms)
        Security.addProvider(android)
        try {
            val picky = ObjectWriterAdapter(EngineSource { algorithm, provider ->
                if (provider === gms) throw NoSuchAlgorithmException("gms") else "$algorithm from ${provider.name}"
            }, 0)
            // The GmsCore_OpenSSL provider throws, so AndroidOpenSSL answers.
            assertEquals("AES from AndroidOpenSSL", picky.create("AES"))
            val failing = ObjectWriterAdapter(EngineSource { _, provider -> throw NoSuchAlgorithmException(provider.name) }, 0)
            // When every provider throws, the GeneralSecurityException keeps the first failure,
            // from GmsCore_OpenSSL, as its cause.
            assertEquals("GmsCore_OpenSSL", assertThrows(GeneralSecurityException::class.java) { failing.create("AES") }.cause?.message)
        } finally {
            Security.removeProvider(gms.name)
            Security.removeProvider(android.name)
        }
    }
}
