/*
 * Collects per-stage durations in milliseconds during a time-limited recording window and reports
 * the count, median, 95th percentile and maximum for each stage. start clears earlier samples,
 * sets a deadline and registers the recorder as a Choreographer frame callback. doFrame then
 * records the gap between consecutive frames as "frameGap" and reposts itself until the deadline.
 * measure and record tie each sample to the generation current when timing began, so a sample from
 * a window that has since been stopped or restarted is dropped. All mutable state is guarded by
 * the instance monitor.
 */
package dev.quanolor.flutter;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class FrameTimingRecorder implements Choreographer.FrameCallback {
    public static final Set SUPPORTED_STAGES = kotlin.collections.SetsKt.setOf(new String[]{"frameGap", "inputEventAge", "canvasDraw", "nativeOpen", "annotationPrepare", "inputCommit", "checkpointCapture", "checkpointEncode", "encryptedSave", "sourceDownload", "sourceVerification", "sourcePreparation", "sourceSync", "sourceAuthorization"});
    /**
     * Each stage keeps at most this many samples, dropping the oldest, while counts keeps the
     * running total.
     */
    private static final long maxSamplesPerStage = 4096;
    /**
     * start clamps the requested window into [minDurationMs, maxDurationMs].
     */
    private static final long maxDurationMs = 120000;
    private static final long minDurationMs = 1000;
    /**
     * record rejects samples longer than this, in milliseconds.
     */
    private static final double maxSampleMs = 300000.0;
    public final LinkedHashMap samples = new LinkedHashMap();
    public final LinkedHashMap counts = new LinkedHashMap();
    /**
     * Incremented by every start and stop, so a generation captured before either call no longer
     * matches.
     */
    public long generation;
    public long startTimeMs;
    public long stoppedAtMs;
    public long lastFrameTimeNs;
    public long deadlineMs;
    public boolean active;

    public final synchronized void start(long duration) {
        // Stopping first removes any pending frame callback, so only one callback stays
        // registered, and records the end time of the old window.
        stop();
        samples.clear();
        counts.clear();
        generation += 1L;
        active = true;
        var now = startTimeMs = SystemClock.elapsedRealtime();
        stoppedAtMs = 0L;
        // A request of 500 ms becomes 1000 and one of 600000 becomes 120000.
        deadlineMs = now + kotlin.ranges.RangesKt.coerceIn(duration, minDurationMs, maxDurationMs);
        Choreographer.getInstance().postFrameCallback(this);
    }

    public final synchronized void stop() {
        if (active) {
            var now = SystemClock.elapsedRealtime();
            // Clamping to the deadline stops elapsedMs from exceeding the window when stop is
            // called late.
            stoppedAtMs = now > deadlineMs ? deadlineMs : now;
        }
        active = false;
        lastFrameTimeNs = 0L;
        generation += 1L;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public final Object measure(String stage, Function0 block) {
        var capturedGeneration = currentGeneration();
        // A captured generation of 0 means nothing is recording, so the clock is not read and no
        // sample is kept.
        var startNs = capturedGeneration != 0L ? System.nanoTime() : 0L;
        try {
            return block.invoke();
        } finally {
            if (capturedGeneration != 0L) {
                // Running in finally records the duration even when block throws, and the
                // exception still propagates.
                record(stage, (System.nanoTime() - startNs) / 1E06, capturedGeneration);
            }
        }
    }

    public final synchronized Map snapshot(Map memory) {
        var now = SystemClock.elapsedRealtime();
        Map metrics = new LinkedHashMap(kotlin.collections.MapsKt.mapCapacity(samples.size()));
        for (Object item : samples.entrySet()) {
            var entry = (Map.Entry) item;
            var stage = (String) entry.getKey();
            // Sorts a copy, so the retained deque stays in arrival order and eviction still
            // removes the oldest sample.
            List sorted = kotlin.collections.CollectionsKt.sorted((kotlin.collections.ArrayDeque) entry.getValue());
            var count = (Long) counts.get(stage);
            // nearest-rank 95th percentile, clamped to the first sample
            var p95Index = (int) Math.ceil(sorted.size() * 0.95) - 1;
            metrics.put(entry.getKey(), kotlin.collections.MapsKt.mapOf(new Pair[]{
                    new Pair("count", count != null ? count : 0L),
                    new Pair("retained", sorted.size()),
                    new Pair("medianMs", sorted.get((sorted.size() - 1) / 2)),
                    new Pair("p95Ms", sorted.get(p95Index >= 0 ? p95Index : 0)),
                    new Pair("maxMs", kotlin.collections.CollectionsKt.maxOrThrow((Iterable<Double>) sorted))
            }));
        }
        var elapsed = 0L;
        // A startTimeMs of 0 means start was never called, and elapsedMs stays 0.
        if (startTimeMs != 0L) {
            var end = stoppedAtMs;
            // A stoppedAtMs of 0 means the window is still open, so the end is the current time
            // capped at the deadline.
            if (end == 0L) {
                end = now > deadlineMs ? deadlineMs : now;
            }
            elapsed = end - startTimeMs;
        }
        return kotlin.collections.MapsKt.mapOf(new Pair[]{
                new Pair("platform", "android"),
                new Pair("active", active && now < deadlineMs),
                new Pair("elapsedMs", elapsed),
                new Pair("metrics", metrics),
                new Pair("memoryBytes", memory),
                new Pair("frameMetric", "display callback interval; includes idle callbacks; not GPU duration")
        });
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        synchronized (this) {
            if (active) {
                // Recording ends here when no one calls stop; returning without reposting leaves
                // no callback.
                if (SystemClock.elapsedRealtime() >= deadlineMs) {
                    stop();
                    return;
                }
                // The first frame after start only sets the baseline, because a gap needs two
                // frame times.
                if (lastFrameTimeNs != 0L) {
                    record("frameGap", (frameTimeNanos - lastFrameTimeNs) / 1E06, currentGeneration());
                }
                lastFrameTimeNs = frameTimeNanos;
                // Choreographer callbacks fire once, so the recorder reposts itself each frame to
                // keep sampling.
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    }

    public final synchronized void record(String stage, double durationMs, long capturedGeneration) {
        // Math.abs(...) <= MAX_VALUE rejects NaN and infinities
        if (capturedGeneration != 0L && capturedGeneration == generation && active && SystemClock.elapsedRealtime() < deadlineMs && SUPPORTED_STAGES.contains(stage)
                && Math.abs(durationMs) <= Double.MAX_VALUE && !(durationMs < 0.0) && !(durationMs > maxSampleMs)) {
            // A stage's deque and count exist only after its first accepted sample.
            var existing = samples.get(stage);
            if (existing == null) {
                existing = new kotlin.collections.ArrayDeque();
                samples.put(stage, existing);
            }
            var stageSamples = (kotlin.collections.ArrayDeque) existing;
            // With 4096 samples already retained, the oldest is removed before the new one is
            // added.
            if (stageSamples.size() >= maxSamplesPerStage) {
                stageSamples.removeFirst();
            }
            stageSamples.addLast(durationMs);
            var count = (Long) counts.get(stage);
            counts.put(stage, (count != null ? count : 0L) + 1L);
        }
    }

    /**
     * Returns 0 when inactive or past the deadline. measure and record treat 0 as "not recording."
     */
    public final synchronized long currentGeneration() { return active && SystemClock.elapsedRealtime() < deadlineMs ? generation : 0; }
}
