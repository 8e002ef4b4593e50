/*
 * Checks, under Robolectric on SDK 35, the callbacks held by the engine registry and the values of
 * EngineBootstrap.engine and ProfileRegistry.connector when the test starts.
 */
package app.engine

import client.ClientSettings
import core.EngineRegistry
import media.profiles.ProfileRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RegistrationTest {
    @Test
    fun loadingTheClassesRegistersTheirCallbacks() {
        val registered = EngineRegistry.instance.callbacks.registered
        assertEquals(0, registered.size)
        assertNull(EngineBootstrap.engine)
        assertNull(ProfileRegistry.connector)
        // Each entry is split into its plugin registry and callback, then reduced to a triple, so
        // order and kinds compare in one assertion: config kind 3 first, then config kind 1, both
        // with callback kind 1.
        assertEquals(listOf(Triple(ClientSettings.pluginRegistry(), 3, 1), Triple(ClientSettings.pluginRegistry(), 1, 1)),
            registered.map { (plugins, callback) -> Triple(plugins, callback.config.kind, callback.kind) })
    }
}
