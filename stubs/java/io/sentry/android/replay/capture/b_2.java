// Stand-in for the R8-renamed base of Sentry's replay capture strategies
// (io.sentry.android.replay.capture.b_2): only the members this project calls. Building a segment
// encodes video from the frame cache, renderer work, so l(...) is a plain stand-in that builds none.
package io.sentry.android.replay.capture;

import io.sentry.android.replay.ReplayCache;
import io.sentry.protocol.SentryId;

import io.sentry.SentryOptions;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class b_2 {
    /** The replay id property: its value, owner and change listener. */
    public static final class IdProperty {
        public final AtomicReference<SentryId> a = new AtomicReference<>(SentryId.EMPTY_ID);
        public final b_2 b;
        public final kotlin.jvm.functions.Function2<Object, Object, ?> c;

        public IdProperty(b_2 owner, kotlin.jvm.functions.Function2<Object, Object, ?> listener) {
            this.b = owner;
            this.c = listener;
        }
    }

    public SentryOptions a_3;
    /** Where background work runs. */
    public ExecutorService e;
    public IdProperty n;
    /** Set while the app is terminating. */
    public final AtomicBoolean h = new AtomicBoolean();
    /** Frame cache of the current replay, or null. */
    public ReplayCache i;
    /** Start time of the current segment. */
    public final PersistableAtomic<Date> k = new PersistableAtomic<>();
    /** Start time of the replay, in milliseconds. */
    public final AtomicLong l = new AtomicLong();

    private int currentSegment;
    private SentryId currentReplayId;

    /** Sets the current segment id. */
    public void a(int segment) {
        currentSegment = segment;
    }

    /** The current segment id. */
    public int d() {
        return currentSegment;
    }

    /** The current replay id. */
    public SentryId f() {
        return currentReplayId;
    }

    /** Sets the start time of the current segment. */
    public void k(Date timestamp) {
        k.a.set(timestamp);
    }

    /** Builds the segment of the given duration; the stand-in builds none and returns null. */
    public static Object l(b_2 strategy, long duration, Date start, SentryId replayId, int segmentId,
            int height, int width, int frameRate, int bitRate) {
        return null;
    }
}
