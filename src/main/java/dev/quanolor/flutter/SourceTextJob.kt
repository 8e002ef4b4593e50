package dev.quanolor.flutter

/**
 * Runs the task on the owner's worker, tagged with token and source so the result can be checked
 * for staleness.
 */
class SourceTextJob(
    val owner: SourceSelection,
    val token: Long,
    val task: () -> Any,
    val source: SourceTextAuthority,
    val callback: (Result<Any?>) -> Unit,
) : () -> Any? {
    override fun invoke(): Any? {
        owner.worker.execute(DeferredTask(owner, token, task, source, callback))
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
    /**
     * Runs on the UI thread. It clears the scheduled flag, then starts the next pending job, so at
     * most one job waits.
     */
    override fun invoke() {
        owner.checkUiThread()
        owner.scheduled = false
        val next = owner.pending
        owner.pending = null
        // For a stale job, native work is cancelled only if the owner still supplies the same
        // handle.
        if (!owner.isCurrent(token, source)) {
            val handle = source.handle
            if (owner.tokenSupplier() == handle) {
                NativeCore.cancelSourceText(handle)
            }
        }
        if (
            !owner.isCurrent(token, source) &&
            owner.generationCounter.get() == token &&
            owner.reader == source
        ) {
            owner.reset(returnChannel = false)
            owner.onChanged()
        }
        if (next != null && !owner.disposed) {
            if (owner.scheduled) owner.pending = next else {
                owner.scheduled = true
                next()
            }
        }
        // Results from a superseded token or source are dropped.
        if (owner.isCurrent(token, source)) callback(result)
    }
}
