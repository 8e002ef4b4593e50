// Stand-in for the library's suspend block run by runBlocking: a plain stand-in that does no work.
package blocking

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class BlockingTask(
    private val source: BlockingSource,
    private val completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    }
}
