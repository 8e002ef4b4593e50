/*
 * Supplies the current Random by taking it from a BoundedCache created with 9.
 */
package random.base

import java.util.Random
import request.store.BoundedCache

class PerThreadRandom : AnnotationSet() {
    @JvmField
    val randoms = BoundedCache(9)
    override fun currentRandom(): Random {
        return randoms.get() as Random
    }
}
