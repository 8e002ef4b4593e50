/*
 * Checks the fragment exception family: each constructor takes a fragment and a message, each type
 * is a FragmentException, and each belongs to at most one of two bases, operation or state. For
 * every pair the test throws, catches the exception as FragmentException, and compares the list of
 * bases it is an instance of with the expected one. An extra base therefore fails the test just as
 * a missing one does.
 */
package fragment.error

import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FragmentErrorsTest {
    private val fragment = Fragment()

    @Test
    fun eachErrorCarriesItsFragmentAndMessageAndIsCaughtByItsBase() {
        val operation = FragmentOperationException::class.java
        val state = FragmentStateException::class.java
        // Constructor references let one loop build every type with the same arguments.
        for ((make, base) in listOf(
            ::FragmentSaveException to operation, ::FragmentCommitException to operation,
            ::FragmentTransactionException to operation, ::FragmentRestoreException to state,
            ::FragmentLifecycleException to state, ::FragmentAttachException to null, ::FragmentBackStackException to null,
            ::FragmentConfigException to null, ::FragmentDetachException to null, ::FragmentNotFoundException to null,
        )) {
            val caught = try {
                throw make(fragment, "failed")
            } catch (e: FragmentException) {
                e
            }
            assertSame(fragment, caught.fragment)
            assertEquals("failed", caught.message)
            assertEquals(listOfNotNull(base), listOf(operation, state).filter { it.isInstance(caught) })
        }
        // A null message stays null.
        assertEquals(null, FragmentAttachException(fragment, null).message)
    }
}
