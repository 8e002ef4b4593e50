/*
 * Exercises how MapRenderController handles map lifecycle work that arrives before Google Play
 * services is available, and the message it shows when the services are missing. The first test
 * queues actions and state bundles while no Play services package is installed. It then installs
 * the required version, so the next call builds the MapViewLifecycle delegate, runs the queued
 * actions in order and hands over the pending ready callbacks. The second test checks the message
 * text and the resolution button for a missing package, an outdated one and a current one. Both
 * tests use an activity and a MapView container created fresh for each test instance.
 */
package app.map

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import mapsview.MapViewLifecycle
import objectwrap.PendingAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.google.android.gms.common.GoogleApiAvailabilityLight

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DeferredMapViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = MapView(activity)

    /**
     * Registers a Play services package with Robolectric's package manager. The version code given
     * decides whether availability checks see the services as outdated or current, as the second
     * test traces.
     */
    private fun installPlayServices(versionCode: Int) {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            longVersionCode = versionCode.toLong()
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms" }
        })
    }

    @Test
    fun lifecycleActionsWaitForTheMapDelegateAndThenRunInOrder() {
        val helper = MapRenderController(container, activity, GoogleMapOptions())
        val ran = ArrayList<String>()
        val first = Bundle().apply { putInt("zoom", 3) }
        // Each call passes a state bundle and an action, and the order of these calls is the order
        // the queued actions must run in later.
        helper.loadMapBundleAndInit(first, PendingAction { ran += "create" })
        helper.loadMapBundleAndInit(Bundle().apply { putString("style", "dark") }, PendingAction { ran += "start" })
        // Without Play services nothing runs; the bundles are merged into a copy of the first.
        assertTrue(ran.isEmpty())
        // While no delegate exists, savedStateOrReleased holds the pending state as a Bundle, so
        // it can be cast and read here.
        val saved = helper.savedStateOrReleased as Bundle
        assertEquals(3, saved.getInt("zoom"))
        assertEquals("dark", saved.getString("style"))
        // Looking for the second key in the caller's bundle shows that the bundle the caller
        // passed was left unchanged.
        assertFalse(first.containsKey("style"))

        // This callback is added straight to the pending list, as if it had been registered before
        // the map existed, so the test can check that it moves to the delegate.
        val ready = object : OnMapReadyCallback {}
        @Suppress("UNCHECKED_CAST")
        (helper.readyCallbacksOrView as ArrayList<OnMapReadyCallback>).add(ready)
        // Installing exactly the required version code makes the next call find Play services
        // available.
        installPlayServices(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        // A null bundle adds no state. The call creates the delegate and drains the queue before
        // running its own action, which gives the order asserted next.
        helper.loadMapBundleAndInit(null, PendingAction { ran += "resume" })
        assertEquals(listOf("create", "start", "resume"), ran)
        // After creation, delegateOrParams holds the MapViewLifecycle, and the pending callback
        // list has been moved onto it and emptied.
        val lifecycle = helper.delegateOrParams as MapViewLifecycle
        assertEquals(listOf(ready), lifecycle.readyCallbacks)
        assertTrue((helper.readyCallbacksOrView as ArrayList<*>).isEmpty())
        assertTrue(MapsInitializer.initialized)

        // Once the delegate exists, an action runs at once.
        helper.loadMapBundleAndInit(null, PendingAction { ran += "pause" })
        assertEquals("pause", ran.last())
    }

    /**
     * Reads the last child added to the container: a LinearLayout whose first child is the message
     * TextView and whose second child, when present, is the resolution Button. The cast to Button?
     * lets a missing button come back as null.
     */
    private fun shown(): Pair<String, Button?> {
        val layout = container.getChildAt(container.childCount - 1) as LinearLayout
        return (layout.getChildAt(0) as TextView).text.toString() to layout.getChildAt(1) as Button?
    }

    @Test
    fun withoutPlayServicesTheMessageAndTheResolutionButtonAreShown() {
        MapRenderController.showPlayServicesUnavailableMessage(container)
        val (missing, install) = shown()
        assertEquals("This app needs Google Play services, which are missing from your device.", missing)
        assertEquals("Install", install!!.text)
        // The button gets the platform button1 id. Clicking it starts a view intent for the market
        // page of the services package.
        assertEquals(android.R.id.button1, install.id)
        install.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.google.android.gms", intent.dataString)

        // A version one below the required code counts as outdated, so the button offers an update
        // instead of an install.
        installPlayServices(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE - 1)
        MapRenderController.showPlayServicesUnavailableMessage(container)
        assertEquals("Update", shown().second!!.text)

        // With nothing to resolve, only the message is shown.
        installPlayServices(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        MapRenderController.showPlayServicesUnavailableMessage(container)
        assertNull(shown().second)
    }
}
