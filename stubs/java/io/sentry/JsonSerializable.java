// Stand-in for Sentry's JSON-serializable type (io.sentry.JsonSerializable).
package io.sentry;

import java.io.IOException;

public interface JsonSerializable {
    void serialize(ObjectWriter writer, ILogger logger) throws IOException;
}
