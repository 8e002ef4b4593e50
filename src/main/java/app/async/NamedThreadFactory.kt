/*
 * Names each thread made by the delegate as the prefix plus the next shared counter value, padded
 * to two digits: counter 3 gives prefix + "03".
 */
package app.async

import kotlinx.atomicfu.AtomicInt
import java.util.concurrent.ThreadFactory

internal class NamedThreadFactory(
    private val delegate: ThreadFactory,
    private val namePrefix: String,
    private val counter: AtomicInt,
) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val thread = delegate.newThread(runnable)
        thread.name = namePrefix + counter.incrementAndGet().toString().padStart(2, '0')
        return thread
    }
}
