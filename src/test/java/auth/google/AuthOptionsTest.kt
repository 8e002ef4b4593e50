/*
 * Pins the default sign-in scopes to profile and email, and checks that DefaultApiOptions treats
 * every instance as equal to INSTANCE, with the same hashCode, but not equal to an unrelated
 * object.
 */
package auth.google

import com.google.android.gms.common.api.Scope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AuthOptionsTest {
    @Test
    fun theDefaultScopesAreProfileAndEmailAndOptionsAreAllEqual() {
        assertEquals(setOf(Scope(1, "profile"), Scope(1, "email")), AuthScopes.defaultScopes)
        assertEquals(DefaultApiOptions.INSTANCE, DefaultApiOptions())
        assertEquals(DefaultApiOptions.INSTANCE.hashCode(), DefaultApiOptions().hashCode())
        assertNotEquals(DefaultApiOptions.INSTANCE, Any())
    }
}
