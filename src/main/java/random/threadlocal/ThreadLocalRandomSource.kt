/*
 * Supplies the current Random as the calling thread's ThreadLocalRandom, so each thread gets its
 * own.
 */
package random.threadlocal

import random.base.AnnotationSet
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : AnnotationSet() {

    override fun currentRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
