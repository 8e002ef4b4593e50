// Stand-in for the low-latency renderer's layer slot (renamed core.LayerPairSlot): what the renderer
// currently shows, kept in an AtomicReference for its view.
package core

import java.util.concurrent.atomic.AtomicReference

class LayerPairSlot(@JvmField val view: Any) {
    @JvmField val current = AtomicReference<Any?>()

    /** Puts the new value in place of the expected one; false when another is there. */
    fun replace(expected: Any?, value: Any?): Boolean = current.compareAndSet(expected, value)
}
