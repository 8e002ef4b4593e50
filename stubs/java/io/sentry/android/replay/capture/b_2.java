// Stand-in for the R8-renamed base of Sentry's replay capture strategies
// (io.sentry.android.replay.capture.b_2): only the members this project calls. Building a segment
// encodes video from the frame cache, renderer work, so l(...) is a plain stand-in that builds none.
package io.sentry.android.replay.capture;

import io.sentry.android.replay.ReplayCache;
import io.sentry.protocol.SentryId;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class b_2 {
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
