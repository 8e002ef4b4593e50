/*
 * Checks that repeat calls on one thread give one Random and that another thread gets a different
 * one.
 */
package random.base

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Random
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PerThreadRandomTest {
    @Test
    fun eachThreadGetsItsOwnRandomTheSameOnEveryCall() {
        val source = PerThreadRandom()
        val mine = source.currentRandom()
        assertSame(mine, source.currentRandom())
        var other: Random? = null
        // A failing inner assertSame skips the assignment, which leaves other null so that
        // assertNotNull fails; join orders the write before the reads.
        thread { other = source.currentRandom().also { assertSame(it, source.currentRandom()) } }.join()
        assertNotNull(other)
        assertNotSame(mine, other)
    }
}
