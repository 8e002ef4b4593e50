// Stand-in for Sentry's options (io.sentry.SentryOptions): only the members this project calls.
// The logger drops messages and the replay controller is a plain stand-in.
package io.sentry;

import java.util.ArrayList;
import java.util.List;

public class SentryOptions {
    private final ILogger logger = new ILogger() {
        @Override
        public void q(SentryLevel level, String message, Throwable throwable) {
        }

        @Override
        public void h(SentryLevel level, String format, Object... args) {
        }

        @Override
        public void p(SentryLevel level, Throwable throwable, String format, Object... args) {
        }
    };
    /** Logger of the version check. */
    public ILogger fatalLogger = logger;
    /** Class name prefixes of in-app frames, and of frames that are not. */
    public final List<String> inAppIncludes = new ArrayList<>();
    public final List<String> inAppExcludes = new ArrayList<>();
    public final JsonSerializer serializer = new JsonSerializer();
    public long flushTimeoutMillis = 15000;
    public long shutdownTimeoutMillis = 2000;
    /** Tells whether the current thread is the main one. */
    public final io.sentry.util.thread.ThreadChecker threadChecker = new io.sentry.util.thread.ThreadChecker();
    private final IContinuousProfiler continuousProfiler = new IContinuousProfiler();
    public int maxQueueSize = 30;
    /** Where envelopes are cached, or null. */
    public String cacheDirPath;
    /** Sentry's documented default: 20 MiB. */
    private long maxAttachmentSize = 20L * 1024 * 1024;
    private final SentryReplayOptions sessionReplay = new SentryReplayOptions();
    private final ReplayController replayController = new ReplayController();

    public ILogger getLogger() {
        return logger;
    }

    public long getMaxAttachmentSize() {
        return maxAttachmentSize;
    }

    public SentryReplayOptions getSessionReplay() {
        return sessionReplay;
    }

    public IContinuousProfiler getContinuousProfiler() {
        return continuousProfiler;
    }

    public ReplayController getReplayController() {
        return replayController;
    }
}
