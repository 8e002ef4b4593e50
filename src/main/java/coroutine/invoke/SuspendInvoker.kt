package coroutine.invoke

class SuspendInvoker(
    private val invoke: Any,
    argument: Any
) {
    private val argument = argument
    suspend operator fun invoke(): Any {
        // The cast checks only for a one-argument suspend function. Argument and result types are
        // not verified.
        val fn = invoke as suspend (Any) -> Any
        return fn.invoke(argument)
    }
}
