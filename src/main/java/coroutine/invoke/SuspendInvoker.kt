/*
 * Runs a stored suspend function with its stored argument when invoked.
 */
package coroutine.invoke

class SuspendInvoker(
    private val function: Any,
    private val argument: Any
) {
    suspend operator fun invoke(): Any {
        val fn = function as suspend (Any) -> Any
        return fn.invoke(argument)
    }
}
