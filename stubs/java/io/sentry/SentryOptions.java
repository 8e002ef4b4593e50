// Stand-in for Sentry's options (io.sentry.SentryOptions): only the members this project calls.
// The logger drops messages and the replay controller is a plain stand-in.
package io.sentry;

public class SentryOptions {
    private final ILogger logger = new ILogger() {
        @Override
        public void q(SentryLevel level, String message, Throwable throwable) {
        }

        @Override
        public void h(SentryLevel level, String format, Object... args) {
        }
    };
    private long maxAttachmentSize;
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

    public ReplayController getReplayController() {
        return replayController;
    }
}
