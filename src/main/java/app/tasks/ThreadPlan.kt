/*
 * Holds fixed thread-pool sizing values alongside a thread configuration.
 */
package app.tasks

import threads.ThreadConfig

class ThreadPlan(
    @JvmField val threadConfig: ThreadConfig,
) {
    /**
     * Eight processors give 6; four give 4.
     */
    @JvmField val corePoolSize: Int = Math.max (
        4,
        Runtime.getRuntime().availableProcessors() - 2,
    )

    @JvmField val maxPoolSize = 4

    @JvmField val minPriority = -3

    @JvmField val queueLimit = -1
}
