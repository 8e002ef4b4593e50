/*
 * Runs the block in the owner's scope and dispatcher and awaits it for up to timeoutMillis. On
 * timeout it returns null, and the started block keeps running.
 */
package app.async

import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

internal class TimeoutAwaiter(
    private val owner: AsyncContext,
    private val block: suspend () -> Any?,
    private val timeoutMillis: Long,
) {
    suspend fun run(): Any? {
        val pending = owner.scope.async(context = owner.dispatcher) { block() }
        return withTimeoutOrNull(timeoutMillis) { pending.await() }
    }
}
