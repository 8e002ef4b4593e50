// Stand-in for Sentry's logger batch processor (io.sentry.logger.LoggerBatchProcessor): its options and the
// executor service it closes within the shutdown timeout.
package io.sentry.logger;

import io.sentry.ISentryExecutorService;
import io.sentry.SentryOptions;

public class LoggerBatchProcessor {
    public final SentryOptions options;
    public final ISentryExecutorService executorService;

    public LoggerBatchProcessor(SentryOptions options, ISentryExecutorService executorService) {
        this.options = options;
        this.executorService = executorService;
    }
}
