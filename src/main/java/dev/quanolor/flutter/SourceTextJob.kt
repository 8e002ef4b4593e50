/*
 * SourceTextJob sends a task to the owner's worker executor inside a DeferredTask. QueueDrain ends
 * that task's turn: it clears busy and takes pendingTask. When the finished request is no longer
 * current, it cancels native text work or resets the owner, then starts any queued task. It
 * delivers the result only while the request is still current. busy and pendingTask together form
 * a one-slot queue on the owner.
 */
package dev.quanolor.flutter

class SourceTextJob(
    val owner: SourceSelection,
    val token: Long,
    val task: () -> Any,
    val source: SourceTextAuthority,
    val callback: (Any?) -> Unit,
) : () -> Any? {
    override fun invoke(): Any? {
        owner.worker.execute(DeferredTask(owner, token, task, source, callback))
        // The task's value is not returned here; only Unit is.
        return Unit
    }
}

class QueueDrain(
    val owner: SourceSelection,
    val token: Long,
    val source: SourceTextAuthority,
    val callback: (Result<Any?>) -> Unit,
    val result: Result<Any?>,
) : () -> Unit {
    override fun invoke() {
        owner.checkUiThread()
        owner.busy = false
        val next = owner.pendingTask
        owner.pendingTask = null
        if (!owner.isCurrent(token, source)) {
            val handle = source.handle
            // Native work is cancelled only if the owner still points at this source's handle.
            if (owner.currentHandle() == handle) {
                NativeCore.cancelSourceText(handle)
            }
        }
        // Resets only when this request's token is still the owner's generation and its reader is
        // this source, yet isCurrent rejects it; onChanged then runs once, since reset is told not
        // to notify.
        if (
            !owner.isCurrent(token, source) &&
            owner.generation.get() == token &&
            owner.reader == source
        ) {
            owner.reset(notify = false)
            owner.onChanged()
        }
        if (next != null && !owner.closed) {
            // busy may have been set again by onChanged, so the queued task waits rather than
            // running alongside another.
            if (owner.busy) owner.pendingTask = next else {
                owner.busy = true
                next()
            }
        }
        // Results of stale requests are dropped, so callback never sees them.
        if (owner.isCurrent(token, source)) callback(result)
    }
}

/**
 * The success value of a boxed [Result], or null; for Java callbacks, which cannot unbox it.
 */
fun resultValue(boxed: Any?): Any? = (boxed as Result<*>).getOrNull()

/**
 * The failure of a boxed [Result], or null on success; for Java callbacks.
 */
fun resultFailure(boxed: Any?): Throwable? = (boxed as Result<*>).exceptionOrNull()
