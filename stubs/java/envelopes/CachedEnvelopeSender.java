// Stand-in for Sentry's sender of cached envelopes (renamed envelopes.CachedEnvelopeSender): only the members
// this project calls.
package envelopes;

import io.sentry.ILogger;
import io.sentry.w_2;
import java.io.File;

public final class CachedEnvelopeSender {
    public final ILogger logger;
    public final String cacheDirPath;
    public final w_2 sender;
    public final File directory;

    public CachedEnvelopeSender(ILogger logger, String cacheDirPath, w_2 sender, File directory) {
        this.logger = logger;
        this.cacheDirPath = cacheDirPath;
        this.sender = sender;
        this.directory = directory;
    }
}
