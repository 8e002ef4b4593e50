/*
 * Tracks how long a pipeline spends in each named state, under the object's monitor. Nothing is
 * recorded until reset sets it active and starts timing "idle". enter adds the elapsed time to the
 * state being left and switches state. snapshot reports those totals plus live memory use.
 */
package dev.quanolor.flutter

import android.os.Debug
import android.os.SystemClock
import java.util.Locale

class PipelineStateTracker {
    var active = false
    var state = "idle"
    var stateStartedAt = 0L
    var thread: Thread? = null
    var failed = false
    val timings = mutableMapOf<String, Long>()

    @Synchronized
    fun reset() {
        active = true
        state = "idle"
        stateStartedAt = SystemClock.elapsedRealtime()
        thread = null
        failed = false
        timings.clear()
    }

    @Synchronized
    fun enter(next: String) {
        // Unknown state names are ignored, so the current state keeps running.
        if (!active || next !in validStates) return
        val now = SystemClock.elapsedRealtime()
        // Leaving a state entered at 1000 ms at 1500 ms adds 500; each total is capped at 300000
        // ms.
        timings[state] = ((timings[state] ?: 0L) + (now - stateStartedAt)).coerceIn(0L, 300_000L)
        state = next
        stateStartedAt = now
        thread = Thread.currentThread()
    }

    @Synchronized
    fun snapshot(): Map<String, Any?> {
        if (!active) return emptyMap()
        val values = timings.toMutableMap()
        values[state] = ((values[state] ?: 0L) + (SystemClock.elapsedRealtime() - stateStartedAt))
            .coerceIn(0L, 300_000L)
        val runtime = Runtime.getRuntime()
        return mapOf(
            "stage" to state,
            "failed" to failed,
            "thread" to (thread?.state?.name?.lowercase(Locale.ROOT) ?: "none"),
            "timings" to values,
            "javaMiB" to ((runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L))
                .coerceIn(0L, 16_384L),
            "nativeMiB" to (Debug.getNativeHeapAllocatedSize() / (1024L * 1024L))
                .coerceIn(0L, 16_384L),
        )
    }

    companion object {
        val validStates = setOf(
            "idle", "prepare_queued", "validation", "local_storage", "recovery_read", "key_load",
            "key_store", "key_lock", "key_file_lock", "key_read", "key_unwrap", "key_scan",
            "key_generate", "key_publish", "key_file_sync", "key_directory_sync", "native_prepare",
            "head_read", "prepared", "native_open", "native_ready",
        )
    }
}
