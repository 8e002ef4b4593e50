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
        val operations = listOf(::FragmentSaveException, ::FragmentCommitException, ::FragmentTransactionException)
        val states = listOf(::FragmentRestoreException, ::FragmentLifecycleException)
        val others = listOf(::FragmentAttachException, ::FragmentBackStackException, ::FragmentConfigException,
            ::FragmentDetachException, ::FragmentNotFoundException)
        for ((bases, makers) in listOf(
            listOf(FragmentOperationException::class.java) to operations,
            listOf(FragmentStateException::class.java) to states,
            emptyList<Class<*>>() to others,
        )) {
            for (make in makers) {
                val caught = try {
                    throw make(fragment, "failed")
                } catch (e: FragmentException) {
                    e
                }
                assertSame(fragment, caught.fragment)
                assertEquals("failed", caught.message)
                val kinds = listOf(FragmentOperationException::class.java, FragmentStateException::class.java)
                assertEquals(bases, kinds.filter { it.isInstance(caught) })
            }
        }
        assertEquals(null, FragmentAttachException(fragment, null).message)
    }
}
